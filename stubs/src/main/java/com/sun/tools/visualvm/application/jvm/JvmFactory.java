/*
 * Stand-in for VisualVM 1.3's com.sun.tools.visualvm.application.jvm.JvmFactory.
 * The stand-in knows one JVM, this process (Application.CURRENT_APPLICATION, the only one asked for).
 */
package com.sun.tools.visualvm.application.jvm;

import com.sun.tools.visualvm.application.Application;

public class JvmFactory {

    private static Jvm jvm;

    public static synchronized Jvm getJVMFor(Application application) {
        // After the first call the application argument is ignored; VisualVM's JvmFactory gives
        // each application its own Jvm.
        if (jvm == null) {
            jvm = new Jvm(application.getPid());
        }
        return jvm;
    }
}
