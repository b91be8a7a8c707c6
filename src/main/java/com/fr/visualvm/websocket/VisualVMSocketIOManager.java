/*
 * Pushes profiler results over socket.io. Each public method walks the session ids that
 * SessionIdStore holds for one namespace and sends one event to each. Monitor and thread data go
 * out unchanged to every session. CPU and memory sampler data are tailored per session, using
 * CPUSamplerParamStore and MemorySamplerParamStore, before sending. Every send looks the client up
 * again by id and skips quietly when the server, namespace or client is gone.
 */
package com.fr.visualvm.websocket;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.fr.visualvm.model.MemorySamplerParam;
import com.fr.visualvm.model.MonitoredValues;
import com.fr.visualvm.model.ThreadInfoWrapper;
import com.fr.visualvm.webservice.utils.ClassInfoHelper;
import com.fr.visualvm.webservice.utils.MethodCallTreeHelper;
import com.fr.visualvm.websocket.store.CPUSamplerParamStore;
import com.fr.visualvm.websocket.store.MemorySamplerParamStore;
import com.fr.visualvm.websocket.store.SessionIdStore;
import com.fr.web.socketio.WebSocketActivator;
import com.sun.tools.visualvm.application.jvm.HeapHistogram;
import org.netbeans.lib.profiler.results.cpu.CPUResultsSnapshot;

import java.util.UUID;

/**
 * 向各命名空间已连接的客户端推送数据
 */
public class VisualVMSocketIOManager {

    /**
     * Sends the same MonitoredValues object, as a monitor event, to every registered monitor
     * session.
     */
    public static void sendMessageToMonitor(MonitoredValues monitoredValues) {
        for (String sessionId : SessionIdStore.getInstance().getSessionIds(VisualVMSocketIONamespace.MONITOR)) {
            send(VisualVMSocketIONamespace.MONITOR, sessionId, "monitor", monitoredValues);
        }
    }

    /**
     * Sends the same wrapper, as a threads event, to every registered threads session.
     */
    public static void sendMessageToThreads(ThreadInfoWrapper threadInfoWrapper) {
        for (String sessionId : SessionIdStore.getInstance().getSessionIds(VisualVMSocketIONamespace.THREADS)) {
            send(VisualVMSocketIONamespace.THREADS, sessionId, "threads", threadInfoWrapper);
        }
    }

    /**
     * 每个客户端收到按自己展开的节点生成的调用树
     */
    public static void sendMessageToCpuSampler(CPUResultsSnapshot snapshot) {
        // Runs before any tree is built. If the snapshot's root has fewer children than the
        // store's thread size, fitThreads resets every session's expanded nodes to empty lists of
        // the new size; an equal or larger count leaves the store unchanged.
        CPUSamplerParamStore.getInstance().fitThreads(snapshot.getRootNode(CPUResultsSnapshot.METHOD_LEVEL_VIEW, null, false).getNChildren());
        for (String sessionId : SessionIdStore.getInstance().getSessionIds(VisualVMSocketIONamespace.SAMPLER_CPU)) {
            // Each session gets its own tree built from its own copy of its expanded nodes, so one
            // snapshot yields one tree per session.
            send(VisualVMSocketIONamespace.SAMPLER_CPU, sessionId, "cpusampler",
                    MethodCallTreeHelper.getTreeByParams(snapshot, CPUSamplerParamStore.getInstance().get(sessionId)));
        }
    }

    /**
     * 每个客户端收到按自己的排序与分页取出的类
     */
    public static void sendMessageToMemorySampler(HeapHistogram heapHistogram) {
        for (String sessionId : SessionIdStore.getInstance().getSessionIds(VisualVMSocketIONamespace.SAMPLER_MEMORY)) {
            MemorySamplerParam param = MemorySamplerParamStore.getInstance().get(sessionId);
            // 连接时先登记 session id 再登记参数, 参数未到的客户端下次再推
            if (param != null) {
                // Each session's own sort and page settings pick its slice of the same histogram.
                send(VisualVMSocketIONamespace.SAMPLER_MEMORY, sessionId, "memorysampler",
                        ClassInfoHelper.getHeapInfoByParam(param, heapHistogram));
            }
        }
    }

    /**
     * Shared send path: it resolves the server, the namespace and the client by id at send time,
     * and drops the message when any of them is missing.
     */
    private static void send(String namespace, String sessionId, String event, Object data) {
        SocketIOServer server = WebSocketActivator.getServer();
        if (server == null) {
            return;
        }
        SocketIONamespace socketIONamespace = server.getNamespace(namespace);
        // UUID.fromString throws IllegalArgumentException for a session id that is not in UUID
        // form, and the exception leaves the caller's loop.
        SocketIOClient client = socketIONamespace == null ? null : socketIONamespace.getClient(UUID.fromString(sessionId));
        if (client != null) {
            client.sendEvent(event, data);
        }
    }
}
