/*
 * Stand-in for FineReport's com.fr.log.message.SMSMessage: the record of a text message the platform sent.
 */
package com.fr.log.message;

public class SMSMessage extends AbstractMessage {

    private String mobile;
    private String content;
    private boolean result;

    public String getMobile() {
        return mobile;
    }

    public String getContent() {
        return content;
    }

    public boolean isResult() {
        return result;
    }
}
