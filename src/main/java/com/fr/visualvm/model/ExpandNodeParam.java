package com.fr.visualvm.model;

/**
 * A call-tree node a CPU sampler client has expanded ("2.0.3": thread 2, its child 0, that one's child 3).
 * An invisible thread node is a collapsed thread.
 */
public class ExpandNodeParam {

    private String id;
    private String pId;
    private boolean visible;

    public ExpandNodeParam(String id, String pId, boolean visible) {
        this.id = id;
        this.pId = pId;
        this.visible = visible;
    }

    public String getId() {
        return id;
    }

    public String getpId() {
        return pId;
    }

    public boolean isVisible() {
        return visible;
    }
}
