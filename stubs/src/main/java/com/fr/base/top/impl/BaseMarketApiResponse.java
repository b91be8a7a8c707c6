/*
 * Stand-in for FineReport's com.fr.base.top.impl.BaseMarketApiResponse, which is not to be had.
 * Holds the body of the market's answer as MarketApiClient handed it.
 */
package com.fr.base.top.impl;

public class BaseMarketApiResponse {

    private String response;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
