/*
 * Registers socket.io handlers for four namespaces, /monitor, /threads, /cpusampler and
 * /memorysampler, during the module prepare phase; start and stop do nothing. Each connect handler
 * records the client's session id in SessionIdStore under the matching VisualVMSocketIONamespace,
 * and the two sampler namespaces also create a per-session entry in their parameter store. The
 * disconnect handlers remove exactly those entries. Three event handlers pass sampler commands to
 * the parameter store under the same session id string, so connect, event and disconnect all
 * address the same entry.
 */
package com.fr.analyzer;

import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;
import com.fr.visualvm.model.MemorySamplerParam;
import com.fr.visualvm.websocket.VisualVMSocketIONamespace;
import com.fr.visualvm.websocket.store.CPUSamplerParamStore;
import com.fr.visualvm.websocket.store.MemorySamplerParamStore;
import com.fr.visualvm.websocket.store.SessionIdStore;
import com.fr.web.socketio.ConnectHolder;
import com.fr.web.socketio.ConnectKey;
import com.fr.web.socketio.DisconnectHolder;
import com.fr.web.socketio.DisconnectKey;
import com.fr.web.socketio.EventHolder;
import com.fr.web.socketio.EventKey;

/**
 * websocket有关的逻辑
 */
public class ProfilerActivator extends Activator implements Prepare {
    public ProfilerActivator() {
    }

    /**
     * All registration happens in prepare; the start and stop hooks deliberately hold no work.
     */
    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void prepare() {

        //-添加连接事件
        this.addMutable(
                ConnectKey.KEY,
                ConnectHolder.build("/monitor", new ConnectListener() {
                    public void onConnect(SocketIOClient socketIOClient) {
                        // The netty-socketio session UUID is turned into a string, and that string
                        // form is the key used in every store, so later lookups must use toString
                        // too.
                        String sessionId = socketIOClient.getSessionId().toString();

                        //-Monitor建立连接
                        SessionIdStore.getInstance().put(VisualVMSocketIONamespace.MONITOR, sessionId);
                    }
                })
        );

        this.addMutable(
                ConnectKey.KEY,
                ConnectHolder.build("/threads", new ConnectListener() {
                    public void onConnect(SocketIOClient socketIOClient) {

                        String sessionId = socketIOClient.getSessionId().toString();

                        //-Threads建立连接
                        SessionIdStore.getInstance().put(VisualVMSocketIONamespace.THREADS, sessionId);
                    }
                })
        );

        this.addMutable(
                ConnectKey.KEY,
                ConnectHolder.build("/cpusampler", new ConnectListener() {
                    public void onConnect(SocketIOClient socketIOClient) {

                        String sessionId = socketIOClient.getSessionId().toString();

                        //-CPU Sampler建立连接
                        SessionIdStore.getInstance().put(VisualVMSocketIONamespace.SAMPLER_CPU, sessionId);
                        // Only the sampler namespaces keep per-session parameters; /monitor and
                        // /threads record just the session id.
                        CPUSamplerParamStore.getInstance().put(sessionId);
                    }
                })
        );

        this.addMutable(
                ConnectKey.KEY,
                ConnectHolder.build("/memorysampler", new ConnectListener() {
                    public void onConnect(SocketIOClient socketIOClient) {

                        String sessionId = socketIOClient.getSessionId().toString();

                        //-Memory Sampler建立连接
                        SessionIdStore.getInstance().put(VisualVMSocketIONamespace.SAMPLER_MEMORY, sessionId);
                        MemorySamplerParamStore.getInstance().put(sessionId);
                    }
                })
        );

        //-添加断开事件
        this.addMutable(
                DisconnectKey.KEY,
                DisconnectHolder.build("/monitor", new DisconnectListener() {
                    public void onDisconnect(SocketIOClient socketIOClient) {
                        String sessionId = socketIOClient.getSessionId().toString();

                        //-Monitor断开连接
                        SessionIdStore.getInstance().remove(VisualVMSocketIONamespace.MONITOR, sessionId);
                    }
                })
        );

        this.addMutable(
                DisconnectKey.KEY,
                DisconnectHolder.build("/threads", new DisconnectListener() {
                    public void onDisconnect(SocketIOClient socketIOClient) {
                        String sessionId = socketIOClient.getSessionId().toString();

                        //-Threads断开连接
                        SessionIdStore.getInstance().remove(VisualVMSocketIONamespace.THREADS, sessionId);
                    }
                })
        );

        this.addMutable(
                DisconnectKey.KEY,
                DisconnectHolder.build("/cpusampler", new DisconnectListener() {
                    public void onDisconnect(SocketIOClient socketIOClient) {
                        String sessionId = socketIOClient.getSessionId().toString();

                        //-CPU Sampler断开连接
                        SessionIdStore.getInstance().remove(VisualVMSocketIONamespace.SAMPLER_CPU, sessionId);
                        // Removing the parameter entry keeps the store from holding onto sessions
                        // that have closed.
                        CPUSamplerParamStore.getInstance().remove(sessionId);
                    }
                })
        );

        this.addMutable(
                DisconnectKey.KEY,
                DisconnectHolder.build("/memorysampler", new DisconnectListener() {
                    public void onDisconnect(SocketIOClient socketIOClient) {
                        String sessionId = socketIOClient.getSessionId().toString();

                        //-Memory Sampler断开连接
                        SessionIdStore.getInstance().remove(VisualVMSocketIONamespace.SAMPLER_MEMORY, sessionId);
                        MemorySamplerParamStore.getInstance().remove(sessionId);
                    }
                })
        );

        //添加事件
        this.addMutable(
                EventKey.KEY,
                EventHolder.build("cpusampler_add", String.class, new DataListener<String>() {
                    public void onData(SocketIOClient socketIOClient, String className, AckRequest ackRequest) throws Exception {
                        String sessionId = socketIOClient.getSessionId().toString();

                        // For cpusampler_add the payload is a class name, and true tells
                        // resolveParam to add it; cpusampler_delete passes false for the same
                        // call.
                        CPUSamplerParamStore.getInstance().resolveParam(sessionId, true, className);
                    }
                }).namespace("/cpusampler")
        );

        this.addMutable(
                EventKey.KEY,
                EventHolder.build("cpusampler_delete", String.class, new DataListener<String>() {
                    public void onData(SocketIOClient socketIOClient, String className, AckRequest ackRequest) throws Exception {
                        String sessionId = socketIOClient.getSessionId().toString();

                        CPUSamplerParamStore.getInstance().resolveParam(sessionId, false, className);
                    }
                }).namespace("/cpusampler")
        );

        this.addMutable(
                EventKey.KEY,
                EventHolder.build("memorysampler_param", MemorySamplerParam.class, new DataListener<MemorySamplerParam>() {
                    // The acknowledgement request is unused, so the client receives no ack.
                    public void onData(SocketIOClient socketIOClient, MemorySamplerParam memorySamplerParam, AckRequest ackRequest) throws Exception {
                        String sessionId = socketIOClient.getSessionId().toString();

                        // The whole decoded MemorySamplerParam is handed to change for this
                        // session; unlike the CPU events, there is no add or delete flag.
                        MemorySamplerParamStore.getInstance().change(sessionId, memorySamplerParam);
                    }
                }).namespace("/memorysampler")
        );
    }
}
