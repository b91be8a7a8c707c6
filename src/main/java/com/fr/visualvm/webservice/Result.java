package com.fr.visualvm.webservice;

/**
 * The JSON body of a start/stop/state request: {"data": value}.
 */
public class Result {

    private Object data;

    private Result(Object data) {
        this.data = data;
    }

    public static Result create(Object data) {
        return new Result(data);
    }

    public Object getData() {
        return data;
    }
}
