/*
 * Stand-in for VisualVM 1.3's com.sun.tools.visualvm.core.Install (that module's installer): there is nothing to set up here.
 */
package com.sun.tools.visualvm.core;

import org.openide.modules.ModuleInstall;

public class Install extends ModuleInstall {
}
