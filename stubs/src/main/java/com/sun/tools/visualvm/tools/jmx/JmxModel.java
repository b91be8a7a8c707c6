/*
 * Stand-in for VisualVM 1.3's com.sun.tools.visualvm.tools.jmx.JmxModel: the JMX connection to an application;
 * for this JVM, its platform MBean server.
 */
package com.sun.tools.visualvm.tools.jmx;

import java.lang.management.ManagementFactory;
import javax.management.MBeanServerConnection;

public class JmxModel {

    public MBeanServerConnection getMBeanServerConnection() {
        return ManagementFactory.getPlatformMBeanServer();
    }
}
