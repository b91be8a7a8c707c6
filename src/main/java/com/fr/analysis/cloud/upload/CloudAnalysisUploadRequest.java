/*
 * Builds a market API request that carries a single key parameter to the URL registered as
 * "market.analyze.upload.token", with the reply typed as CloudAnalysisUploadResponse. The key is
 * set through a chaining setter and is read when getParams is called.
 */
package com.fr.analysis.cloud.upload;

import com.fr.base.top.exception.ApiException;
import com.fr.base.top.impl.BaseMarketApiRequest;
import com.fr.general.CloudCenter;

import java.util.HashMap;
import java.util.Map;

public class CloudAnalysisUploadRequest extends BaseMarketApiRequest<CloudAnalysisUploadResponse> {
    /**
     * The parameter name is public so other code can refer to the same name.
     */
    public static final String KEY = "key";

    private String key;

    public String getKey() {
        return key;
    }

    public CloudAnalysisUploadRequest setKey(String key) {
        this.key = key;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return "MarketUploadRequest";
    }

    @Override
    public String getRequestUrl() {
        return CloudCenter.getInstance().acquireUrlByKind("market.analyze.upload.token", "");
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> map = new HashMap<String, String>(4);
        // This is the only entry, and it holds null if setKey was never called.
        map.put(KEY, key);
        return map;
    }

    @Override
    public Class<CloudAnalysisUploadResponse> getResponseClass() {
        return CloudAnalysisUploadResponse.class;
    }

    @Override
    public void check() throws ApiException {
    }

}
