/*
 * Stand-in for VisualVM 1.3's com.sun.tools.visualvm.application.views.threads.ThreadMXBeanDataManager:
 * each refresh samples every live thread through the ThreadMXBean, off the caller's thread, appends
 * (time, state) to the thread's NetBeans ThreadData and tells the data listeners.
 */
package com.sun.tools.visualvm.application.views.threads;

import org.netbeans.lib.profiler.global.CommonConstants;
import org.netbeans.lib.profiler.results.DataManager;
import org.netbeans.lib.profiler.results.threads.ThreadData;

import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadMXBeanDataManager extends DataManager {

    private static final ExecutorService REFRESHER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ThreadMXBeanDataManager refresh");
        thread.setDaemon(true);
        return thread;
    });

    private final ThreadMXBean threadMXBean;

    private final List<ThreadData> threadData = new ArrayList<ThreadData>();

    private final Map<Long, ThreadData> threadDataById = new HashMap<Long, ThreadData>();

    private long endTime;

    private int daemonThreadCount;

    public ThreadMXBeanDataManager(ThreadMXBean threadMXBean) {
        this.threadMXBean = threadMXBean;
    }

    public void refreshThreadsAsync() {
        REFRESHER.execute(new Runnable() {
            @Override
            public void run() {
                refreshThreads();
                fireDataChanged();
            }
        });
    }

    private synchronized void refreshThreads() {
        // depth 1: the top frame tells sleeping and parking from waiting
        ThreadInfo[] infos = threadMXBean.getThreadInfo(threadMXBean.getAllThreadIds(), 1);
        long time = System.currentTimeMillis();
        Set<Long> alive = new HashSet<Long>();
        for (ThreadInfo info : infos) {
            if (info == null) {
                continue;
            }
            ThreadData data = threadDataById.get(info.getThreadId());
            if (data == null) {
                data = new ThreadData(info.getThreadName(), Thread.class.getName());
                threadDataById.put(info.getThreadId(), data);
                threadData.add(data);
            }
            data.add(time, state(info));
            alive.add(info.getThreadId());
        }
        for (Map.Entry<Long, ThreadData> entry : threadDataById.entrySet()) {
            if (!alive.contains(entry.getKey()) && entry.getValue().getLastState() != CommonConstants.THREAD_STATUS_ZOMBIE) {
                entry.getValue().add(time, CommonConstants.THREAD_STATUS_ZOMBIE);
            }
        }
        daemonThreadCount = threadMXBean.getDaemonThreadCount();
        endTime = time;
    }

    private static byte state(ThreadInfo info) {
        StackTraceElement[] stack = info.getStackTrace();
        switch (info.getThreadState()) {
            case RUNNABLE:
                return CommonConstants.THREAD_STATUS_RUNNING;
            case BLOCKED:
                return CommonConstants.THREAD_STATUS_MONITOR;
            case WAITING:
            case TIMED_WAITING:
                if (stack.length > 0 && Thread.class.getName().equals(stack[0].getClassName())
                        && stack[0].getMethodName().startsWith("sleep")) {
                    return CommonConstants.THREAD_STATUS_SLEEPING;
                }
                if (stack.length > 0 && "park".equals(stack[0].getMethodName())) {
                    return CommonConstants.THREAD_STATUS_PARK;
                }
                return CommonConstants.THREAD_STATUS_WAIT;
            default:
                return CommonConstants.THREAD_STATUS_ZOMBIE;
        }
    }

    public synchronized long getEndTime() {
        return endTime;
    }

    public synchronized int getThreadCount() {
        return threadData.size();
    }

    public synchronized int getDaemonThreadCount() {
        return daemonThreadCount;
    }

    public synchronized ThreadData getThreadData(int index) {
        return threadData.get(index);
    }
}
