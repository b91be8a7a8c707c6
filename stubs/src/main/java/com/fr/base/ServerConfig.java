/*
 * Stand-in for FineReport's com.fr.base.ServerConfig: the server's settings; the charset is the system property
 * fine.server.charset (UTF-8 if unset).
 */
package com.fr.base;

public class ServerConfig {

    private static final ServerConfig INSTANCE = new ServerConfig();

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    public String getServerCharset() {
        return System.getProperty("fine.server.charset", "UTF-8");
    }
}
