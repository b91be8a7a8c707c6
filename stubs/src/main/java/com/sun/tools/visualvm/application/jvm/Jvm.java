/*
 * Stand-in for VisualVM 1.3's com.sun.tools.visualvm.application.jvm.Jvm, for this JVM: its overview values
 * (system properties; command line, JVM arguments and flags from its jvmstat counters), and its heap dump,
 * class histogram and thread dump, taken through its management beans.
 */
package com.sun.tools.visualvm.application.jvm;

import com.sun.management.HotSpotDiagnosticMXBean;
import sun.jvmstat.monitor.MonitoredHost;
import sun.jvmstat.monitor.MonitoredVm;
import sun.jvmstat.monitor.MonitoredVmUtil;
import sun.jvmstat.monitor.VmIdentifier;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.util.Properties;
import javax.management.JMException;
import javax.management.ObjectName;

public class Jvm {

    private final String mainClass;

    private final String mainArgs;

    private final String jvmArgs;

    private final String jvmFlags;

    /**
     * Only the main class, arguments and flags read here come from the process that pid names; the
     * property getters, heap dump, class histogram and thread dump below always use the running
     * JVM whatever pid was given, whereas VisualVM's Jvm reports on the application it was
     * obtained for.
     */
    Jvm(int pid) {
        try {
            MonitoredVm vm = MonitoredHost.getMonitoredHost("localhost").getMonitoredVm(new VmIdentifier(String.valueOf(pid)));
            try {
                mainClass = MonitoredVmUtil.mainClass(vm, false);
                mainArgs = MonitoredVmUtil.mainArgs(vm);
                jvmArgs = MonitoredVmUtil.jvmArgs(vm);
                jvmFlags = MonitoredVmUtil.jvmFlags(vm);
            } finally {
                vm.detach();
            }
        } catch (Exception e) {
            throw new IllegalStateException("jvmstat counters of process " + pid + " not readable", e);
        }
    }

    public String getJavaHome() {
        return System.getProperty("java.home");
    }

    public String getJavaVersion() {
        return System.getProperty("java.version");
    }

    public String getVmVendor() {
        return System.getProperty("java.vm.vendor");
    }

    public String getVmName() {
        return System.getProperty("java.vm.name");
    }

    public String getVmVersion() {
        return System.getProperty("java.vm.version");
    }

    public String getVmInfo() {
        return System.getProperty("java.vm.info");
    }

    public String getMainClass() {
        return mainClass;
    }

    public String getMainArgs() {
        return mainArgs;
    }

    public String getJvmArgs() {
        return jvmArgs;
    }

    public String getJvmFlags() {
        return jvmFlags;
    }

    public Properties getSystemProperties() {
        return (Properties) System.getProperties().clone();
    }

    public File takeHeapDump() throws IOException {
        File file = File.createTempFile("heapdump-", ".hprof");
        // dumpHeap writes a new file only
        file.delete();
        ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(file.getPath(), true);
        return file;
    }

    public HeapHistogram takeHeapHistogram() {
        return new HeapHistogram(diagnosticCommand("gcClassHistogram"));
    }

    public File takeThreadDump() throws IOException {
        File file = File.createTempFile("threaddump-", ".tdump");
        try (Writer writer = new FileWriter(file)) {
            writer.write(diagnosticCommand("threadPrint"));
        }
        return file;
    }

    private static String diagnosticCommand(String operation) {
        try {
            return (String) ManagementFactory.getPlatformMBeanServer().invoke(
                    new ObjectName("com.sun.management:type=DiagnosticCommand"), operation,
                    new Object[]{new String[0]}, new String[]{String[].class.getName()});
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }
}
