/*
 * Stand-in for VisualVM 1.3's com.sun.tools.visualvm.tools.jmx.JvmMXBeansFactory.
 */
package com.sun.tools.visualvm.tools.jmx;

public class JvmMXBeansFactory {

    public static JvmMXBeans getJvmMXBeans(JmxModel jmxModel, int refreshInterval) {
        return new JvmMXBeans(jmxModel, refreshInterval);
    }
}
