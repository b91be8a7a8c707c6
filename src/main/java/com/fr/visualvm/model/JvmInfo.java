/*
 * Mutable bean describing one JVM process: host, process id, Java home, version and vendor, main
 * class and arguments, flags, a VM id, and the JVM arguments and system properties as lists of
 * strings. Every field starts out null and is filled only through its setter; no value is parsed,
 * checked or derived here.
 */
package com.fr.visualvm.model;

import java.util.List;

/**
 * The overview of this JVM.
 */
public class JvmInfo {

    private String hostName;
    /**
     * The process id is kept as a string, not a number.
     */
    private String pid;
    private String javaHome;
    private String javaVersion;
    private String javaVendor;
    private String mainClass;
    /**
     * Main arguments and JVM flags are single strings, while JVM arguments are a list; nothing
     * here splits or joins them.
     */
    private String mainArgs;
    private String jvmFlags;
    /**
     * The VM id is stored separately from pid; this class does not relate the two.
     */
    private String vmId;
    /**
     * The list is stored by reference: the bean does not copy it and does not guard against null.
     */
    private List<String> jvmArgs;
    /**
     * Each system property is one string entry; the layout of key and value inside it is decided
     * by whoever fills the list.
     */
    private List<String> systemProperties;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getJavaHome() {
        return javaHome;
    }

    public void setJavaHome(String javaHome) {
        this.javaHome = javaHome;
    }

    public String getJavaVersion() {
        return javaVersion;
    }

    public void setJavaVersion(String javaVersion) {
        this.javaVersion = javaVersion;
    }

    public String getJavaVendor() {
        return javaVendor;
    }

    public void setJavaVendor(String javaVendor) {
        this.javaVendor = javaVendor;
    }

    public String getMainClass() {
        return mainClass;
    }

    public void setMainClass(String mainClass) {
        this.mainClass = mainClass;
    }

    public String getMainArgs() {
        return mainArgs;
    }

    public void setMainArgs(String mainArgs) {
        this.mainArgs = mainArgs;
    }

    public String getJvmFlags() {
        return jvmFlags;
    }

    public void setJvmFlags(String jvmFlags) {
        this.jvmFlags = jvmFlags;
    }

    public String getVmId() {
        return vmId;
    }

    public void setVmId(String vmId) {
        this.vmId = vmId;
    }

    public List<String> getJvmArgs() {
        return jvmArgs;
    }

    public void setJvmArgs(List<String> jvmArgs) {
        this.jvmArgs = jvmArgs;
    }

    public List<String> getSystemProperties() {
        return systemProperties;
    }

    public void setSystemProperties(List<String> systemProperties) {
        this.systemProperties = systemProperties;
    }
}
