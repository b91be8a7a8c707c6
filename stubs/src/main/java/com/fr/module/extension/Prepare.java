/*
 * Stand-in for FineReport's com.fr.module.extension.Prepare: an activator the host prepares before it starts it.
 */
package com.fr.module.extension;

public interface Prepare {

    void prepare();
}
