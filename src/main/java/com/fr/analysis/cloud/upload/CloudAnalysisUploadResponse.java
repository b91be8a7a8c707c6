/*
 * Reads the body of a cloud analysis upload call as a flat JSON map of strings and returns only
 * its data entry, or an empty string when the body cannot be parsed.
 */
package com.fr.analysis.cloud.upload;

import com.fr.base.top.impl.BaseMarketApiResponse;
import com.fr.log.FineLoggerFactory;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

public class CloudAnalysisUploadResponse extends BaseMarketApiResponse {
    private static final String DATA = "data";

    @Override
    public String getResponse() {
        try {
            String response = super.getResponse();
            Map<String, String> map = new ObjectMapper().readValue(response, new TypeReference<Map<String, String>>() {
            });
            // Gives null, not an empty string, when the body parses but has no data key.
            return map.get(DATA);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        // Reached only after a parse failure has been logged.
        return "";
    }
}
