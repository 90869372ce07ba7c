/*
 * Callback that MeasurementCursorAdapter fires after deleting a measurement row.
 */
package com.valvono.rulerlib;

public interface OnRecordDeletedListener {
    void onRecordDeleted();
}
