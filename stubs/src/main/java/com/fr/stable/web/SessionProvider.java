/*
 * Stand-in for FineReport's com.fr.stable.web.SessionProvider: an open report session of the host.
 */
package com.fr.stable.web;

public interface SessionProvider {

    String getSessionID();

    long getStartTime();
}
