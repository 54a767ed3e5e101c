/*
 * Marker interface implemented by ReportFolder and ReportItem; it adds only Serializable.
 */
package com.valmeza.android.storepulse.model.report;

import java.io.Serializable;

public interface ReportNode extends Serializable {

}
