/*
 * Builds a description of the running JVM for display: host, process id, Java home and version,
 * vendor, main class and arguments, flags, a combined VM identity string, JVM arguments as a list
 * and system properties as key=value strings. A lazily created singleton wraps the Jvm handle for
 * the current application, and each getJvmInfo call fills a new JvmInfo.
 */
package com.fr.visualvm.webservice.core;

import com.fr.visualvm.model.JvmInfo;
import com.sun.tools.visualvm.application.Application;
import com.sun.tools.visualvm.application.jvm.Jvm;
import com.sun.tools.visualvm.application.jvm.JvmFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class OverView {

    private static volatile OverView instance;

    private Jvm jvm;

    private OverView(){
        jvm = JvmFactory.getJVMFor(Application.CURRENT_APPLICATION);
    }

    public static OverView getInstance(){
        if(instance == null){
            synchronized (OverView.class){
                if(instance == null){
                    FakeInstaller.install();
                    instance = new OverView();
                }
            }
        }
        return instance;
    }

    public JvmInfo getJvmInfo(){
        JvmInfo jvmInfo = new JvmInfo();
        jvmInfo.setHostName(Application.CURRENT_APPLICATION.getHost().getHostName());
        jvmInfo.setPid(Application.CURRENT_APPLICATION.getPid() + "");
        jvmInfo.setJavaHome(jvm.getJavaHome());
        jvmInfo.setJavaVersion(jvm.getJavaVersion());
        jvmInfo.setJavaVendor(jvm.getVmVendor());
        jvmInfo.setMainClass(jvm.getMainClass());
        jvmInfo.setMainArgs(jvm.getMainArgs());
        jvmInfo.setJvmFlags(jvm.getJvmFlags());
        // The identity string has the form "name (version, info)".
        jvmInfo.setVmId(jvm.getVmName() + " (" + jvm.getVmVersion() + ", " + jvm.getVmInfo() + ")");
        jvmInfo.setJvmArgs(formatJvmArgs());
        jvmInfo.setSystemProperties(formatSystemProperties());
        return jvmInfo;
    }

    private List<String> formatJvmArgs(){
        String args = jvm.getJvmArgs();
        // Splits only on whitespace followed by a dash while keeping each dash: "-Xmx1g -Dfoo=bar
        // -verbose" first becomes "-Xmx1g --Dfoo=bar --verbose" and then splits into "-Xmx1g",
        // "-Dfoo=bar", "-verbose". Spaces not followed by a dash stay inside one entry.
        return Arrays.asList(args.replaceAll("\\s-", " --").split("\\s-"));
    }

    private List<String> formatSystemProperties(){
        List<String> result = new ArrayList<String>();
        Properties properties = jvm.getSystemProperties();
        // Entries come out in the property table's iteration order, which is unspecified, so the
        // list is unsorted.
        for(Map.Entry entry : properties.entrySet()){
            result.add(entry.getKey() + "=" + entry.getValue());
        }
        return result;
    }

}
