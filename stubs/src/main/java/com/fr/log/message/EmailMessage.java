/*
 * Stand-in for FineReport's com.fr.log.message.EmailMessage: the record of an email the platform sent.
 */
package com.fr.log.message;

public class EmailMessage extends AbstractMessage {

    private String receiver;
    private String subject;
    private boolean result;

    public String getReceiver() {
        return receiver;
    }

    public String getSubject() {
        return subject;
    }

    public boolean isResult() {
        return result;
    }
}
