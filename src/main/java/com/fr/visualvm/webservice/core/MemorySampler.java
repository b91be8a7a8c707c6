package com.fr.visualvm.webservice.core;

import com.fr.visualvm.model.ClassInfo;
import com.fr.visualvm.model.MemorySamplerParam;
import com.fr.visualvm.webservice.utils.ClassInfoHelper;
import com.fr.visualvm.websocket.VisualVMSocketIOManager;
import com.fr.visualvm.websocket.VisualVMSocketIONamespace;
import com.fr.visualvm.websocket.store.SessionIdStore;
import com.sun.tools.visualvm.application.Application;
import com.sun.tools.visualvm.application.jvm.HeapHistogram;
import com.sun.tools.visualvm.application.jvm.Jvm;
import com.sun.tools.visualvm.application.jvm.JvmFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Lazily created singleton that takes a heap histogram of the current JVM every two seconds and
 * pushes it to socket clients of the memory sampler namespace. Sampling starts with init and ends
 * with stopMemorySampler. LOCK guards the running flag, the timer and the histogram across init,
 * stop, status queries, class-info lookups and each timer tick, while REFRESH_LOCK also wraps the
 * histogram swap and its reads. Lookups return an empty list whenever sampling is not running.
 */
public class MemorySampler {

    private static volatile MemorySampler memorySampler;
    private static final Lock LOCK = new ReentrantLock();
    private static final Object REFRESH_LOCK = new Object();
    private static final int REFRESH_RATE = 2000;

    private Jvm jvm;
    private boolean isRunning;
    private Timer refreshTimer;
    private HeapHistogram heapHistogram;

    private MemorySampler(){
        jvm = JvmFactory.getJVMFor(Application.CURRENT_APPLICATION);
    }

    /**
     * Double-checked locking on a volatile field; FakeInstaller.install runs before the first
     * instance is built.
     */
    public static MemorySampler getInstance(){
        if(memorySampler == null){
            synchronized (MemorySampler.class){
                if(memorySampler == null){
                    FakeInstaller.install();
                    memorySampler = new MemorySampler();
                }
            }
        }
        return memorySampler;
    }

    public boolean init(){
        LOCK.lock();
        try {
            // The timer is created under LOCK so a concurrent stop sees either no timer or a fully
            // scheduled one.
            refreshTimer = new Timer();
            TimerTask refreshTask = new TimerTask() {
                @Override
                public void run() {
                    LOCK.lock();
                    try {
                        // Skips sampling while nobody is listening; the finally block still
                        // releases LOCK on this early return.
                        if(SessionIdStore.getInstance().hasNoClients(VisualVMSocketIONamespace.SAMPLER_MEMORY)) {
                            return;
                        }
                        synchronized (REFRESH_LOCK) {
                            heapHistogram = jvm.takeHeapHistogram();
                        }
                        // Sending happens while LOCK is held, so stop and lookups wait until the
                        // message has gone out.
                        VisualVMSocketIOManager.sendMessageToMemorySampler(heapHistogram);
                    }finally {
                        LOCK.unlock();
                    }
                }
            };
            isRunning = true;
            // The first tick runs immediately (delay 0) and then every 2000 ms at a fixed rate.
            refreshTimer.scheduleAtFixedRate(refreshTask, 0, REFRESH_RATE);
            return isRunning;
        }finally {
            LOCK.unlock();
        }
    }

    public boolean isRunning(){
        LOCK.lock();
        try{
            return isRunning;
        }finally {
            LOCK.unlock();
        }
    }

    public boolean stopMemorySampler(){
        LOCK.lock();
        try{
            terminate();
            return !isRunning;
        }finally {
            LOCK.unlock();
        }
    }

    public List<ClassInfo> getClassInfosByParam(MemorySamplerParam memorySamplerParam){
        LOCK.lock();
        try {
            if (!isRunning) {
                return new ArrayList<ClassInfo>();
            }
            synchronized (REFRESH_LOCK) {
                return ClassInfoHelper.getClassInfosByParam(memorySamplerParam, heapHistogram);
            }
        }finally {
            LOCK.unlock();
        }

    }

    /**
     * Expects the caller to hold LOCK and does nothing if sampling is already stopped, which lets
     * stopMemorySampler report true on repeated calls.
     */
    private void terminate(){
        if(isRunning){
            refreshTimer.cancel();
            refreshTimer = null;
            // Clearing the histogram drops the reference to the last snapshot so it can be
            // collected.
            heapHistogram = null;
            isRunning = false;
        }
    }

}
