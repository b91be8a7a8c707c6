/*
 * Stand-in for FineReport's websocket module (its activator, com.fr.web.socketio.WebSocketActivator):
 * runs a netty-socketio server on localhost and registers on their namespaces the holders the other activators added.
 */
package com.fr.web.socketio;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.fr.module.Activator;

import java.util.List;

public class WebSocketActivator extends Activator {

    private static volatile SocketIOServer server;

    private final int port;
    private final List<Activator> modules;

    public WebSocketActivator(int port, List<Activator> modules) {
        this.port = port;
        this.modules = modules;
    }

    public static SocketIOServer getServer() {
        return server;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void start() {
        Configuration config = new Configuration();
        config.setHostname("localhost");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer socketIOServer = new SocketIOServer(config);
        for (Activator module : modules) {
            for (Object value : module.getMutables(ConnectKey.KEY)) {
                ConnectHolder holder = (ConnectHolder) value;
                socketIOServer.addNamespace(holder.getNamespace()).addConnectListener(holder.getListener());
            }
            for (Object value : module.getMutables(DisconnectKey.KEY)) {
                DisconnectHolder holder = (DisconnectHolder) value;
                socketIOServer.addNamespace(holder.getNamespace()).addDisconnectListener(holder.getListener());
            }
            for (Object value : module.getMutables(EventKey.KEY)) {
                EventHolder holder = (EventHolder) value;
                socketIOServer.addNamespace(holder.getNamespace())
                        .addEventListener(holder.getEvent(), (Class) holder.getType(), (DataListener) holder.getListener());
            }
        }
        socketIOServer.start();
        server = socketIOServer;
    }

    @Override
    public void stop() {
        SocketIOServer socketIOServer = server;
        server = null;
        if (socketIOServer != null) {
            socketIOServer.stop();
        }
    }
}
