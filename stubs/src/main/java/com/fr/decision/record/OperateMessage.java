/*
 * Stand-in for FineReport's com.fr.decision.record.OperateMessage: the record of an operation in the platform
 * (type, item, resource and operate are i18n keys or names).
 */
package com.fr.decision.record;

import com.fr.log.message.AbstractMessage;

public class OperateMessage extends AbstractMessage {

    private String type;
    private String item;
    private String resource;
    private String operate;
    private String username;

    public static OperateMessage build(String type, String item, String resource, String operate) {
        OperateMessage message = new OperateMessage();
        message.type = type;
        message.item = item;
        message.resource = resource;
        message.operate = operate;
        return message;
    }

    public String getType() {
        return type;
    }

    public String getItem() {
        return item;
    }

    public String getResource() {
        return resource;
    }

    public String getOperate() {
        return operate;
    }

    public String getUsername() {
        return username;
    }
}
