/*
 * Stand-in for FineReport's com.fr.log.message.AbstractMessage: a log record of the host's record store,
 * with the id and the time the platform gives it when it records it.
 */
package com.fr.log.message;

import java.util.Date;
import java.util.UUID;

public abstract class AbstractMessage {

    private String id = UUID.randomUUID().toString();
    private Date time = new Date();

    public String getId() {
        return id;
    }

    public Date getTime() {
        return time;
    }
}
