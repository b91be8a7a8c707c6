/*
 * Keeps one process-wide sampler that pushes thread statistics of the current application to
 * socket clients subscribed to the threads namespace. init wires a chain: each flush of the
 * JvmMXBeans cache calls the cache listener, which has a ThreadMXBeanDataManager refresh
 * asynchronously. The manager then fires dataChanged, which builds a ThreadInfoWrapper snapshot
 * and sends it. init and stop both detach the two listeners and drop the beans and manager, so a
 * second init restarts the chain with fresh objects. One static lock orders init, stop and
 * isRunning against each other.
 */
package com.fr.visualvm.webservice.core;

import com.fr.log.FineLoggerFactory;
import org.netbeans.lib.profiler.global.CommonConstants;
import org.netbeans.lib.profiler.results.DataManagerListener;
import org.netbeans.lib.profiler.results.threads.ThreadData;
import com.fr.visualvm.model.ThreadInfo;
import com.fr.visualvm.model.ThreadInfoWrapper;
import com.fr.visualvm.websocket.VisualVMSocketIOManager;
import com.fr.visualvm.websocket.VisualVMSocketIONamespace;
import com.fr.visualvm.websocket.store.SessionIdStore;
import com.sun.tools.visualvm.application.Application;
import com.sun.tools.visualvm.application.views.threads.ThreadMXBeanDataManager;
import com.sun.tools.visualvm.core.options.GlobalPreferences;
import com.sun.tools.visualvm.tools.jmx.JmxModel;
import com.sun.tools.visualvm.tools.jmx.JmxModelFactory;
import com.sun.tools.visualvm.tools.jmx.JvmMXBeans;
import com.sun.tools.visualvm.tools.jmx.JvmMXBeansFactory;
import com.sun.tools.visualvm.tools.jmx.MBeanCacheListener;

import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ThreadsMonitor {
    /**
     * Volatile so that the double-checked read in getInstance sees a fully constructed instance.
     */
    private volatile static ThreadsMonitor threadsMonitor;
    /**
     * Static lock guarding isRunning and the beans, manager and listener fields across init, stop
     * and isRunning.
     */
    private static final Lock LOCK = new ReentrantLock();
    private ThreadMXBeanDataManager dataManager;
    private JvmMXBeans mxBeans;
    private MBeanCacheListener mBeanCacheListener;
    private DataManagerListener dataManagerListener;
    /**
     * Set true only at the end of an init that got through every step, so teardown runs only when
     * that init filled all four fields.
     */
    private boolean isRunning = false;

    private ThreadsMonitor() {
    }

    public static ThreadsMonitor getInstance() {
        if (threadsMonitor == null) {
            synchronized (ThreadsMonitor.class) {
                if (threadsMonitor == null) {
                    // Runs once, inside the class-level monitor, before the single instance is
                    // created.
                    FakeInstaller.install();
                    threadsMonitor = new ThreadsMonitor();
                }
            }
        }
        return threadsMonitor;
    }

    public boolean init() {
        LOCK.lock();
        try {
            // A re-init acts as a restart: the old listeners are detached first, so the previous
            // beans and manager stop feeding pushes before new ones are wired.
            if (isRunning) {
                mxBeans.removeMBeanCacheListener(mBeanCacheListener);
                mxBeans = null;
                mBeanCacheListener = null;

                dataManager.removeDataListener(dataManagerListener);
                isRunning = false;
                dataManager = null;
            }
            //获得mxBeans
            JmxModel model = JmxModelFactory.getJmxModelFor(Application.CURRENT_APPLICATION);
            // 使用global setting中设置的刷新频率
            mxBeans = JvmMXBeansFactory.getJvmMXBeans(model, GlobalPreferences.sharedInstance().getThreadsPoll() * 1000);

            // The global poll setting is multiplied by 1000 above, e.g. 3 becomes 3000, and the
            // manager reads thread data through this bean.
            ThreadMXBean threadMXBean = mxBeans.getThreadMXBean();
            dataManager = new ThreadMXBeanDataManager(threadMXBean);

            //注册一个数据监听器，数据变化时通过socket推送线程信息
            dataManagerListener = new DataManagerListener() {

                @Override
                public void dataChanged() {
                    // Skips building the snapshot when no session is subscribed, so an idle
                    // monitor costs only the refresh itself.
                    if (SessionIdStore.getInstance().hasNoClients(VisualVMSocketIONamespace.THREADS)) {
                        return;
                    }
                    VisualVMSocketIOManager.sendMessageToThreads(getThreadData());
                }

                @Override
                public void dataReset() {
                }
            };
            // The data listener is attached before the cache listener, so the first flush already
            // has a receiver for dataChanged.
            dataManager.addDataListener(dataManagerListener);
            //按刷新频率获取线程数据，然后将其推送至数据监听器
            //mBeanCacheListener会将dataManagerListener中的dataChanged事件给传播出去
            mBeanCacheListener = new MBeanCacheListener() {

                @Override
                public void flushed() {
                    //异步刷新dataManager中的线程数据
                    dataManager.refreshThreadsAsync();
                }
            };
            mxBeans.addMBeanCacheListener(mBeanCacheListener);
            // Set last, so an exception anywhere above leaves isRunning false, is logged, and
            // makes init return false.
            isRunning = true;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        } finally {
            LOCK.unlock();
        }
        return true;
    }

    /**
     * 终止计时器向订阅了线程信息的sessionid推数据，并释放相关系统资源
     *
     * @return 是否关闭成功
     */
    public boolean stop() {
        LOCK.lock();
        try {
            // Calling stop when not running does nothing and still returns true.
            if (isRunning) {
                mxBeans.removeMBeanCacheListener(mBeanCacheListener);
                mxBeans = null;
                mBeanCacheListener = null;
                dataManager.removeDataListener(dataManagerListener);
                dataManager = null;
                isRunning = false;
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        } finally {
            LOCK.unlock();
        }
        return true;
    }

    /**
     * Reads under the same lock that init and stop write under, so a start or teardown in progress
     * is never seen half done.
     */
    public boolean isRunning() {
        LOCK.lock();
        try {
            return isRunning;
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * 获得线程信息
     *
     * @return 线程信息
     */
    private ThreadInfoWrapper getThreadData() {
        //使用数据的结束时间作为时间戳，确保线程数据和时间保持同步
        long lastTimestamp = dataManager.getEndTime();
        // Every per-thread duration below is measured up to the manager's end time, so all threads
        // in one push share the same reference instant.
        ThreadInfoWrapper threadInfoWrapper = new ThreadInfoWrapper();
        List<ThreadInfo> threadInfos = new ArrayList<ThreadInfo>();
        // getThreadCount is read on each pass and once more for the wrapper's thread count.
        for (int i = 0; i < dataManager.getThreadCount(); i++) {
            ThreadInfo threadInfo = new ThreadInfo();
            ThreadData threadData = dataManager.getThreadData(i);
            threadInfo.setBlockedTime(threadData.getMonitorTime(lastTimestamp));
            threadInfo.setParkingTime(threadData.getParkTime(lastTimestamp));
            threadInfo.setRunningTime(threadData.getRunningTime(lastTimestamp));
            threadInfo.setSleepingTime(threadData.getSleepingTime(lastTimestamp));
            threadInfo.setTotalTime(threadData.getTotalTime(lastTimestamp));
            threadInfo.setThreadName(threadData.getName());
            threadInfo.setThreadState(state(threadData.getLastState()));
            threadInfos.add(threadInfo);
        }
        threadInfoWrapper.setDaemonThreadCount(dataManager.getDaemonThreadCount());
        threadInfoWrapper.setThreadCount(dataManager.getThreadCount());
        threadInfoWrapper.setThreadData(threadInfos);
        return threadInfoWrapper;
    }

    /**
     * Maps the profiler's byte status to the lowercase labels sent to clients; the monitor status
     * is reported as blocked, and both the unknown code and any unmatched code yield unknown.
     */
    private String state(byte state) {
        switch (state) {
            case CommonConstants.THREAD_STATUS_UNKNOWN:
                return "unknown";
            case CommonConstants.THREAD_STATUS_ZOMBIE:
                return "zombie";
            case CommonConstants.THREAD_STATUS_RUNNING:
                return "running";
            case CommonConstants.THREAD_STATUS_SLEEPING:
                return "sleeping";
            case CommonConstants.THREAD_STATUS_MONITOR:
                return "blocked";
            case CommonConstants.THREAD_STATUS_WAIT:
                return "waiting";
            case CommonConstants.THREAD_STATUS_PARK:
                return "parking";
            default:
                return "unknown";
        }
    }
}
