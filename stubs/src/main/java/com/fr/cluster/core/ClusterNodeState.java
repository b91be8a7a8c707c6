/*
 * Stand-in for FineReport's com.fr.cluster.core.ClusterNodeState: a node's state in the cluster.
 */
package com.fr.cluster.core;

public enum ClusterNodeState {
    Member
}
