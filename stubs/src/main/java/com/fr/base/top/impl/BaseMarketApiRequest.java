/*
 * Stand-in for FineReport's com.fr.base.top.impl.BaseMarketApiRequest (a call to FanRuan's market API),
 * which is not to be had. MarketApiClient executes it.
 */
package com.fr.base.top.impl;

import com.fr.base.top.exception.ApiException;

import java.util.Map;

public abstract class BaseMarketApiRequest<T extends BaseMarketApiResponse> {

    public abstract String getApiMethodName();

    public abstract String getRequestUrl();

    public abstract Map<String, String> getParams();

    public abstract Class<T> getResponseClass();

    public abstract void check() throws ApiException;
}
