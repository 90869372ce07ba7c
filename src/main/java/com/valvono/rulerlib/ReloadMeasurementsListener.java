/*
 * A single-method callback asking the implementer to reload its measurements.
 */
package com.valvono.rulerlib;

public interface ReloadMeasurementsListener {
    void reloadMeasurements();
}
