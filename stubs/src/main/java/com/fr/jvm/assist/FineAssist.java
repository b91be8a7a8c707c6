/*
 * Stand-in for FineReport's com.fr.jvm.assist.FineAssist: the host's JVM helper.
 */
package com.fr.jvm.assist;

public class FineAssist {

    public static void forceGC() {
        System.gc();
    }
}
