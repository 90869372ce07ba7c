/*
 * Holds the table and column names for stored measurements; MeasurementEntry also inherits the _ID
 * and _COUNT column names from BaseColumns.
 */
package com.valvono.rulerlib;

import android.provider.BaseColumns;

public class MeasurementDatabaseContract {
    public static abstract class MeasurementEntry implements BaseColumns {
        public static final String TABLE_NAME = "Measurements";
        public static final String COLUMN_NAME_X = "x";
        public static final String COLUMN_NAME_Y = "y";
        public static final String COLUMN_NAME_UNITS = "units";
        public static final String COLUMN_NAME_DATE = "date";
    }
}
