/*
 * Stand-in for VisualVM 1.3's com.sun.tools.visualvm.tools.jmx.MBeanCacheListener.
 */
package com.sun.tools.visualvm.tools.jmx;

public interface MBeanCacheListener {

    void flushed();
}
