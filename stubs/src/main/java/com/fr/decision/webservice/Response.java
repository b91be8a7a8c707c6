/*
 * Stand-in for FineReport's com.fr.decision.webservice.Response: the JSON body of the platform's answers, {"data": ...}.
 */
package com.fr.decision.webservice;

public class Response {

    private final Object data;

    private Response(Object data) {
        this.data = data;
    }

    public static Response ok(Object data) {
        return new Response(data);
    }

    public Object getData() {
        return data;
    }
}
