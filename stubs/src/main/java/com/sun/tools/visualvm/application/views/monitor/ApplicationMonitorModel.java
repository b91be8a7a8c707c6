/*
 * Stand-in for VisualVM 1.3's com.sun.tools.visualvm.application.views.monitor.ApplicationMonitorModel:
 * polls this JVM's management beans (and its jvmstat counters for the shared classes) every second
 * and tells its listeners after each poll. Metaspace stands for the PermGen of old JVMs.
 */
package com.sun.tools.visualvm.application.views.monitor;

import com.sun.management.OperatingSystemMXBean;
import com.sun.tools.visualvm.application.Application;
import sun.jvmstat.monitor.MonitoredHost;
import sun.jvmstat.monitor.MonitoredVm;
import sun.jvmstat.monitor.VmIdentifier;

import java.lang.management.ClassLoadingMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadMXBean;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ApplicationMonitorModel {

    private static final int POLL_INTERVAL = 1000;

    private final Application application;

    private final boolean live;

    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

    private MonitoredVm monitoredVm;

    private Timer timer;

    private long heapUsed, heapCapacity, maxHeap, permgenUsed, permgenCapacity, permgenMax;

    private long upTime = -1, prevUpTime = -1, processCpuTime = -1, prevProcessCpuTime = -1;

    private int processorsCount;

    private long totalThreads, deamonThreads, peakThreads, startedThreads;

    private long totalLoaded, totalUnloaded, sharedLoaded, sharedUnloaded;

    private ApplicationMonitorModel(Application application, boolean live) {
        this.application = application;
        this.live = live;
    }

    public static ApplicationMonitorModel create(Application application, boolean live) {
        return new ApplicationMonitorModel(application, live);
    }

    public synchronized void initialize() {
        try {
            monitoredVm = MonitoredHost.getMonitoredHost("localhost")
                    .getMonitoredVm(new VmIdentifier(String.valueOf(application.getPid())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        poll();
        if (live) {
            timer = new Timer("ApplicationMonitorModel", true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    poll();
                    ChangeEvent event = new ChangeEvent(ApplicationMonitorModel.this);
                    for (ChangeListener listener : listeners) {
                        listener.stateChanged(event);
                    }
                }
            }, POLL_INTERVAL, POLL_INTERVAL);
        }
    }

    public synchronized void cleanup() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        listeners.clear();
        monitoredVm.detach();
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    private synchronized void poll() {
        // Unlike VisualVM, which reads these figures from the monitored application, this stub
        // takes every figure except the two shared-class counters from the JVM running this code,
        // and it uses the Application's pid only to attach jvmstat.
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        heapUsed = heap.getUsed();
        heapCapacity = heap.getCommitted();
        maxHeap = heap.getMax();
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            if ("Metaspace".equals(pool.getName())) {
                MemoryUsage metaspace = pool.getUsage();
                permgenUsed = metaspace.getUsed();
                permgenCapacity = metaspace.getCommitted();
                permgenMax = metaspace.getMax();
            }
        }
        prevUpTime = upTime;
        upTime = ManagementFactory.getRuntimeMXBean().getUptime();
        OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        prevProcessCpuTime = processCpuTime;
        processCpuTime = os.getProcessCpuTime();
        processorsCount = os.getAvailableProcessors();
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        totalThreads = threads.getThreadCount();
        deamonThreads = threads.getDaemonThreadCount();
        peakThreads = threads.getPeakThreadCount();
        startedThreads = threads.getTotalStartedThreadCount();
        ClassLoadingMXBean classes = ManagementFactory.getClassLoadingMXBean();
        totalLoaded = classes.getTotalLoadedClassCount();
        totalUnloaded = classes.getUnloadedClassCount();
        sharedLoaded = counter("java.cls.sharedLoadedClasses");
        sharedUnloaded = counter("java.cls.sharedUnloadedClasses");
    }

    private long counter(String name) {
        try {
            return ((Number) monitoredVm.findByName(name).getValue()).longValue();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized long getHeapUsed() {
        return heapUsed;
    }

    public synchronized long getHeapCapacity() {
        return heapCapacity;
    }

    public synchronized long getMaxHeap() {
        return maxHeap;
    }

    public synchronized long getPermgenUsed() {
        return permgenUsed;
    }

    public synchronized long getPermgenCapacity() {
        return permgenCapacity;
    }

    public synchronized long getPermgenMax() {
        return permgenMax;
    }

    public synchronized long getUpTime() {
        return upTime;
    }

    public synchronized long getPrevUpTime() {
        return prevUpTime;
    }

    public synchronized long getProcessCpuTime() {
        return processCpuTime;
    }

    public synchronized long getPrevProcessCpuTime() {
        return prevProcessCpuTime;
    }

    public synchronized int getProcessorsCount() {
        return processorsCount;
    }

    public synchronized long getTotalThreads() {
        return totalThreads;
    }

    public synchronized long getDeamonThreads() {
        return deamonThreads;
    }

    public synchronized long getPeakThreads() {
        return peakThreads;
    }

    public synchronized long getStartedThreads() {
        return startedThreads;
    }

    public synchronized long getTotalLoaded() {
        return totalLoaded;
    }

    public synchronized long getTotalUnloaded() {
        return totalUnloaded;
    }

    public synchronized long getSharedLoaded() {
        return sharedLoaded;
    }

    public synchronized long getSharedUnloaded() {
        return sharedUnloaded;
    }
}
