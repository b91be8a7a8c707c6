/*
 * Reads the body of a cloud analysis submit call as a flat JSON map of strings and logs a warning
 * when its status entry is not ok. The result is ok whatever the body holds.
 */
package com.fr.analysis.cloud.upload;

import com.fr.base.top.impl.BaseMarketApiResponse;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

public class CloudAnalysisSubmitResponse extends BaseMarketApiResponse {
    public static final String STATUS = "status";
    public static final String OK = "ok";

    @Override
    public String getResponse() {
        try {
            String response = super.getResponse();
            // The body must parse as a JSON object. A parse failure throws IOException, which is
            // logged below and not rethrown.
            Map<String, String> map = new ObjectMapper().readValue(response, new TypeReference<Map<String, String>>() {
            });
            if (!ComparatorUtils.equals(map.get(STATUS), OK)) {
                FineLoggerFactory.getLogger().warn("[Cloud Analysis] Cloud Analysis Submit data filed");
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        // Reached on every path, so callers see ok even when parsing failed or the status
        // differed.
        return OK;
    }
}
