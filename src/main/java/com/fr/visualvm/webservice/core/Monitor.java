/*
 * Lazily created singleton that samples heap, permgen, CPU, thread and class statistics of the
 * current JVM through a VisualVM ApplicationMonitorModel. Whenever the model reports a change, it
 * pushes the values to websocket clients of the monitor namespace. init builds a fresh model,
 * cleaning up any previous one, registers the push listener and sets isRunning; stop cleans the
 * model up and clears the flag. The model and the flag are shared state guarded by the static
 * LOCK, which the listener also takes, so no push happens after stop has finished.
 * getMonitoredValues takes no lock and reads the model, so init must have succeeded before it is
 * called.
 */
package com.fr.visualvm.webservice.core;

import com.fr.log.FineLoggerFactory;
import com.fr.visualvm.model.MonitoredValues;
import com.fr.visualvm.websocket.VisualVMSocketIOManager;
import com.fr.visualvm.websocket.VisualVMSocketIONamespace;
import com.fr.visualvm.websocket.store.SessionIdStore;
import com.sun.tools.visualvm.application.Application;
import com.sun.tools.visualvm.application.views.monitor.ApplicationMonitorModel;

import java.math.BigDecimal;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Monitor {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile Monitor monitor;
    /**
     * Guards applicationMonitorModel and isRunning across init, stop, isRunning and the change
     * listener.
     */
    private static final Lock LOCK = new ReentrantLock();

    private ApplicationMonitorModel applicationMonitorModel;

    private boolean isRunning = false;

    private Monitor(){

    }

    public static Monitor getInstance(){
        if(monitor == null){
            synchronized (Monitor.class){
                if(monitor == null){
                    // Runs only on the path that creates the first instance, before that instance
                    // exists.
                    FakeInstaller.install();
                    monitor = new Monitor();
                }
            }
        }
        return monitor;
    }

    public boolean init(){
        LOCK.lock();
        try{
            // A repeated init first tears down the running model, so only one model is kept in the
            // field.
            if(isRunning) {
                applicationMonitorModel.cleanup();
                applicationMonitorModel = null;
                isRunning = false;
            }
            applicationMonitorModel = ApplicationMonitorModel.create(
                    Application.CURRENT_APPLICATION, true);
            applicationMonitorModel.initialize();
            applicationMonitorModel.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    // Returns before taking the lock when nobody is listening, so changes with no
                    // clients cost no sampling.
                    if(SessionIdStore.getInstance().hasNoClients(VisualVMSocketIONamespace.MONITOR)) {
                        return;
                    }
                    LOCK.lock();
                    try{
                        // Rechecked under the lock because stop may have cleared the model after
                        // the event was raised.
                        if(isRunning) {
                            VisualVMSocketIOManager.sendMessageToMonitor(getMonitoredValues());
                        }
                    }finally {
                        LOCK.unlock();
                    }
                }
            });
            isRunning = true;
        }catch (Exception e){
            // Any failure is logged and reported as false instead of being thrown to the caller.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }finally {
            LOCK.unlock();
        }
        return true;
    }

    public boolean stop(){
        LOCK.lock();
        try{
            // If init never ran or stop already ran, the model is null; the resulting exception is
            // caught, logged and false is returned.
            applicationMonitorModel.cleanup();
            applicationMonitorModel = null;
            isRunning = false;
        }catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }finally {
            LOCK.unlock();
        }
        return true;
    }

    public boolean isRunning(){
        LOCK.lock();
        try{
            return isRunning;
        }finally {
            LOCK.unlock();
        }
    }

    public MonitoredValues getMonitoredValues(){
        MonitoredValues monitoredValues = new MonitoredValues();
        //heap memory
        long heapUsed = applicationMonitorModel.getHeapUsed();
        long heapCapacity = applicationMonitorModel.getHeapCapacity();
        // Percent used, rounded half up to two decimals: 300 of 1200 gives 25.0 and 1 of 3 gives
        // 33.33. A capacity of zero yields a non-finite double, which the BigDecimal constructor
        // rejects with an exception.
        double heapUsageRate = new BigDecimal((heapUsed * 100.0 / heapCapacity) * 1.0)
                .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        //permgen memory
        long permgenUsed = applicationMonitorModel.getPermgenUsed();
        long permgenCapacity = applicationMonitorModel.getPermgenCapacity();
        double permgenUsageRate = new BigDecimal((permgenUsed * 100.0 / permgenCapacity) * 1.0)
                .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        monitoredValues.setHeapCapacity(heapCapacity);
        monitoredValues.setHeapMax(applicationMonitorModel.getMaxHeap());
        monitoredValues.setHeapUsed(heapUsed);
        monitoredValues.setHeapUsageRate(heapUsageRate);
        monitoredValues.setPermgenCapacity(permgenCapacity);
        monitoredValues.setPermgenMax(applicationMonitorModel.getPermgenMax());
        monitoredValues.setPermgenUsed(permgenUsed);
        monitoredValues.setPermgenUsageRate(permgenUsageRate);
        //cpu
        long upTime = applicationMonitorModel.getUpTime() * 1000000; // ms -> ns

        long prevUpTime = applicationMonitorModel.getPrevUpTime() * 1000000; // ms -> ns

        // A previous CPU time of -1 means the model does not track process CPU, and the CPU rate
        // then stays 0.
        boolean tracksProcessCpuTime = applicationMonitorModel.getPrevProcessCpuTime() != -1;

        // Dividing by the processor count gives per-core time, so a JVM keeping all cores busy
        // scores near 100 rather than 100 times the core count.
        long processCpuTime = tracksProcessCpuTime ?
                (applicationMonitorModel.getProcessCpuTime()/applicationMonitorModel.getProcessorsCount()) : -1l;

        long prevProcessCpuTime = tracksProcessCpuTime ?
                (applicationMonitorModel.getPrevProcessCpuTime()/applicationMonitorModel.getProcessorsCount()): -1l;

        long upTimeDiff = upTime - prevUpTime;

        double cpuUsageRate = 0f;
        if (tracksProcessCpuTime) {
            // For example, 500 ms between samples is 500,000,000 ns; with 250,000,000 ns of
            // per-core CPU the rate is 50.0. An interval of zero or less yields 0.
            long processTimeDiff = processCpuTime - prevProcessCpuTime;

            // cap CPU load to 99%
            cpuUsageRate = upTimeDiff > 0 ? Math.min(100f * processTimeDiff / upTimeDiff, 99f) : 0f;

            // Rounded half even here, unlike the half-up rounding used for the memory rates.
            cpuUsageRate = new BigDecimal(cpuUsageRate).setScale(2, BigDecimal.ROUND_HALF_EVEN).doubleValue();

        }

        // Converts the CPU time from nanoseconds to milliseconds, the same unit the reported
        // uptime uses.
        monitoredValues.setProcessCpuTime(applicationMonitorModel.getProcessCpuTime()/1000000);
        monitoredValues.setUpTime(applicationMonitorModel.getUpTime());
        monitoredValues.setCpuUsageRate(cpuUsageRate);
        //threads
        monitoredValues.setTotalThreads(applicationMonitorModel.getTotalThreads());
        monitoredValues.setDaemonThreads(applicationMonitorModel.getDeamonThreads());
        monitoredValues.setPeakThreads(applicationMonitorModel.getPeakThreads());
        monitoredValues.setStartedThreads(applicationMonitorModel.getStartedThreads());
        //classes
        monitoredValues.setTotalLoaded(applicationMonitorModel.getTotalLoaded());
        monitoredValues.setTotalUnloaded(applicationMonitorModel.getTotalUnloaded());
        monitoredValues.setSharedLoaded(applicationMonitorModel.getSharedLoaded());
        monitoredValues.setSharedUnloaded(applicationMonitorModel.getSharedUnloaded());
        return monitoredValues;
    }

}
