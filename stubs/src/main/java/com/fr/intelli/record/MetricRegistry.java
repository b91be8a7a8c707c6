/*
 * Stand-in for FineReport's com.fr.intelli.record.MetricRegistry: the host's record store (its logs and focus points).
 */
package com.fr.intelli.record;

public class MetricRegistry {

    private static final Metric METRIC = new Metric();

    public static Metric getMetric() {
        return METRIC;
    }
}
