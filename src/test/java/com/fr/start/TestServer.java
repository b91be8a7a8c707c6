/*
 * Keeps a single FineServer per JVM that every test class shares, on an HTTP port and a socket.io
 * port taken from the system when it starts. A default CookieManager makes each HttpURLConnection
 * call send back the cookies earlier calls received, so get, getBytes and post share one session;
 * all three go through call. connect opens a socket.io client on a namespace and queues each event
 * payload it receives.
 */
package com.fr.start;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One FineServer for the tests of this JVM, on free ports; HTTP calls keep one session (cookies), as a browser would.
 */
public final class TestServer {

    private static int httpPort;
    private static int socketIOPort;
    private static FineServer server;

    private TestServer() {
    }

    /**
     * Synchronized with a null check, so whichever test class calls first starts the server and
     * the rest reuse it.
     */
    public static synchronized void start() throws Exception {
        if (server == null) {
            // Installed as the JVM-wide default, so every HttpURLConnection stores and resends
            // session cookies.
            CookieHandler.setDefault(new CookieManager());
            // Each port comes from a socket bound to port 0 and closed again, so the two ports are
            // ones the system had free a moment ago.
            httpPort = freePort();
            socketIOPort = freePort();
            server = new FineServer(httpPort, socketIOPort);
            server.start();
        }
    }

    /** the socket.io address of a namespace, e.g. "/monitor" */
    public static String socketIO(String namespace) {
        return "http://localhost:" + socketIOPort + namespace;
    }

    /** a new socket.io client of a namespace, connected; what it gets of the event goes to the queue */
    public static Socket connect(String namespace, String event, BlockingQueue<Object> received) throws Exception {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        Socket socket = IO.socket(socketIO(namespace), options);
        CountDownLatch connected = new CountDownLatch(1);
        socket.on(Socket.EVENT_CONNECT, args -> connected.countDown());
        // Only the first argument of each event is queued.
        socket.on(event, args -> received.add(args[0]));
        socket.connect();
        // Waits up to 10 seconds; on timeout the socket is closed so it does not keep
        // reconnecting, and the failure names the namespace.
        if (!connected.await(10, TimeUnit.SECONDS)) {
            socket.close();
            throw new IOException("no connection to " + namespace);
        }
        return socket;
    }

    public static String get(String path) throws IOException {
        // Response bytes are decoded as UTF-8.
        return new String(call("GET", path, null), StandardCharsets.UTF_8);
    }

    /** the body as it came, e.g. a download */
    public static byte[] getBytes(String path) throws IOException {
        return call("GET", path, null);
    }

    public static String post(String path, String json) throws IOException {
        return new String(call("POST", path, json), StandardCharsets.UTF_8);
    }

    private static byte[] call(String method, String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + httpPort + path).openConnection();
        connection.setRequestMethod(method);
        // A body is written only for a non-null json, so GET requests send none.
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status of 400 or above fails with the method, path and status code rather than
        // reading an error body.
        if (connection.getResponseCode() >= 400) {
            throw new IOException(method + " " + path + ": " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            // readAllBytes returns the whole body, which keeps binary downloads intact for
            // getBytes.
            return in.readAllBytes();
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
