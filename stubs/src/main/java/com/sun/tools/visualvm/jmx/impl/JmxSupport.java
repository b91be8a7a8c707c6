/*
 * Stand-in for VisualVM 1.3's com.sun.tools.visualvm.jmx.impl.JmxSupport: the MXBeans of a JmxModel.
 */
package com.sun.tools.visualvm.jmx.impl;

import com.sun.tools.visualvm.tools.jmx.JmxModel;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

public class JmxSupport {

    private final JmxModel jmxModel;

    public JmxSupport(JmxModel jmxModel) {
        this.jmxModel = jmxModel;
    }

    public ThreadMXBean getThreadBean() {
        try {
            return ManagementFactory.getPlatformMXBean(jmxModel.getMBeanServerConnection(), ThreadMXBean.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
