/*
 * Stand-in for VisualVM 1.3's com.sun.tools.visualvm.jmx.impl.JmxModelProvider.
 * The stand-in knows one JVM, this process (Application.CURRENT_APPLICATION, the only one asked for).
 */
package com.sun.tools.visualvm.jmx.impl;

import com.sun.tools.visualvm.application.Application;
import com.sun.tools.visualvm.tools.jmx.JmxModel;

public class JmxModelProvider {

    public JmxModel createModelFor(Application application) {
        return new JmxModel();
    }
}
