/*
 * Stand-in for FineReport's com.fr.decision.log.ExecuteMessage: the record of one execution of a template
 * (its type a DeclareRecordType mark; consume in ms, memory in bytes).
 */
package com.fr.decision.log;

import com.fr.log.message.AbstractMessage;

public class ExecuteMessage extends AbstractMessage {

    private String tname;
    private String displayName;
    private String username;
    private int type;
    private long consume;
    private long memory;

    public String getTname() {
        return tname;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUsername() {
        return username;
    }

    public int getType() {
        return type;
    }

    public long getConsume() {
        return consume;
    }

    public long getMemory() {
        return memory;
    }
}
