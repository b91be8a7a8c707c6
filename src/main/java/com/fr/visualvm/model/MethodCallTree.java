package com.fr.visualvm.model;

import java.util.List;
import java.util.Map;

/**
 * The CPU sampler's call tree as a client has expanded it: the thread count and the shown nodes.
 */
public class MethodCallTree {

    private int rootNodeSize;
    private List<Map<String, Object>> treeData;

    public int getRootNodeSize() {
        return rootNodeSize;
    }

    public void setRootNodeSize(int rootNodeSize) {
        this.rootNodeSize = rootNodeSize;
    }

    public List<Map<String, Object>> getTreeData() {
        return treeData;
    }

    public void setTreeData(List<Map<String, Object>> treeData) {
        this.treeData = treeData;
    }
}
