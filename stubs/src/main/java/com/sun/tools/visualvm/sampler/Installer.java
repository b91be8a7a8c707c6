/*
 * Stand-in for VisualVM 1.3's com.sun.tools.visualvm.sampler.Installer (that module's installer): there is nothing to set up here.
 */
package com.sun.tools.visualvm.sampler;

import org.openide.modules.ModuleInstall;

public class Installer extends ModuleInstall {
}
