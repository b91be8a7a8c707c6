/*
 * Keeps one HeapDump per session id in a static map. The one-argument getInstance reuses the
 * cached dump or takes a new heap dump of the running JVM through VisualVM. The two-argument form
 * wraps a given file and replaces any earlier dump for the session. remove deletes a session's
 * dump files and drops its entry.
 */
package com.fr.visualvm.webservice.core;

import com.fr.log.FineLoggerFactory;
import com.sun.tools.visualvm.application.Application;
import com.sun.tools.visualvm.application.jvm.JvmFactory;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * dump文件池管理类
 *
 */
public class HeapDumpPoolManager {

    private static Map<String, HeapDump> dumpMap = new ConcurrentHashMap<String, HeapDump>();

    /**
     * If taking or parsing the dump fails, the error is logged, null is returned and nothing is
     * cached, so the next call tries again.
     */
    public static synchronized HeapDump getInstance(String sessionId){
        if(dumpMap.containsKey(sessionId)){
            return dumpMap.get(sessionId);
        }else{
            try {
                File dumpFile = JvmFactory.getJVMFor(Application.CURRENT_APPLICATION).takeHeapDump();
                HeapDump heapDump = new HeapDump(dumpFile);
                dumpMap.put(sessionId,heapDump);
                return heapDump;
            }catch (IOException e){
                FineLoggerFactory.getLogger().error(e.getMessage(),e);
                return null;
            }
        }
    }

    public static synchronized HeapDump getInstance(String sessionId, File dumpFile){
        HeapDump heapDump;
        try {
            heapDump = new HeapDump(dumpFile);
        }catch (IOException e){
            FineLoggerFactory.getLogger().error(e.getMessage(),e);
            return null;
        }
        // The replaced dump is destroyed only after the new one is stored, and its destroy result
        // is ignored.
        HeapDump previous = dumpMap.put(sessionId,heapDump);
        if(previous != null){
            previous.destroy();
        }
        return heapDump;
    }

    /**
     * Not synchronized. The entry is removed only when destroy reports that the dump file was
     * deleted, so a failed delete leaves the session mapped.
     */
    public static boolean remove(String sessionId){
        HeapDump heapDump = dumpMap.get(sessionId);
        if(heapDump != null && heapDump.destroy()){
            dumpMap.remove(sessionId);
            return true;
        }
        return false;
    }
}
