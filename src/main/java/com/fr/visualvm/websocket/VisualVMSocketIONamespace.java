/*
 * Constants for the four socket.io namespace paths. The same values key the session lookup in
 * SessionIdStore and the namespace lookup on the server.
 */
package com.fr.visualvm.websocket;

/**
 * The socket.io namespaces of the profiler.
 */
public class VisualVMSocketIONamespace {

    public static final String MONITOR = "/monitor";

    public static final String THREADS = "/threads";

    public static final String SAMPLER_CPU = "/cpusampler";

    public static final String SAMPLER_MEMORY = "/memorysampler";
}
