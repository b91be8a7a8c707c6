/*
 * Stand-in for FineReport's com.fr.base.top.exception.ApiException (a failed call to FanRuan's market API),
 * which is not to be had.
 */
package com.fr.base.top.exception;

public class ApiException extends Exception {

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
