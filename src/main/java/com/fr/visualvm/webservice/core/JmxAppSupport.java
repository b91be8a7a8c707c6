/*
 * Finds the JVMs running on this machine through the Attach API and turns them into JMX service
 * URLs, MBean server connections or VisualVM Application objects. The calls run in a fixed order.
 * getVirtualMachines attaches to every listed JVM. getJMXServiceURLMap reads or starts each JVM's
 * local management agent and then detaches, giving a map keyed by process id. getBSCMap and the
 * two application builders consume that map: getLocalApplication keeps only the entry for this
 * process's own pid, while getLocalApplications wraps every entry. Nothing is cached between
 * calls, so each call attaches to the JVMs again.
 */
package com.fr.visualvm.webservice.core;

import com.fr.log.FineLoggerFactory;
import com.sun.tools.attach.AgentInitializationException;
import com.sun.tools.attach.AgentLoadException;
import com.sun.tools.attach.AttachNotSupportedException;
import com.sun.tools.attach.VirtualMachine;
import com.sun.tools.attach.VirtualMachineDescriptor;
import com.sun.tools.visualvm.application.Application;
import com.sun.tools.visualvm.host.Host;
import com.sun.tools.visualvm.jvmstat.application.JvmstatApplication;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import sun.jvmstat.monitor.HostIdentifier;

/**
 * 提供可用的 AppPlication
 * 获取 VirtualMachine/MBeanServerConnection
 */
public class JmxAppSupport {

    /**
     * Agent property in which a JVM publishes the address of its local JMX connector while its
     * management agent is running.
     */
    private static final String CONNECTOR_ADDRESS =
            "com.sun.management.jmxremote.localConnectorAddress";

    /**
     * 获取 VirtualMachine 信息
     *
     * @return 代表JVM信息的实例
     * @throws IOException
     * @throws AttachNotSupportedException
     */
    public static List<VirtualMachine> getVirtualMachines()
            throws IOException, AttachNotSupportedException {

        List<VirtualMachine> virtualMachines = new LinkedList<VirtualMachine>();

        // An attach failure on any descriptor throws out of the loop, so the caller gets an
        // exception instead of the JVMs attached so far.
        for (VirtualMachineDescriptor virtualMachineDescriptor : VirtualMachine.list()) {

            virtualMachines.add(VirtualMachine.attach(virtualMachineDescriptor));

        }

        return virtualMachines;
    }

    /**
     * 获取 Agent 连接 JMXServiceUrl
     */
    public static Map<String, JMXServiceURL> getJMXServiceURLMap(List<VirtualMachine>
                                                                         virtualMachines) throws IOException, AgentLoadException, AgentInitializationException {

        Map<String, JMXServiceURL> jmxServiceURLMap = new HashMap<String, JMXServiceURL>(64);

        for (VirtualMachine virtualMachine : virtualMachines) {

            // The property is absent (null) when the target JVM has not started its local
            // management agent yet.
            String connectorAddress = virtualMachine.getAgentProperties().getProperty(CONNECTOR_ADDRESS);

            if (connectorAddress == null) {

                // Starting the agent returns the connector address directly, so every attached VM
                // ends up with a URL.
                connectorAddress = virtualMachine.startLocalManagementAgent();

            }

            JMXServiceURL url = new JMXServiceURL(connectorAddress);

            // Keys are the VM ids, which for local JVMs are pid strings; callers compare them with
            // this process's pid and parse them as integers.
            jmxServiceURLMap.put(virtualMachine.id(), url);

            // Detach happens only after the address is read, because the JMX address is all later
            // steps need from the attach channel.
            virtualMachine.detach();

        }

        return jmxServiceURLMap;
    }

    /**
     * 将Url转换为 MBeanServerConnection
     */
    public static Map<String, MBeanServerConnection> getBSCMap(Map<String, JMXServiceURL>
                                                                       jmxServiceURLMap) throws IOException {

        Map<String, MBeanServerConnection> bscMap = new HashMap<String, MBeanServerConnection>(64);

        for (Map.Entry<String, JMXServiceURL> entry : jmxServiceURLMap.entrySet()) {
            // A failure on any entry throws IOException and the partly built map is discarded.
            JMXConnector jmxConnector = JMXConnectorFactory.connect(entry.getValue());
            bscMap.put(entry.getKey(), jmxConnector.getMBeanServerConnection());
        }

        return bscMap;
    }

    /**
     * 获得本JVM的 JvmApplication
     */
    public static Application getLocalApplication() {
        //取得进程id
        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        String selfName = runtimeMXBean.getName();
        // The runtime name has the form "pid@host", so "12345@box" yields "12345"; a name without
        // '@' makes indexOf return -1 and substring throw.
        String selfPid = selfName.substring(0, selfName.indexOf('@'));

        Map<String, JMXServiceURL> jmxServiceURLMap = null;
        try {
            // Every local JVM is attached just to find this one; any discovery failure is logged
            // and leaves the map null.
            jmxServiceURLMap = JmxAppSupport.getJMXServiceURLMap(
                    JmxAppSupport.getVirtualMachines());
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } catch (AttachNotSupportedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } catch (AgentInitializationException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } catch (AgentLoadException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        // Null here means discovery failed, and the caller sees null, exactly as when no entry
        // matches the pid.
        if (jmxServiceURLMap == null) {
            return null;
        }
        for (Map.Entry<String, JMXServiceURL> entry : jmxServiceURLMap.entrySet()) {
            if (entry.getKey().equals(selfPid)) {
                Application application = null;
                try {
                    // Key "12345" gives the display id "localhost-12345" and pid 12345; a
                    // URISyntaxException is logged and null is returned.
                    application = new JvmstatApplication(Host.LOCALHOST, new HostIdentifier("//localhost"), String.format("localhost-%s", entry.getKey()), Integer.valueOf(entry.getKey()));
                } catch (URISyntaxException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }

                return application;
            }
        }
        return null;
    }

    /**
     * 获取当前所有的JvmApplication
     * @throws IOException
     * @throws AttachNotSupportedException
     * @throws AgentLoadException
     * @throws AgentInitializationException
     * @throws URISyntaxException
     */
    public static List<Application> getLocalApplications()
            throws IOException, AttachNotSupportedException, AgentLoadException, AgentInitializationException, URISyntaxException {

        // Unlike getLocalApplication, every discovery and URI exception propagates to the caller
        // here.
        Map<String, JMXServiceURL> jmxServiceURLMap = JmxAppSupport.getJMXServiceURLMap(
                JmxAppSupport.getVirtualMachines());

        List<Application> applications = new LinkedList<Application>();

        for (Map.Entry<String, JMXServiceURL> entry : jmxServiceURLMap.entrySet()) {

            // Built the same way as in getLocalApplication, one Application per discovered pid,
            // including this process.
            Application application = new JvmstatApplication(Host.LOCALHOST, new HostIdentifier("//localhost"), String.format("localhost-%s", entry.getKey()), Integer.valueOf(entry.getKey()));
            applications.add(application);

        }
        return applications;
    }
}
