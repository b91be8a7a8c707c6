/*
 * Starts five daemon probe threads, each held in a different state, keeping the last one blocked
 * on a lock the test thread holds. It then connects to the "/threads" namespace, starts the
 * monitor and reads up to five pushes until the states reported for the probes match the part of
 * their names after "probe-". Teardown disconnects, stops the monitor and interrupts the probes
 * while the lock is still held, and after the lock is released the state endpoint must report
 * false.
 */
package com.fr.visualvm.webservice.core;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fr.start.TestServer;
import io.socket.client.Socket;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The threads monitor: started and stopped over HTTP, it pushes every thread with the state it is in.
 */
public class ThreadsMonitorTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void threadsClientsSeeEachThreadInTheStateItIsIn() throws Exception {
        Object lock = new Object();
        Object signal = new Object();
        Thread[] probes = {
            new Thread(() -> {
                // A busy loop that stays runnable until interrupted.
                while (!Thread.interrupted()) {
                    Math.sqrt(System.nanoTime());
                }
            }, "probe-running"),
            new Thread(() -> {
                // park can return without an unpark, so it loops until the interrupt flag is seen.
                while (!Thread.interrupted()) {
                    LockSupport.park();
                }
            }, "probe-parking"),
            new Thread(() -> pause(() -> Thread.sleep(60000)), "probe-sleeping"),
            new Thread(() -> pause(() -> {
                synchronized (signal) {
                    signal.wait();
                }
            }), "probe-waiting"),
            new Thread(() -> {
                // This block cannot be entered until the test thread leaves its synchronized block
                // on lock, which holds this probe in the blocked state.
                synchronized (lock) {
                    lock.hashCode();
                }
            }, "probe-blocked")};
        Map<String, String> expected = new HashMap<>();
        for (Thread probe : probes) {
            // substring(6) drops "probe-", so "probe-sleeping" is expected as "sleeping".
            expected.put(probe.getName(), probe.getName().substring(6));
        }
        BlockingQueue<Object> pushes = new LinkedBlockingQueue<>();
        Socket socket = TestServer.connect("/threads", "threads", pushes);
        synchronized (lock) {
            try {
                for (Thread probe : probes) {
                    // Daemon threads do not keep the JVM alive if a probe is never ended.
                    probe.setDaemon(true);
                    probe.start();
                }
                // Threads start asynchronously, so this waits up to 100 times 50 ms for the
                // blocked probe to reach BLOCKED before monitoring begins.
                for (int i = 0; i < 100 && probes[4].getState() != Thread.State.BLOCKED; i++) {
                    Thread.sleep(50);
                }
                assertTrue(data("/system/jvm/threads/start"));
                assertTrue(data("/system/jvm/threads/state"));
                Map<String, String> states = new HashMap<>();
                // Early pushes may catch a probe before it settles, so up to five pushes are read
                // and the loop ends as soon as all five states match.
                for (int i = 0; i < 5 && !states.equals(expected); i++) {
                    Object push = pushes.poll(10, TimeUnit.SECONDS);
                    assertNotNull(push);
                    JsonNode threads = MAPPER.readTree(push.toString());
                    // Each push must carry as many entries in threadData as its threadCount says.
                    assertEquals(threads.path("threadCount").asInt(), threads.path("threadData").size());
                    // Cleared per push, so a state from an earlier push cannot make a later one
                    // pass.
                    states.clear();
                    for (JsonNode thread : threads.path("threadData")) {
                        if (expected.containsKey(thread.path("threadName").asText())) {
                            states.put(thread.path("threadName").asText(), thread.path("threadState").asText());
                        }
                    }
                }
                assertEquals(expected, states);
            } finally {
                socket.disconnect();
                // The monitor is stopped and the probes interrupted while the lock is still held;
                // the blocked probe ends once the block exits and it can take the lock.
                assertTrue(data("/system/jvm/threads/stop"));
                for (Thread probe : probes) {
                    probe.interrupt();
                }
            }
        }
        // Once stopped, the state endpoint answers false.
        assertFalse(data("/system/jvm/threads/state"));
    }

    interface Pause {
        void run() throws InterruptedException;
    }

    private static void pause(Pause pause) {
        try {
            pause.run();
        } catch (InterruptedException e) {
            // the test is over
        }
    }

    /**
     * Reads the "data" field of the JSON body and takes it as a boolean.
     */
    private static boolean data(String path) throws Exception {
        return MAPPER.readTree(TestServer.get(path)).path("data").asBoolean();
    }
}
