/*
 * Produces thread dumps of the current JVM in two ways. One is a dump file, offered as the File,
 * its path, or its text together with a normalised path, and all three build on getThreadDumpFile.
 * The other is an array of ThreadInfo read from the JMX thread bean. init must run before
 * getThreadDumpInfo, because it creates the static JmxSupport that method reads; the file-based
 * methods do not use it.
 */
package com.fr.visualvm.webservice.core;

import com.fr.log.FineLoggerFactory;
import com.fr.visualvm.model.ThreadDumpBasic;
import com.fr.visualvm.model.ThreadDumpInfo;
import com.sun.tools.visualvm.application.Application;
import com.sun.tools.visualvm.application.jvm.Jvm;
import com.sun.tools.visualvm.application.jvm.JvmFactory;
import com.sun.tools.visualvm.jmx.impl.JmxModelProvider;
import com.sun.tools.visualvm.jmx.impl.JmxSupport;
import com.sun.tools.visualvm.threaddump.ThreadDumpSupport;
import com.sun.tools.visualvm.tools.jmx.JmxModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ThreadInfo;

public class ThreadDump {

    /**
     * Assigned only by init and null until then.
     */
    private static JmxSupport jmxSupport;

    public static void init() {
        JmxModel jmxModel = new JmxModelProvider().createModelFor(Application.CURRENT_APPLICATION);

        jmxSupport = new JmxSupport(jmxModel);
    }

    /**
     * 获取 threaddump 文件
     */
    public static File getThreadDumpFile() {
        ThreadDumpSupport threadDumpSupport = ThreadDumpSupport.getInstance();
        // A dump is requested here and again through the Jvm below; the File returned comes only
        // from the second request.
        threadDumpSupport.takeThreadDump(Application.CURRENT_APPLICATION, true);

        Jvm jvm = JvmFactory.getJVMFor(Application.CURRENT_APPLICATION);
        File file = null;
        try {
            file = jvm.takeThreadDump();
        } catch (IOException e) {
            // Only the message is logged, without the stack trace, and the method returns null.
            FineLoggerFactory.getLogger().error(e.getMessage());
        }

        return file;
    }

    /**
     * 获取 threaddump 文件的路径
     */
    public static String getThreadDumpFilePath() {
        File file = getThreadDumpFile();
        // A null file means the dump failed, so callers get null instead of a path.
        if (file != null) {
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * 直接返回threaddump内容
     */
    public static ThreadDumpBasic getThreadDump() {
        ThreadDumpBasic threadDumpBasic = new ThreadDumpBasic();
        File file = getThreadDumpFile();
        if (file != null) {
            // Backslashes become forward slashes, so "C:\dumps\t.tdump" is reported as
            // "C:/dumps/t.tdump".
            threadDumpBasic.setFilePath(file.getAbsolutePath().replace("\\", "/"));
            StringBuilder stringBuilder = new StringBuilder();
            FileInputStream fis = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            try {
                fis = new FileInputStream(file);
                // Decodes with the platform default charset.
                isr = new InputStreamReader(fis);
                br = new BufferedReader(isr);
                String line;
                while ((line = br.readLine()) != null) {
                    // readLine strips the line terminators, so each line gets a single '\n' and
                    // Windows CRLF endings come out as LF.
                    stringBuilder.append(line).append('\n');
                }
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage());
            } finally {
                try {
                    // Closing the outer reader also closes the streams it wraps; fis is closed
                    // directly only when the reader chain was never completed.
                    if (br != null) {
                        br.close();
                    } else if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage());
                }
            }
            // After a read error the partial text read so far is still stored; when no file was
            // produced, neither path nor text is set.
            threadDumpBasic.setThreadDump(stringBuilder.toString());
        }
        return threadDumpBasic;
    }

    /**
     * 获取所有线程的信息
     */
    public static ThreadDumpInfo getThreadDumpInfo() {
        ThreadDumpInfo threadDumpInfo = new ThreadDumpInfo();
        // Both flags false, so locked monitors and ownable synchronizers are left out of each
        // ThreadInfo.
        ThreadInfo[] threadInfos = jmxSupport.getThreadBean().dumpAllThreads(false, false);
        threadDumpInfo.setThreadDumpInfos(threadInfos);

        return threadDumpInfo;
    }

}
