/*
 * Stand-in for VisualVM 1.3's com.sun.tools.visualvm.application.Application: a Java process;
 * CURRENT_APPLICATION is this one.
 */
package com.sun.tools.visualvm.application;

import com.sun.tools.visualvm.host.Host;

public class Application {

    public static final Application CURRENT_APPLICATION =
            new Application(Host.LOCALHOST, (int) ProcessHandle.current().pid());

    private final Host host;

    private final int pid;

    protected Application(Host host, int pid) {
        this.host = host;
        this.pid = pid;
    }

    public Host getHost() {
        return host;
    }

    public int getPid() {
        return pid;
    }
}
