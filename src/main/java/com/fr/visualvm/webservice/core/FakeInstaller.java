/*
 * Starts a fixed set of VisualVM module installers directly through their ModuleInstall hooks, and
 * later shuts them down. install() fills a shared static list once, in a set order, and calls
 * restored() on each. close() walks the same list calling close(), so it only has work after
 * install() has added installers.
 */
package com.fr.visualvm.webservice.core;

import com.fr.log.FineLoggerFactory;
import org.openide.modules.ModuleInstall;
import com.sun.tools.visualvm.core.Install;
import com.sun.tools.visualvm.host.Installer;

import java.util.LinkedList;
import java.util.List;

public class FakeInstaller {

    private static List<ModuleInstall> installers = new LinkedList<>();

    public static synchronized void install() {
        // A non-empty list means an earlier call already added installers, so repeated calls add
        // and restore nothing more.
        if (!installers.isEmpty()) {
            return;
        }

        try {
            installers.add(new Install());
            installers.add(new Installer());
            installers.add(new com.sun.tools.visualvm.application.Installer());
            installers.add(new com.sun.tools.visualvm.host.remote.Installer());
            installers.add(new com.sun.tools.visualvm.attach.Installer());
            installers.add(new com.sun.tools.visualvm.jvmstat.Installer());
            installers.add(new com.sun.tools.visualvm.jmx.Installer());
            installers.add(new com.sun.tools.visualvm.coredump.Installer());
            installers.add(new com.sun.tools.visualvm.sa.Installer());
            installers.add(new com.sun.tools.visualvm.heapdump.Installer());
            installers.add(new com.sun.tools.visualvm.threaddump.Installer());
            installers.add(new com.sun.tools.visualvm.sampler.Installer());
            installers.add(new com.sun.tools.visualvm.jvm.Installer());
            installers.add(new com.sun.tools.visualvm.application.views.Installer());

            // Restoration follows the order of adding; an exception ends the loop, leaving later
            // installers unrestored.
            for (ModuleInstall installer : installers) {
                installer.restored();
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public static void close() {
        // Installers close in the order they were restored, not in reverse.
        for (ModuleInstall install : installers) {
            install.close();
        }
    }
}
