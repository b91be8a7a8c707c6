/*
 * Stand-in for VisualVM 1.3's com.sun.tools.visualvm.threaddump.ThreadDumpSupport: takes an application's
 * thread dump into a file (there is no view to open here).
 */
package com.sun.tools.visualvm.threaddump;

import com.sun.tools.visualvm.application.Application;
import com.sun.tools.visualvm.application.jvm.JvmFactory;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadDumpSupport {

    private static final ThreadDumpSupport INSTANCE = new ThreadDumpSupport();

    public static ThreadDumpSupport getInstance() {
        return INSTANCE;
    }

    /**
     * openView is ignored here; VisualVM opens the dump's view.
     */
    public void takeThreadDump(Application application, boolean openView) {
        try {
            JvmFactory.getJVMFor(application).takeThreadDump();
        } catch (IOException e) {
            Logger.getLogger(ThreadDumpSupport.class.getName()).log(Level.WARNING, "thread dump not taken", e);
        }
    }
}
