/*
 * Stand-in for VisualVM 1.3's com.sun.tools.visualvm.tools.jmx.JmxModelFactory.
 */
package com.sun.tools.visualvm.tools.jmx;

import com.sun.tools.visualvm.application.Application;
import com.sun.tools.visualvm.jmx.impl.JmxModelProvider;

public class JmxModelFactory {

    public static JmxModel getJmxModelFor(Application application) {
        // The application is ignored and each call gives a new model of this JVM, unlike VisualVM,
        // which gives that application's own model.
        return new JmxModelProvider().createModelFor(application);
    }
}
