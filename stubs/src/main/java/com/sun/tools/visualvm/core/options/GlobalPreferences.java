/*
 * Stand-in for VisualVM 1.3's com.sun.tools.visualvm.core.options.GlobalPreferences: the settings;
 * the threads poll interval in seconds is the system property visualvm.threads.poll (default 1).
 */
package com.sun.tools.visualvm.core.options;

public class GlobalPreferences {

    private static final GlobalPreferences INSTANCE = new GlobalPreferences();

    public static GlobalPreferences sharedInstance() {
        return INSTANCE;
    }

    public int getThreadsPoll() {
        return Integer.getInteger("visualvm.threads.poll", 1);
    }
}
