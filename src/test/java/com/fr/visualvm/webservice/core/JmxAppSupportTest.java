/*
 * Checks that the local application JmxAppSupport returns has the process id of the JVM running
 * the test.
 */
package com.fr.visualvm.webservice.core;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class JmxAppSupportTest {

    @Test
    public void localApplicationIsThisJvm() {
        assertEquals(ProcessHandle.current().pid(), JmxAppSupport.getLocalApplication().getPid());
    }
}
