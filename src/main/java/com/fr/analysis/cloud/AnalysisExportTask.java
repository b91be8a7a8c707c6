/*
 * A named task that produces one statistic as a DataModel; implementations must also be
 * Serializable.
 */
package com.fr.analysis.cloud;

import com.fr.general.data.DataModel;

import java.io.Serializable;

/**
 * 云端运维按月导出的一项统计
 */
public interface AnalysisExportTask extends Serializable {

    String getName();

    DataModel export();
}
