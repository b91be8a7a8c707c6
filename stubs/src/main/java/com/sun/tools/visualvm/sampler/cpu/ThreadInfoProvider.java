/*
 * Stand-in for VisualVM 1.3's com.sun.tools.visualvm.sampler.cpu.ThreadInfoProvider: the stacks of an
 * application's threads for the CPU sampler, through its ThreadMXBean.
 */
package com.sun.tools.visualvm.sampler.cpu;

import com.sun.tools.visualvm.application.Application;
import com.sun.tools.visualvm.jmx.impl.JmxSupport;
import com.sun.tools.visualvm.tools.jmx.JmxModelFactory;

import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

public class ThreadInfoProvider {

    private final ThreadMXBean threadMXBean;

    public ThreadInfoProvider(Application application) {
        threadMXBean = new JmxSupport(JmxModelFactory.getJmxModelFor(application)).getThreadBean();
    }

    public ThreadInfo[] dumpAllThreads() {
        return threadMXBean.dumpAllThreads(false, false);
    }
}
