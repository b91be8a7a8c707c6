/*
 * Stand-in for FineReport's com.fr.cluster.core.ClusterNode: a server of the cluster.
 */
package com.fr.cluster.core;

public class ClusterNode {

    private final String id;
    private final ClusterNodeState state;

    public ClusterNode(String id, ClusterNodeState state) {
        this.id = id;
        this.state = state;
    }

    public String getID() {
        return id;
    }

    public ClusterNodeState getState() {
        return state;
    }
}
