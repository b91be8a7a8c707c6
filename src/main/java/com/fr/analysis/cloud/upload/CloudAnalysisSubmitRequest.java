/*
 * Builds a market API request that reports submitted analysis data, carrying the app id, app name,
 * time and path as parameters. The fluent setters fill fields and return this so calls can be
 * chained. getParams copies the field values at the moment it is called, so every setter must run
 * before the parameters are read. The target URL comes from CloudCenter under the kind
 * "market.analyze.upload.submit", and the reply is typed as CloudAnalysisSubmitResponse.
 */
package com.fr.analysis.cloud.upload;

import com.fr.base.top.exception.ApiException;
import com.fr.base.top.impl.BaseMarketApiRequest;
import com.fr.general.CloudCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知数据更新
 */
public class CloudAnalysisSubmitRequest extends BaseMarketApiRequest<CloudAnalysisSubmitResponse> {
    /**
     * These are the parameter names sent with the request; each is paired with the field of the
     * same meaning in getParams.
     */
    private static final String APP_ID = "appId";
    private static final String APP_NAME = "appName";
    private static final String APP_TIME = "time";
    private static final String APP_PATH = "path";

    private String appId;
    private String appName;
    private String time;
    private String path;

    public CloudAnalysisSubmitRequest setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public CloudAnalysisSubmitRequest setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public CloudAnalysisSubmitRequest setTime(String time) {
        this.time = time;
        return this;
    }

    public CloudAnalysisSubmitRequest setPath(String path) {
        this.path = path;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return "CloudAnalysisSubmitRequest";
    }

    @Override
    public String getRequestUrl() {
        return CloudCenter.getInstance().acquireUrlByKind("market.analyze.upload.submit", "");
    }

    @Override
    public Map<String, String> getParams() {
        // Capacity 4 fits the four entries. A field that was never set is put in as a null value,
        // which HashMap accepts.
        HashMap<String, String> map = new HashMap<String, String>(4);
        map.put(APP_ID, appId);
        map.put(APP_NAME, appName);
        map.put(APP_TIME, time);
        map.put(APP_PATH, path);
        return map;
    }

    @Override
    public Class<CloudAnalysisSubmitResponse> getResponseClass() {
        return CloudAnalysisSubmitResponse.class;
    }

    @Override
    public void check() throws ApiException {
    }
}
