/*
 * Stand-in for FineReport's com.fr.decision.log.LogSearchBox: the log search providers by their mark;
 * "swift" searches the host's record store (MetricRegistry).
 */
package com.fr.decision.log;

public class LogSearchBox {

    private static final LogSearchProvider SWIFT = new LogSearchProvider();

    public static LogSearchProvider fromMarkString(String mark) {
        return "swift".equals(mark) ? SWIFT : null;
    }
}
