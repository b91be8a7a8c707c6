/*
 * Stand-in for VisualVM 1.3's com.sun.tools.visualvm.tools.jmx.JvmMXBeans: the MXBeans of a JmxModel.
 * Their cache is "flushed" every refresh interval: while a listener is registered, a timer calls
 * every MBeanCacheListener.flushed() at that interval.
 */
package com.sun.tools.visualvm.tools.jmx;

import com.sun.tools.visualvm.jmx.impl.JmxSupport;

import java.lang.management.ThreadMXBean;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class JvmMXBeans {

    private final JmxModel jmxModel;

    private final int refreshInterval;

    private final List<MBeanCacheListener> listeners = new CopyOnWriteArrayList<MBeanCacheListener>();

    private Timer timer;

    JvmMXBeans(JmxModel jmxModel, int refreshInterval) {
        this.jmxModel = jmxModel;
        this.refreshInterval = refreshInterval;
    }

    public ThreadMXBean getThreadMXBean() {
        return new JmxSupport(jmxModel).getThreadBean();
    }

    public synchronized void addMBeanCacheListener(MBeanCacheListener listener) {
        listeners.add(listener);
        if (timer == null) {
            timer = new Timer("JvmMXBeans cache", true);
            // Listeners are only told of a flush; nothing is cached here, unlike VisualVM, which
            // empties its cache of MBean values at each flush.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    for (MBeanCacheListener cacheListener : listeners) {
                        cacheListener.flushed();
                    }
                }
            }, refreshInterval, refreshInterval);
        }
    }

    public synchronized void removeMBeanCacheListener(MBeanCacheListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
