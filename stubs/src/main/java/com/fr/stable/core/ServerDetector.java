/*
 * Stand-in for FineReport's com.fr.stable.core.ServerDetector, which is not to be had.
 * Tells the web container this server runs in by the container's classes found on the classpath.
 */
package com.fr.stable.core;

public class ServerDetector {

    public static Server getCurrentServer() {
        for (Server server : Server.values()) {
            try {
                Class.forName(server.className, false, ServerDetector.class.getClassLoader());
                return server;
            } catch (ClassNotFoundException e) {
                // not this one
            }
        }
        return Server.UNKNOWN;
    }

    public enum Server {
        TOMCAT("Tomcat", "org.apache.catalina.startup.Bootstrap"),
        JETTY("Jetty", "org.eclipse.jetty.server.Server"),
        UNKNOWN("Unknown", "");

        private final String name;
        private final String className;

        Server(String name, String className) {
            this.name = name;
            this.className = className;
        }

        public String getName() {
            return name;
        }
    }
}
