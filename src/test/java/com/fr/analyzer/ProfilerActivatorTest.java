/*
 * Connects a socket.io client to the "/monitor" namespace, starts the JVM monitor over HTTP and
 * expects two pushed samples in which the second has a larger uptime. After the client
 * disconnects, it waits for the server to drop the client both from SessionIdStore and from the
 * namespace, then stops the monitor.
 */
package com.fr.analyzer;

import com.corundumstudio.socketio.SocketIONamespace;
import com.fr.start.TestServer;
import com.fr.visualvm.websocket.VisualVMSocketIONamespace;
import com.fr.visualvm.websocket.store.SessionIdStore;
import com.fr.web.socketio.WebSocketActivator;
import io.socket.client.IO;
import io.socket.client.Socket;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ProfilerActivatorTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void monitorClientGetsValuesAfterEachPollUntilItDisconnects() throws Exception {
        BlockingQueue<JSONObject> values = new LinkedBlockingQueue<>();
        CountDownLatch connected = new CountDownLatch(1);
        IO.Options options = new IO.Options();
        // forceNew gives this socket its own connection instead of one shared with other clients
        // in the JVM.
        options.forceNew = true;
        Socket socket = IO.socket(TestServer.socketIO("/monitor"), options);
        socket.on(Socket.EVENT_CONNECT, args -> connected.countDown());
        socket.on("monitor", args -> values.add((JSONObject) args[0]));
        socket.connect();
        try {
            assertTrue(connected.await(10, SECONDS));
            // The monitor is started only once the client is connected, so the client is
            // registered before the first push.
            TestServer.get("/system/jvm/monitor/start");
            JSONObject first = values.poll(10, SECONDS);
            JSONObject second = values.poll(10, SECONDS);
            assertNotNull(first);
            assertNotNull(second);
            assertTrue(first.getLong("heapUsed") > 0);
            // A larger uptime shows the second push is a fresh sample rather than a repeat of the
            // first.
            assertTrue(second.getLong("upTime") > first.getLong("upTime"));
        } finally {
            socket.disconnect();
        }

        SocketIONamespace monitor = WebSocketActivator.getServer().getNamespace("/monitor");
        SessionIdStore store = SessionIdStore.getInstance();
        // The server learns of the disconnect asynchronously, so this polls up to 100 times at 50
        // ms, about 5 seconds, before asserting.
        for (int i = 0; i < 100 && !(store.hasNoClients(VisualVMSocketIONamespace.MONITOR) && monitor.getAllClients().isEmpty()); i++) {
            Thread.sleep(50);
        }
        assertTrue(store.hasNoClients(VisualVMSocketIONamespace.MONITOR));
        assertTrue(monitor.getAllClients().isEmpty());
        // Stopped only after the client is gone, so the monitor is left off for later tests.
        TestServer.get("/system/jvm/monitor/stop");
    }
}
