/*
 * Stand-in for VisualVM 1.3's com.sun.tools.visualvm.host.Host: the machine an application runs on.
 */
package com.sun.tools.visualvm.host;

public class Host {

    public static final Host LOCALHOST = new Host("localhost");

    private final String hostName;

    public Host(String hostName) {
        this.hostName = hostName;
    }

    public String getHostName() {
        return hostName;
    }
}
