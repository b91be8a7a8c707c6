/*
 * Stand-in for FineReport's com.fr.cluster.ClusterBridge: the view of the cluster. Without a cluster this server is
 * its one Member node, named by its process (pid@host).
 */
package com.fr.cluster;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.stable.Filter;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClusterBridge {

    private static final View VIEW = new View();

    public static View getView() {
        return VIEW;
    }

    public static class View {

        private final List<ClusterNode> nodes = Collections.singletonList(
                new ClusterNode(ManagementFactory.getRuntimeMXBean().getName(), ClusterNodeState.Member));

        public List<ClusterNode> listNodes(Filter<ClusterNode> filter) {
            List<ClusterNode> result = new ArrayList<>();
            for (ClusterNode node : nodes) {
                if (filter.accept(node)) {
                    result.add(node);
                }
            }
            return result;
        }
    }
}
