/*
 * Stand-in for FineReport's client of FanRuan's market API, which is not to be had.
 * Posts a request's params, form-encoded, to its URL and hands the body of the answer to a new response.
 */
package com.fr.base.top;

import com.fr.base.top.exception.ApiException;
import com.fr.base.top.impl.BaseMarketApiRequest;
import com.fr.base.top.impl.BaseMarketApiResponse;
import com.fr.log.FineLoggerFactory;
import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class MarketApiClient {

    public static <T extends BaseMarketApiResponse> T execute(BaseMarketApiRequest<T> request) throws ApiException {
        request.check();
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                if (param.getValue() != null) {
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getRequestUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = IOUtils.toString(in, StandardCharsets.UTF_8);
            }
            FineLoggerFactory.getLogger().info(request.getApiMethodName() + " " + request.getRequestUrl() + " answered " + body);
            T response = request.getResponseClass().getDeclaredConstructor().newInstance();
            response.setResponse(body);
            return response;
        } catch (Exception e) {
            throw new ApiException(request.getApiMethodName() + " failed: " + e, e);
        }
    }
}
