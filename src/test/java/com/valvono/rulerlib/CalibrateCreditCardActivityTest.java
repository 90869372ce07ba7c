/*
 * Robolectric tests for the credit-card calibration screen. The side spinner picks which card edge
 * the two guides span, and save stores the gap over that edge's length in inches. Cancel stores
 * nothing.
 */
package com.valvono.rulerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.ecp.ruler.app.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h800dp")
public class CalibrateCreditCardActivityTest {

    @Test
    public void shortSideKeepsTheDensityAndSaveStoresGapOverSide() {
        CalibrateCreditCardActivity activity = CalibrateActivityTest.start(CalibrateCreditCardActivity.class, "cm", 200f);
        Spinner sides = activity.findViewById(R.id.card_side_spinner);
        CalibrateCreditCardView view = activity.findViewById(R.id.calibrate_card_view);
        // The long side comes first and is the default, which the 200 px per inch check below
        // relies on.
        assertEquals(activity.getString(R.string.calibration_card_side_long), sides.getItemAtPosition(0));
        assertEquals(activity.getString(R.string.calibration_card_side_short), sides.getItemAtPosition(1));
        assertEquals(200f, view.getUserSetDensity(), 0.5f);

        sides.setSelection(1);
        // Idling lets the spinner listener recompute the guides for the short side.
        shadowOf(Looper.getMainLooper()).idle();
        // 200 px per inch over the 2.125 in side: (int) 425 px, halved to 212 on each side of 600.
        assertEquals(424f / 2.125f, view.getUserSetDensity(), 0.01f);

        // The right guide sits at 600 + 212 = 812. Dragging it 50 px right makes the gap 424 + 50
        // = 474 px.
        CalibrateActivityTest.drag(view, 812f, 10f, 862f, 10f);
        CalibrateActivityTest.click(activity, R.string.save);
        assertEquals(474f / 2.125f, CalibrateActivityTest.storedDensity(), 0.01f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelLeavesTheStoredDensity() {
        CalibrateCreditCardActivity activity = CalibrateActivityTest.start(CalibrateCreditCardActivity.class, "cm", 200f);
        CalibrateActivityTest.click(activity, R.string.cancel);
        assertTrue(activity.isFinishing());
        // Cancel leaves the -1 marker that means nothing stored.
        assertEquals(-1f, CalibrateActivityTest.storedDensity(), 0f);
    }
}
