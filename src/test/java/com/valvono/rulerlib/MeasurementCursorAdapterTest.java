/*
 * Checks how the cursor adapter formats the lengths of a row. Millimetres get one decimal and
 * other units two. A comma is read as the decimal point, and text that does not parse shows as
 * zero.
 */
package com.valvono.rulerlib;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.ecp.ruler.app.R;

@RunWith(RobolectricTestRunner.class)
public class MeasurementCursorAdapterTest {
    @Test
    public void millimetresShowOneDecimalOthersTwoAndUnparsableValuesZero() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "date", "x", "y", "units"});
        // Millimetre row: 12.34 shows as 12.3, and 3,46 is parsed as 3.46 and rounded to 3.5.
        cursor.addRow(new Object[]{1, "20261217T101500", "12.34", "3,46", "mm"});
        // Centimetre row: 12.345 shows as 12.35, and abc cannot be parsed, so it shows 0.00.
        cursor.addRow(new Object[]{2, "20261217T101500", "12.345", "abc", "cm"});
        MeasurementCursorAdapter adapter = new MeasurementCursorAdapter(RuntimeEnvironment.getApplication(), cursor);
        // A parent is passed so that row inflation can use real layout parameters.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View mm = adapter.getView(0, null, parent);
        assertEquals("12.3", ((TextView) mm.findViewById(R.id.drawer_list_item_x)).getText().toString());
        assertEquals("3.5", ((TextView) mm.findViewById(R.id.drawer_list_item_y)).getText().toString());
        View cm = adapter.getView(1, null, parent);
        assertEquals("12.35", ((TextView) cm.findViewById(R.id.drawer_list_item_x)).getText().toString());
        assertEquals("0.00", ((TextView) cm.findViewById(R.id.drawer_list_item_y)).getText().toString());
    }
}
