/*
 * Stand-in for FanRuan's cloud analysis server (the market's upload token and submit), which is not to be had.
 * Runs on localhost. POST /token with key answers {"data": token}, a fresh token per request; POST /submit with
 * appId, appName, time and path answers {"status":"ok"} when all are given and a token was issued for path as key,
 * else {"status":"fail"}.
 */
package com.fr.start;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CloudAnalysisServer {

    private final Set<String> issuedKeys = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/token", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String key = readForm(exchange).get("key");
                String token = "";
                if (key != null) {
                    token = UUID.randomUUID().toString().replace("-", "") + ":"
                            + Base64.getUrlEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8));
                    issuedKeys.add(key);
                }
                answer(exchange, "data", token);
            }
        });
        server.createContext("/submit", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange);
                boolean given = true;
                for (String name : new String[]{"appId", "appName", "time", "path"}) {
                    given &= form.get(name) != null && !form.get(name).isEmpty();
                }
                answer(exchange, "status", given && issuedKeys.contains(form.get("path")) ? "ok" : "fail");
            }
        });
        server.start();
    }

    public String getUrl(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String name, String value) throws IOException {
        byte[] body = new ObjectMapper().writeValueAsBytes(Collections.singletonMap(name, value));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
