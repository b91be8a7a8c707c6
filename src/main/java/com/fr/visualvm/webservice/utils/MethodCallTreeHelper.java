/*
 * Serves a lazily expanded method call tree from a CPU profiling snapshot. Nodes are addressed by
 * dot-separated child indexes from the method-level root, so "2.0.3" means child 3 of child 0 of
 * the third thread node, and a parent id is the id without its last segment. getTreeByParams
 * rebuilds a flat list of node maps from the client's expansion state, taking one list of expand
 * parameters per thread in thread order. getChildren walks to a single id through traverseTree and
 * returns only that node's direct children. Both divide the node times by 1000 before sending
 * them.
 */
package com.fr.visualvm.webservice.utils;

import com.fr.general.ComparatorUtils;
import org.netbeans.lib.profiler.results.cpu.CPUResultsSnapshot;
import org.netbeans.lib.profiler.results.cpu.PrestimeCPUCCTNode;
import com.fr.visualvm.model.ExpandNodeParam;
import com.fr.visualvm.model.MethodCallNode;
import com.fr.visualvm.model.MethodCallTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MethodCallTreeHelper {

    /**
     * 获得node节点的信息
     *
     * @param snapshot 快照信息
     * @param params   节点state
     * @return 节点信息
     */
    public static MethodCallTree getTreeByParams(CPUResultsSnapshot snapshot, List<List<ExpandNodeParam>> params) {
        MethodCallTree methodCallTree = new MethodCallTree();
        // A null state gives an empty tree with neither size nor data set.
        if (params == null) {
            return methodCallTree;
        }
        List<Map<String, Object>> methodCallNodes = new ArrayList<Map<String, Object>>();
        //rootNodeSize为params的大小，即线程节点的个数
        methodCallTree.setRootNodeSize(params.size());
        // The list is attached before it is filled; the loop below appends into it.
        methodCallTree.setTreeData(methodCallNodes);
        //获得所有线程节点
        PrestimeCPUCCTNode rootNode = snapshot.getRootNode(CPUResultsSnapshot.METHOD_LEVEL_VIEW, null, false);
        //由于在获取params时是按照线程的顺序加入的，所以我们取线程节点集合时也是按照线程的顺序来
        for (int i = 0; i < params.size(); i++) {
            //该线程下的expandNodeParams
            List<ExpandNodeParam> expandNodes = params.get(i);
            //根据线程的顺序来获得线程节点
            PrestimeCPUCCTNode threadNode = (PrestimeCPUCCTNode) rootNode.getChildren()[i];

            //如果一层都没展开，返回当前节点预览
            if (expandNodes.isEmpty()) {
                // The i-th parameter list is paired with the i-th child of the root, so more lists
                // than threads throws ArrayIndexOutOfBoundsException. A thread with no expansion
                // state is sent as one closed preview node whose id is its index and whose layer
                // is 0.
                Map<String, Object> node = new HashMap<String, Object>();
                node.put("id", i + "");
                //线程根节点的pId统统为空
                node.put("pId", "");
                node.put("isParent", true);
                node.put("layer", 0);
                //具体节点信息
                node.put("ncalls", threadNode.getNCalls());
                node.put("nodeName", threadNode.getNodeName());
                node.put("totalTime", threadNode.getTotalTime0() / 1000);
                node.put("totalCpuTime", threadNode.getTotalTime1() / 1000);
                methodCallNodes.add(node);
            } else {
                // Stays true unless some parameter of this thread is visible; if none is, the
                // thread falls back to the closed preview below.
                boolean allNotVisible = true;
                for (ExpandNodeParam p : expandNodes) {
                    if (p.isVisible()) {
                        allNotVisible = false;
                        //逐层展开节点
                        String[] ids = p.getId().split("\\.");
                        // The walk starts at the root, so the first segment picks the thread, e.g.
                        // "1.0" takes thread 1, then its first child; a non-numeric segment throws
                        // NumberFormatException and an out-of-range one
                        // ArrayIndexOutOfBoundsException.
                        PrestimeCPUCCTNode cursor = rootNode;
                        for (String index : ids) {
                            cursor = (PrestimeCPUCCTNode) cursor.getChildren()[Integer.parseInt(index)];
                        }
                        //该expandNodeParam节点的信息
                        Map<String, Object> parentNode = new HashMap<String, Object>();
                        parentNode.put("id", p.getId());
                        //如果该节点的子节点数大于0，就表明还可以继续展开
                        parentNode.put("isParent", cursor.getNChildren() > 0);
                        // Each visible parameter node is sent opened, with its child count, so the
                        // view shows it expanded.
                        parentNode.put("open", true);
                        parentNode.put("nChildren", cursor.getNChildren());
                        parentNode.put("nodeName", cursor.getNodeName());
                        parentNode.put("totalTime", cursor.getTotalTime0() / 1000);
                        parentNode.put("totalCpuTime", cursor.getTotalTime1() / 1000);
                        // layer is set to 0 only when the parameter's own pId is empty; deeper
                        // expanded nodes carry no layer key.
                        if ("".equals(p.getpId())) {
                            parentNode.put("layer", 0);
                        }
                        //获得当前节点的pId,父节点的id就是在当前节点的id中除去最后一个.以及该字符后面的字符串
                        //例如id为1.1.1,那么父节点id就是1.1
                        //如果说没有.,说明为根节点,设为空就行
                        int lastDot = p.getId().lastIndexOf(".");
                        // The pId sent is derived from the id itself, not read from the parameter.
                        if (lastDot >= 0) {
                            parentNode.put("pId", p.getId().substring(0, lastDot));
                        } else {
                            parentNode.put("pId", "");
                        }

                        methodCallNodes.add(parentNode);
                        // Children not named in this thread's parameter list are emitted here as
                        // rows; children that are named are skipped and left to their own
                        // parameter.
                        PrestimeCPUCCTNode[] children = (PrestimeCPUCCTNode[]) cursor.getChildren();
                        //该下标可以和p.getId结合来得到子节点的id
                        for (int j = 0; j < children.length; j++) {
                            String id = p.getId() + "." + j;
                            //如果子节点id已在expandNodes中，则由对应的expandNodeParam处理，这里跳过
                            if (!paramsContains(expandNodes, id)) {
                                Map<String, Object> node = new HashMap<String, Object>();
                                node.put("id", id);
                                node.put("pId", p.getId());
                                node.put("isParent", children[j].getNChildren() > 0);
                                node.put("nodeName", children[j].getNodeName());
                                node.put("totalTime", children[j].getTotalTime0() / 1000);
                                node.put("totalCpuTime", children[j].getTotalTime1() / 1000);
                                methodCallNodes.add(node);
                            }
                        }
                    }
                }
                //如果都没有展开，就将当前节点一级的预览返回
                if (allNotVisible) {
                    // Unlike the preview for an empty state, this fallback also sets open to
                    // false.
                    Map<String, Object> node = new HashMap<String, Object>();
                    node.put("id", i + "");
                    //线程根节点的pId统统为空
                    node.put("pId", "");
                    node.put("isParent", true);
                    node.put("layer", 0);
                    node.put("open", false);
                    //具体节点信息
                    node.put("ncalls", threadNode.getNCalls());
                    node.put("nodeName", threadNode.getNodeName());
                    node.put("totalTime", threadNode.getTotalTime0() / 1000);
                    node.put("totalCpuTime", threadNode.getTotalTime1() / 1000);
                    methodCallNodes.add(node);
                }
            }
        }
        return methodCallTree;
    }

    /**
     * expandNodeParams集合中是否包含id，用于避免同一节点被重复输出
     *
     * @param params 节点集合
     * @param id     节点id
     * @return 参数集合中是否有id，有返回true
     */
    private static boolean paramsContains(List<ExpandNodeParam> params, String id) {
        // Linear scan comparing ids with ComparatorUtils.equals; it runs once per child, so the
        // cost grows with children times parameters.
        for (ExpandNodeParam param : params) {
            if (ComparatorUtils.equals(param.getId(), id)) {
                return true;
            }
        }
        return false;
    }

    public static List<MethodCallNode> getChildren(CPUResultsSnapshot snapshot, String id) {
        //获得所有线程节点
        PrestimeCPUCCTNode rootNode = snapshot.getRootNode(CPUResultsSnapshot.METHOD_LEVEL_VIEW, null, false);
        //获得线程节点
        //id如果有"."，那么将"."前面的字符作为下标获得threadNode，并将下标作为pId
        int firstDot = id.indexOf(".");
        int threadNodeId;
        // The leading segment of id, or the whole id when there is no dot, picks the thread; e.g.
        // "3.1.4" starts at thread 3 with pId "3" and searches beneath it.
        if (firstDot != -1) {
            threadNodeId = Integer.parseInt(id.substring(0, firstDot));
        } else {
            threadNodeId = Integer.parseInt(id);
        }
        PrestimeCPUCCTNode threadNode = (PrestimeCPUCCTNode) rootNode.getChildren()[threadNodeId];
        // The search starts with the thread's own index as its id, so the ids built below match
        // those used by getTreeByParams.
        return traverseTree(threadNode, threadNodeId + "", id);
    }

    /**
     * 遍历树: node为要遍历的树的根节点, pId为其id
     * 递归直到找到id为targetId的节点
     *
     * @param node     节点
     * @param pId      pId
     * @param targetId 目标节点的id
     * @return 方法调用树信息
     */
    private static List<MethodCallNode> traverseTree(PrestimeCPUCCTNode node, String pId, String targetId) {

        List<MethodCallNode> result = new ArrayList<MethodCallNode>();
        // A node without children yields an empty list whether or not it is the target, so a leaf
        // target and an id that is not found look the same to callers.
        if (node.getNChildren() == 0) {
            return result;
        }
        // Pruning tests substring, not prefix: pId "0.1" passes for target "0.12.3", but such a
        // branch can only return empty, because a result needs exact equality further down.
        if (!targetId.contains(pId)) {
            return result;
        }
        //如果node就是目标节点，那么返回node的子节点的信息
        PrestimeCPUCCTNode[] children = (PrestimeCPUCCTNode[]) node.getChildren();
        // The target's children are returned with ids that extend the target id by their index,
        // each with its call count and scaled times.
        if (ComparatorUtils.equals(pId, targetId)) {
            for (int i = 0; i < children.length; i++) {
                MethodCallNode child = new MethodCallNode();
                child.setId(pId + "." + i);
                child.setpId(pId);
                child.setIsParent(children[i].getNChildren() > 0);
                child.setNodeName(children[i].getNodeName());
                child.setnCalls(children[i].getNCalls());
                child.setTotalTime(children[i].getTotalTime0() / 1000);
                child.setTotalCpuTime(children[i].getTotalTime1() / 1000);
                result.add(child);
            }
            return result;
        }
        // Depth-first over the children in index order; the first non-empty list found is returned
        // at once.
        for (int i = 0; i < children.length; i++) {
            List<MethodCallNode> list = traverseTree(children[i], pId + "." + i, targetId);
            if (!list.isEmpty()) {
                return list;
            }
        }
        return result;
    }
}
