/*
 * Runs one shared CPU sampler: once started, a timer dumps all threads every 100 ms into a
 * StackTraceSnapshotBuilder limited by the given type filter. About every 2 s, if a client is
 * connected to the CPU sampler namespace, it builds a CPUResultsSnapshot, records newly appeared
 * thread positions in CPUSamplerParamStore, moves each node's last child to the front, and pushes
 * the snapshot over the socket. LOCK guards the start/stop flags, the timer, the builder and each
 * tick, while REFRESH_LOCK guards the snapshot, which tree queries read. Start the sampler before
 * asking for children, since queries return empty lists while it is stopped.
 */
package com.fr.visualvm.webservice.core;

import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import org.netbeans.lib.profiler.filters.InstrumentationFilter;
import org.netbeans.lib.profiler.filters.JavaTypeFilter;
import org.netbeans.lib.profiler.results.cpu.CPUResultsSnapshot;
import org.netbeans.lib.profiler.results.cpu.PrestimeCPUCCTNode;
import org.netbeans.lib.profiler.results.cpu.StackTraceSnapshotBuilder;
import com.fr.visualvm.model.MethodCallNode;
import com.fr.visualvm.webservice.utils.MethodCallTreeHelper;
import com.fr.visualvm.websocket.VisualVMSocketIOManager;
import com.fr.visualvm.websocket.VisualVMSocketIONamespace;
import com.fr.visualvm.websocket.store.CPUSamplerParamStore;
import com.fr.visualvm.websocket.store.SessionIdStore;
import com.sun.tools.visualvm.application.Application;
import com.sun.tools.visualvm.sampler.cpu.ThreadInfoProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * CPU 抽样器
 */
public class CPUSampler {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CPUSampler cpuSampler;

    /**
     * Comma-separated package patterns that init passes with TYPE_EXCLUSIVE, so these packages
     * form the exclusion list by default.
     */
    public static final String DEFAULT_FILTER_VALUE = new StringBuilder()
            .append("java.**, javax.**,")
            .append(" sun.**, sunw.**, com.sun.**,")
            .append(" com.sun.tools.visualvm.**, com.fr.visualvm.**,")
            .append(" com.fr.third.org.openide.util.**").toString();

    private static final Lock LOCK = new ReentrantLock();

    private static final Application APPLICATION = Application.CURRENT_APPLICATION;

    /**
     * 每 2s 刷新一次数据
     */
    private static final int REFRESH_RATE = 2 * 1000;

    /**
     * 采样间隔 0.1s
     */
    private static final int SAMPLER_RATE = 100;

    /**
     * Held on every write and read of snapshot, including getRootNodeIds, which does not take
     * LOCK.
     */
    private static final Object REFRESH_LOCK = new Object();

    /**
     * True from a successful start until terminate, which makes repeated starts return true
     * without rebuilding anything.
     */
    private boolean sampleProcessing = false;

    private boolean sampleRunning;

    private Timer samplerTimer;

    private StackTraceSnapshotBuilder builder;

    private CPUResultsSnapshot snapshot;

    /**
     * Millisecond times derived from System.nanoTime; terminate resets both to 0.
     */
    private long lastLiveUpdate = 0;

    private long currentLiveUpdate = 0;

    private CPUSampler() {
    }

    public static CPUSampler getInstance() {
        if (cpuSampler == null) {
            synchronized (CPUSampler.class) {
                if (cpuSampler == null) {
                    // Runs once, before the single instance is created.
                    FakeInstaller.install();
                    cpuSampler = new CPUSampler();
                }
            }
        }
        return cpuSampler;
    }

    /**
     * 以默认过滤条件启动采样
     */
    public void init() {

        startCPUSampler(JavaTypeFilter.TYPE_EXCLUSIVE,
                DEFAULT_FILTER_VALUE);

    }

    /**
     * 开启 CPU 采样器
     *
     * @return 是否开启成功
     */
    public boolean startCPUSampler(int filterType, String filterValue) {

        LOCK.lock();
        try {
            // An already running sampler keeps its old filter, because the new filterType and
            // filterValue are ignored here.
            if (sampleProcessing) {
                return true;
            }

            samplerTimer = new Timer();
            final ThreadInfoProvider provider = new ThreadInfoProvider(APPLICATION);
            JavaTypeFilter javaTypeFilter = new JavaTypeFilter(filterValue, filterType);
            InstrumentationFilter filter = new InstrumentationFilter(javaTypeFilter);
            // A fresh builder on each start means samples from an earlier run are never mixed into
            // the new snapshots.
            builder = new StackTraceSnapshotBuilder(1, filter);
            TimerTask sampleTask = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the timer thread and takes the same LOCK, so a tick cannot
                    // overlap start, stop or a children query.
                    LOCK.lock();
                    try {
                        if (sampleRunning) {
                            return;
                        }
                        sampleRunning = true;

                        try {
                            // Every tick adds one sample of all threads, even when no client is
                            // listening.
                            builder.addStacktrace(provider.dumpAllThreads(), System.nanoTime());
                            currentLiveUpdate = System.nanoTime() / 1000000L;
                            // With ticks every 100 ms and REFRESH_RATE at 2000 ms, roughly one
                            // tick in twenty goes past this check and refreshes.
                            if (currentLiveUpdate - lastLiveUpdate < REFRESH_RATE) {
                                return;
                            }

                            // Advanced before the client check, so a tick with no clients still
                            // resets the 2 s window.
                            lastLiveUpdate = currentLiveUpdate;
                            // 当前没有客户端连接，不刷新也不推送
                            if (SessionIdStore.getInstance().hasNoClients(VisualVMSocketIONamespace.SAMPLER_CPU)) {
                                return;
                            }

                            synchronized (REFRESH_LOCK) {
                                doRefresh();
                            }
                            // Sends whatever snapshot currently holds; if doRefresh kept the
                            // previous one, that previous snapshot is resent.
                            VisualVMSocketIOManager.sendMessageToCpuSampler(snapshot);
                        } catch (Exception e) {
                            FineLoggerFactory.getLogger().error(e.getMessage(), e);
                        } finally {
                            sampleRunning = false;
                        }
                    } finally {
                        LOCK.unlock();
                    }
                }
            };

            sampleProcessing = true;
            //定时采样
            samplerTimer.scheduleAtFixedRate(sampleTask, 0, SAMPLER_RATE);
            return true;
        } finally {
            LOCK.unlock();
        }
    }


    /**
     * 停止 CPU 采样器
     *
     * @return 是否停止成功
     */
    public boolean stopCPUSampler() {

        LOCK.lock();
        try {
            terminate();

            return true;
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * Callers must hold LOCK; it does nothing when the sampler is not running.
     */
    private void terminate() {

        if (sampleProcessing) {
            samplerTimer.cancel();
            sampleProcessing = false;
            builder = null;
            samplerTimer = null;
            synchronized (REFRESH_LOCK) {
                snapshot = null;
            }
            lastLiveUpdate = 0;
            currentLiveUpdate = 0;
        }
    }


    /**
     * 判断 CPU 采样器是否仍在执行
     *
     * @return 有，CPU 采样器正在运行
     */
    public boolean isSampleProcessing() {
        LOCK.lock();
        try {
            return sampleProcessing;
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * Returns the indexes 0..n-1 of the thread nodes under the root, or an empty list before any
     * snapshot exists.
     */
    public List<Integer> getRootNodeIds() {
        List<Integer> result = new ArrayList<>();
        synchronized (REFRESH_LOCK) {
            if (snapshot != null) {
                PrestimeCPUCCTNode rootNode = snapshot.getRootNode(CPUResultsSnapshot.METHOD_LEVEL_VIEW, null, false);
                PrestimeCPUCCTNode[] threadNodes = (PrestimeCPUCCTNode[]) rootNode.getChildren();
                for (int i = 0; i < threadNodes.length; i++) {
                    result.add(i);
                }
            }
        }
        return result;
    }


    public List<MethodCallNode> getChildrenNodesById(String id) {
        LOCK.lock();
        try {
            // A stopped sampler answers with an empty list rather than a stale tree.
            if (!sampleProcessing) {
                return new ArrayList<>();
            }
            synchronized (REFRESH_LOCK) {
                return MethodCallTreeHelper.getChildren(this.snapshot, id);
            }
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * 根据采样数据生成新的快照并整理线程节点
     */
    private void doRefresh() {
        if (!sampleProcessing) {
            return;
        }
        // The previous snapshot is kept so that its thread list can be compared with the new one.
        CPUResultsSnapshot lastSnapshot = snapshot;
        try {
            snapshot = builder.createSnapshot(System.currentTimeMillis());
        } catch (CPUResultsSnapshot.NoDataAvailableException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return;
        }

        PrestimeCPUCCTNode root = snapshot.getRootNode(CPUResultsSnapshot.METHOD_LEVEL_VIEW, null, false);
        PrestimeCPUCCTNode[] threadNodes = (PrestimeCPUCCTNode[]) root.getChildren();
        // Thread bookkeeping only runs when the root now has more children than the stored thread
        // size.
        if (CPUSamplerParamStore.getInstance().getThreadSize() < root.getNChildren()) {
            // 有新的线程
            if (lastSnapshot != null) {
                PrestimeCPUCCTNode[] lastThreadNodes = (PrestimeCPUCCTNode[]) lastSnapshot.getRootNode(CPUResultsSnapshot.METHOD_LEVEL_VIEW, null, false).getChildren();
                repairThreadIncrease(lastThreadNodes, threadNodes);
            } else {
                // With no earlier snapshot, every index from the stored size up to the current
                // child count is recorded as appended (true).
                for (int i = CPUSamplerParamStore.getInstance().getThreadSize(); i < root.getNChildren(); i++) {
                    CPUSamplerParamStore.getInstance().threadIncrease(i, true);
                }
            }
        }

        for (PrestimeCPUCCTNode threadNode : threadNodes) {
            repairSelfTime(threadNode);
        }
    }


    /**
     * 用两次返回的数据对比，存储线程增加的问题
     * 总的数据出现了新增的线程
     *
     * @param lastThreadNodes 上次的数据
     * @param threadNodes     总共的数据
     */
    private void repairThreadIncrease(PrestimeCPUCCTNode[] lastThreadNodes, PrestimeCPUCCTNode[] threadNodes) {
        // Example: last [A,B,C], now [A,X,B,C], so addSizes is 1. At i=0, A matches. At i=1, B
        // differs from X, so threadIncrease(1,false) is called, count becomes 1 and the method
        // returns. For now [A,B,C,D] nothing differs, and the tail loop runs from 4-1+0=3, calling
        // threadIncrease(3,true).
        int addSizes = threadNodes.length - lastThreadNodes.length;
        int count = 0;
        for (int i = 0; i < lastThreadNodes.length; i++) {
            // 发现两次对应的 thread 名字不相等，定位到了增加 thread 的开始位置
            if (!ComparatorUtils.equals(lastThreadNodes[i].getNodeName(), threadNodes[i + count].getNodeName())) {
                CPUSamplerParamStore.getInstance().threadIncrease(i, false);
                count++;
                if (count == addSizes) {
                    return;
                }
            }
        }
        // 定位到了结尾了，都相等，说明是阶位增加的
        for (int i = threadNodes.length - addSizes + count; i < threadNodes.length; i++) {
            CPUSamplerParamStore.getInstance().threadIncrease(i, true);
        }
    }


    /**
     * 修复中出现的 timeSelf 错乱问题
     *
     * @param cpucctNode 树节点
     */
    private void repairSelfTime(final PrestimeCPUCCTNode cpucctNode) {

        // A leaf ends the recursion.
        if (cpucctNode.getNChildren() == 0) {
            return;
        }
        PrestimeCPUCCTNode[] children = (PrestimeCPUCCTNode[]) cpucctNode.getChildren();
        // Example: children [a,b,s] become [s,a,b]. The array from getChildren is shifted in
        // place.
        PrestimeCPUCCTNode selfTime = children[children.length - 1];
        if (children.length - 1 >= 0) {
            System.arraycopy(children, 0, children, 1, children.length - 1);
        }
        children[0] = selfTime;

        // The recursion applies the same rotation to every level of the subtree.
        for (PrestimeCPUCCTNode aChildren : children) {
            repairSelfTime(aChildren);
        }
    }
}
