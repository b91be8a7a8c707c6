package com.fr.visualvm.webservice;

import com.fr.visualvm.model.ClassInfo;
import com.fr.visualvm.model.HeapDumpPageResult;
import com.fr.visualvm.model.HeapDumpSummary;
import com.fr.visualvm.model.JvmInfo;
import com.fr.visualvm.model.JvmMemoryInfo;
import com.fr.visualvm.model.MemorySamplerParam;
import com.fr.visualvm.model.MethodCallNode;
import com.fr.visualvm.model.MonitoredValues;
import com.fr.visualvm.model.ThreadDumpBasic;
import com.fr.visualvm.model.ThreadDumpInfo;
import com.fr.visualvm.model.ThreadGCRoot;
import com.fr.visualvm.webservice.core.CPUSampler;
import com.fr.visualvm.webservice.core.HeapDump;
import com.fr.visualvm.webservice.core.HeapDumpPoolManager;
import com.fr.visualvm.webservice.core.JvmMemoryAnalyzer;
import com.fr.visualvm.webservice.core.MemorySampler;
import com.fr.visualvm.webservice.core.Monitor;
import com.fr.visualvm.webservice.core.OverView;
import com.fr.visualvm.webservice.core.ThreadDump;
import com.fr.visualvm.webservice.core.ThreadsMonitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VisualVMService {

    /**
     * 实时监控 start
     */


    /**
     * 获取 Monitor 监控的数值
     */
    public MonitoredValues getMonitoredValues() {

        return Monitor.getInstance().getMonitoredValues();
    }

    /**
     * 开始 Monitor 监控
     *
     * @return true:开启 Monitor 监控成功
     */
    public boolean startBasicMonitor() {

        return Monitor.getInstance().init();
    }

    /**
     * 结束 Monitor 监控
     *
     * @return true:结束 Monitor 监控成功
     */
    public boolean stopBasicMonitor() {

        return Monitor.getInstance().stop();
    }

    /**
     * 查询 Monitor 监控是否仍在执行
     *
     * @return true:正在进行 Monitor 监控
     */
    public boolean isBasicMonitoring() {

        return Monitor.getInstance().isRunning();
    }

    /**
     * 获取 Java 虚拟机信息
     *
     * @return Java 虚拟机信息 JvmInfo
     */
    public JvmInfo getJdkInfo() {

        return OverView.getInstance().getJvmInfo();
    }

    /**
     * 结束 ThreadsMonitor 监控
     *
     * @return true:结束 ThreadsMonitor 监控成功
     */
    public boolean stopThreadsMonitor() {

        return ThreadsMonitor.getInstance().stop();
    }

    /**
     * 开始 ThreadsMonitor 监控
     *
     * @return true:开始 ThreadsMonitor 监控成功
     */
    public boolean startThreadsMonitor() {

        return ThreadsMonitor.getInstance().init();
    }

    /**
     * 查询 ThreadsMonitor 监控是否仍在执行
     *
     * @return true:正在进行 ThreadsMonitor 监控
     */
    public boolean isThreadsMonitorRunning() {

        return ThreadsMonitor.getInstance().isRunning();
    }

    /**
     * 开始 CPU 采样器 start
     *
     * @param filterType  采样的过滤类型
     * @param filterValue 采样的过滤内容
     * @return true:开始 CPU 采样器成功
     */
    public boolean startCPUSampler(int filterType, String filterValue) {

        return CPUSampler.getInstance().startCPUSampler(filterType, filterValue);
    }

    /**
     * 结束 CPU 采样器
     *
     * @return true : 结束 CPU 采样器
     */
    public boolean stopCPUSampler() {

        return CPUSampler.getInstance().stopCPUSampler();
    }

    /**
     * 获取方法调用树中当前节点展开子节点下的内容
     *
     * @param id 当前展开的子节点 id
     * @return 子节点下的方法调用树
     */
    public List<MethodCallNode> getMethodCallChildrenNodes(String id) {
        return CPUSampler.getInstance().getChildrenNodesById(id);
    }

    /**
     * 判断 CPU 采样器 是否正在进行采样
     *
     * @return true : CPU 采样器正在进行采样
     */
    public boolean isCpuSampleProcessing() {
        return CPUSampler.getInstance().isSampleProcessing();
    }

    /**
     * 开启内存采样器
     *
     * @return true : 开启内存采样器成功
     */
    public boolean startMemorySampler() {

        return MemorySampler.getInstance().init();
    }

    /**
     * 停止内存采样器
     *
     * @return true : 停止内存采样器成功
     */
    public boolean stopMemorySampler() {

        return MemorySampler.getInstance().stopMemorySampler();
    }

    /**
     * 查询内存采样器是否仍在执行
     *
     * @return true ：有，内存采样器正在运行
     */
    public boolean isMemorySamplerRunning() {

        return MemorySampler.getInstance().isRunning();
    }

    /**
     * 开始 根据筛选条件获取想要的内存数据信息
     *
     * @param param 筛选条件
     * @return 筛选出来的内存数据信息
     */
    public List<ClassInfo> getClassInfosByParam(MemorySamplerParam param) {

        return MemorySampler.getInstance().getClassInfosByParam(param);
    }

    /**
     * 内存采样器 end
     */


    /**
     * 获取内存数据信息
     *
     * @return 内存数据信息
     * @param queueMemoryLimit 扫描队列限制所占单元格总数
     * @param clearTime 清除扫描数据的定时间隔时间
     * @param memoryUsageLimit 内存使用达到此比例时，开始释放内存
     */
    public JvmMemoryInfo getJvmMemoryInfo(double queueMemoryLimit, double clearTime, double memoryUsageLimit) {
        final JvmMemoryAnalyzer analyzer = new JvmMemoryAnalyzer();
        analyzer.start(queueMemoryLimit, clearTime, memoryUsageLimit);

        return analyzer.getJvmMemoryInfo();
    }

    /**
     * 离线内存快照操作 -- start
     */

    /**
     * 创建内存快照
     * @param sessionId 会话 id
     * @return 是否创建成功
     */
    public boolean startHeapDump(String sessionId) {

        HeapDump heapDump = HeapDumpPoolManager.getInstance(sessionId);
        return heapDump != null;
    }

    /**
     * 获取快照文件
     * @param sessionId 会话 id
     * @return 创建好的快照文件字节比
     * @throws IOException 可能抛出异常
     */
    public byte[] getHeapDumpFile(String sessionId) throws IOException {

        return HeapDumpPoolManager.getInstance(sessionId).getDumpFileBytes();
    }

    /**
     * 获取概述
     * @param sessionId 会话 id
     * @return 快照概述
     */
    public HeapDumpSummary getHeapDumpSummary(String sessionId) {

        HeapDump heapDump = HeapDumpPoolManager.getInstance(sessionId);
        if (heapDump != null) {
            return heapDump.getSummary();
        } else {
            return new HeapDumpSummary();
        }
    }

    /**
     * 分页获取 class 列表
     * @param sessionId  会话 id
     * @param pageNo 第几页
     * @param pageSize 每一页的个数
     * @return class 列表
     */
    public HeapDumpPageResult getHeapDumpClasses(String sessionId, int pageNo, int pageSize) {

        HeapDump heapDump = HeapDumpPoolManager.getInstance(sessionId);
        if (heapDump != null) {
            return heapDump.getHeapDumpClasses(pageNo, pageSize);
        } else {
            return new HeapDumpPageResult();
        }
    }

    /**
     * 获取 gcRoots
     * @param sessionId 会话 id
     * @return gcRoots 列表
     */
    public List<ThreadGCRoot> getGCRoots(String sessionId) {

        HeapDump heapDump = HeapDumpPoolManager.getInstance(sessionId);
        if (heapDump != null) {
            return heapDump.getGCRoots();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * 根据分页根据参数，获取所有 instance 列表
     * @param sessionId 会话 id
     * @param pageNo 第几页
     * @param pageSize 每一页的个数
     * @return instance 列表
     */
    public HeapDumpPageResult getHeapDumpInstances(String sessionId, int pageNo, int pageSize) {

        HeapDump heapDump = HeapDumpPoolManager.getInstance(sessionId);
        if (heapDump != null) {
            return heapDump.getHeapDumpInstances(pageNo, pageSize);
        } else {
            return new HeapDumpPageResult();
        }
    }


    /**
     * 根据指定classid 获取所有 IClassVO 列表，分页
     * @param sessionId 会话 id
     * @param classId 指定 classId
     * @param pageNo 第几页
     * @param pageSize 每一页的个数
     * @return 所有 IClassVO 列表
     */
    public HeapDumpPageResult getHeapDumpInstancesByClass(String sessionId, long classId, int pageNo, int pageSize) {

        HeapDump heapDump = HeapDumpPoolManager.getInstance(sessionId);
        if (heapDump != null) {
            return heapDump.getHeapDumpInstancesByClass(classId, pageNo, pageSize);
        } else {
            return new HeapDumpPageResult();
        }
    }

    /**
     * 获取某个实例下的 field 列表（仅包含两层<即当前 field + 第一层的子 field>,分页）
     * @param sessionId 会话 id
     * @param instanceId 指定实例 id
     * @param pageNo 第几页
     * @param pageSize 每一页的个数
     * @return field 列表
     */
    public HeapDumpPageResult getFieldsByInstanceId(String sessionId, long instanceId, int pageNo, int pageSize) {

        HeapDump heapDump = HeapDumpPoolManager.getInstance(sessionId);
        if (heapDump != null) {
            return heapDump.getFieldsByInstanceId(instanceId, pageNo, pageSize);
        } else {
            return new HeapDumpPageResult();
        }
    }

    /**
     * 获取某个实例的 引用 列表
     * @param sessionId 会话 id
     * @param instanceId 指定实例 id
     * @param pageNo 第几页
     * @param pageSize 每一页的个数
     * @return 引用 列表
     */
    public HeapDumpPageResult getReferencesByInstanceId(String sessionId, long instanceId, int pageNo, int pageSize) {
        HeapDump heapDump = HeapDumpPoolManager.getInstance(sessionId);
        if (heapDump != null) {
            return heapDump.getReferencesByInstanceId(instanceId, pageNo, pageSize);
        } else {
            return new HeapDumpPageResult();
        }
    }


    /**
     * 释放内存快照
     * @param sessionId 会话 id
     * @return 释放是否成功
     */
    public boolean removeHeapDump(String sessionId) {

        return HeapDumpPoolManager.remove(sessionId);
    }

    /**
     * 离线内存快照操作 -- end
     */


    /**
     * 获取线程转汇信息(简要，仅获取线程名称与状态)
     *
     * @return 线程转储信息
     */
    public ThreadDumpBasic getThreadDump() {

        return ThreadDump.getThreadDump();
    }

    /**
     * 获取线程转汇信息
     *
     * @return 线程转储信息
     */
    public ThreadDumpInfo getThreadDumpInfo() {

        ThreadDump.init();
        return ThreadDump.getThreadDumpInfo();
    }

}
