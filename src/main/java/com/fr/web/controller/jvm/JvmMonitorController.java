/*
 * Exposes JVM monitoring over HTTP under /system. Handlers pass each call to a shared
 * VisualVMService and return the service's answer as the response body, wrapping the results of
 * start, stop, state and dump-control calls in Result.create while data views are returned
 * directly. The start, stop and state endpoints toggle the basic, thread, CPU-sampler and
 * memory-sampler monitors held by that service, so a client starts a monitor before reading its
 * values or sampled nodes. Heap-dump endpoints are keyed by the HTTP session id: one request
 * creates the dump, later requests page through its summary, classes, instances, fields,
 * references and GC roots, and close removes it.
 */
package com.fr.web.controller.jvm;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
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
import com.fr.visualvm.webservice.Result;
import com.fr.visualvm.webservice.VisualVMService;
import com.fr.visualvm.webservice.core.HeapDumpPoolManager;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

@Controller
@ResponseBody
@RequestMapping("/system")
public class JvmMonitorController {
    /**
     * Created once per controller instance; since Spring controllers are singletons by default,
     * all requests share this service and whatever monitor or sampler state it keeps.
     */
    private VisualVMService service = new VisualVMService();

    /**
     * Paths without a leading slash still combine with the class-level /system, so this resolves
     * to /system/jvm/monitor/start.
     */
    @RequestMapping("jvm/monitor/start")
    public Result startBasicMonitor() {
        return Result.create(service.startBasicMonitor());
    }

    @RequestMapping("jvm/monitor/stop")
    public Result stopBasicMonitor() {
        return Result.create(service.stopBasicMonitor());
    }

    @RequestMapping("jvm/monitor/state")
    public Result isBasicMonitorRunning() {
        return Result.create(service.isBasicMonitoring());
    }

    /**
     * Returned as is rather than wrapped in Result, so the body is the serialized MonitoredValues
     * object itself.
     */
    @RequestMapping("/jvm/monitor/values")
    public MonitoredValues getMonitoredValues() {
        return service.getMonitoredValues();
    }

    @RequestMapping("jvm/threads/stop")
    public Result stopThreadsMonitor() {
        return Result.create(service.stopThreadsMonitor());
    }

    @RequestMapping("jvm/threads/start")
    public Result startThreadsMonitor() {
        return Result.create(service.startThreadsMonitor());
    }

    @RequestMapping("jvm/threads/state")
    public Result isThreadsMonitorRunning() {
        return Result.create(service.isThreadsMonitorRunning());
    }

    @RequestMapping("/jvm/overview")
    public JvmInfo getJdkInfo() {
        return service.getJdkInfo();
    }

    /**
     * All three thresholds are required query parameters; a missing or non-numeric value makes
     * Spring reject the request with a 400 before the service is called.
     */
    @RequestMapping("/jvm/metrics/memory")
    public JvmMemoryInfo getJvmMemoryInfo(@RequestParam("queueMemoryLimit") double queueMemoryLimit,
                                          @RequestParam("clearTime") double clearTime,
                                          @RequestParam("memoryUsageLimit") double memoryUsageLimit) {
        return service.getJvmMemoryInfo(queueMemoryLimit, clearTime, memoryUsageLimit);
    }

    /**
     * Both parameters are optional: an absent filterType becomes 20 and an absent filterValue
     * becomes the comma-separated package pattern list below, which reaches the service as one
     * unsplit string.
     */
    @RequestMapping("/jvm/sampler/cpu/start")
    public Result startCPUSampler(@RequestParam(value = "filterType", required = false, defaultValue = "20") int filterType,
                                  @RequestParam(value = "filterValue", required = false, defaultValue = "java.**, javax.**, sun.**, sunw.**, com.sun.**, " +
                                          "com.sun.tools.visualvm.**, com.fr.visualvm.**, com.fr.third.org.openide.util.**") String filterValue) {
        return Result.create(service.startCPUSampler(filterType, filterValue));
    }

    /**
     * Expands the sampled call tree one level per request: the client sends the id of a node it
     * already holds and receives that node's children.
     */
    @RequestMapping("/jvm/sampler/cpu/children")
    public List<MethodCallNode> getChildrenNodes(@RequestParam("id") String id) {
        return service.getMethodCallChildrenNodes(id);
    }

    @RequestMapping("/jvm/sampler/cpu/stop")
    public Result stopCPUSampler() {
        return Result.create(service.stopCPUSampler());
    }

    @RequestMapping("/jvm/sampler/cpu/state")
    public Result isCPUSampleProcessing() {
        return Result.create(service.isCpuSampleProcessing());
    }

    @RequestMapping("/jvm/sampler/memory/start")
    public Result startMemorySampler() {
        return Result.create(service.startMemorySampler());
    }

    @RequestMapping("/jvm/sampler/memory/stop")
    public Result stopMemorySampler() {
        return Result.create(service.stopMemorySampler());
    }

    @RequestMapping("/jvm/sampler/memory/state")
    public Result isMemorySamplerRunning() {
        return Result.create(service.isMemorySamplerRunning());
    }

    /**
     * MemorySamplerParam has no annotation, so Spring binds it as a model attribute from request
     * parameters whose names match its properties.
     */
    @RequestMapping("/jvm/sampler/memory/classes")
    public List<ClassInfo> getClassInfosByParams(MemorySamplerParam param) {
        return service.getClassInfosByParam(param);
    }

    /**
     * getSession() creates a session when the request carries none, so the dump always gets a
     * session id as its key.
     */
    @RequestMapping("/jvm/dump/heap")
    public Result getHeapDump(HttpServletRequest request) {
        return Result.create(service.startHeapDump(request.getSession().getId()));
    }

    /**
     * Builds a binary attachment: the file name comes from the session's HeapDumpPoolManager entry
     * and the bytes from the service, both looked up with the session id the client sent.
     * setContentDispositionFormData writes form-data with name attachment and that filename, and
     * the octet-stream type tells the client to treat the body as raw bytes.
     */
    @RequestMapping("/jvm/dump/heap/download")
    public ResponseEntity<byte[]> heapDumpDownload(HttpServletRequest request) throws IOException {
        HttpHeaders headers = new HttpHeaders();
        String name = HeapDumpPoolManager.getInstance(request.getRequestedSessionId()).getDumpFileName();
        headers.setContentDispositionFormData("attachment", name);
        headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        return new ResponseEntity<>(service.getHeapDumpFile(request.getRequestedSessionId()), headers, HttpStatus.OK);
    }

    @RequestMapping("/jvm/dump/heap/summary")
    public HeapDumpSummary getHeapDumpSummary(HttpServletRequest request) {
        // getRequestedSessionId returns the id sent by the client without creating a session, and
        // that id selects which stored dump is summarized.
        String sessionId = request.getRequestedSessionId();
        return service.getHeapDumpSummary(sessionId);
    }

    @RequestMapping("/jvm/dump/heap/class")
    public HeapDumpPageResult getHeapDumpClasses(HttpServletRequest request, @RequestParam int pageNo, @RequestParam int pageSize) {
        String sessionId = request.getRequestedSessionId();
        return service.getHeapDumpClasses(sessionId, pageNo, pageSize);
    }

    @RequestMapping("/jvm/dump/heap/class/instance")
    public HeapDumpPageResult getHeapDumpInstancesByClass(HttpServletRequest request, @RequestParam long classId,
                                                          @RequestParam int pageNo, @RequestParam int pageSize) {
        String sessionId = request.getRequestedSessionId();
        return service.getHeapDumpInstancesByClass(sessionId, classId, pageNo, pageSize);
    }

    @RequestMapping("/jvm/dump/heap/gcroot")
    public List<ThreadGCRoot> getGCRoots(HttpServletRequest request) {
        String sessionId = request.getRequestedSessionId();
        return service.getGCRoots(sessionId);
    }

    @RequestMapping("/jvm/dump/heap/instance")
    public HeapDumpPageResult getHeapDumpInstances(HttpServletRequest request, @RequestParam int pageNo, @RequestParam int pageSize) {
        String sessionId = request.getRequestedSessionId();
        return service.getHeapDumpInstances(sessionId, pageNo, pageSize);
    }

    @RequestMapping("/jvm/dump/heap/instance/field")
    public HeapDumpPageResult getFieldsByInstanceId(HttpServletRequest request,
                                                    @RequestParam long instanceId, @RequestParam int pageNo, @RequestParam int pageSize) {
        String sessionId = request.getRequestedSessionId();
        return service.getFieldsByInstanceId(sessionId, instanceId, pageNo, pageSize);
    }

    @RequestMapping("/jvm/dump/heap/instance/reference")
    public HeapDumpPageResult getReferencesByInstanceId(HttpServletRequest request,
                                                        @RequestParam long instanceId, @RequestParam int pageNo, @RequestParam int pageSize) {
        String sessionId = request.getRequestedSessionId();
        return service.getReferencesByInstanceId(sessionId, instanceId, pageNo, pageSize);
    }

    @RequestMapping("/jvm/dump/heap/close")
    public Result closeHeapDump(HttpServletRequest request) {
        // Removes the dump stored under the current session id, ending the sequence begun by
        // /jvm/dump/heap.
        String sessionId = request.getSession().getId();
        return Result.create(service.removeHeapDump(sessionId));
    }

    /**
     * Thread dumps are not keyed by session; each call asks the service for a dump directly.
     */
    @RequestMapping("/jvm/dump/thread")
    public ThreadDumpBasic getThreadDump() {
        return service.getThreadDump();
    }

    @RequestMapping("/jvm/dump/thread/info")
    public ThreadDumpInfo getThreadDumpInfo() {
        return service.getThreadDumpInfo();
    }
}
