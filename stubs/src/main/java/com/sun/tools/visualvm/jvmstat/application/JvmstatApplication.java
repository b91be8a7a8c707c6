/*
 * Stand-in for VisualVM 1.3's com.sun.tools.visualvm.jvmstat.application.JvmstatApplication:
 * a local Java process found through jvmstat.
 */
package com.sun.tools.visualvm.jvmstat.application;

import com.sun.tools.visualvm.application.Application;
import com.sun.tools.visualvm.host.Host;
import sun.jvmstat.monitor.HostIdentifier;

public class JvmstatApplication extends Application {

    public JvmstatApplication(Host host, HostIdentifier hostId, String id, int pid) {
        super(host, pid);
    }
}
