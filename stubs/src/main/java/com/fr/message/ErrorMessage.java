/*
 * Stand-in for FineReport's com.fr.message.ErrorMessage: the record of an error the platform logged.
 */
package com.fr.message;

import com.fr.log.message.AbstractMessage;

public class ErrorMessage extends AbstractMessage {

    private String errorCode;
    private String message;

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
