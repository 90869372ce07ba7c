/*
 * Robolectric tests for the coin calibration screen. The currency spinner refills the coin
 * spinner, and the chosen coin's diameter sets a circle that two corner drags resize. OK stores
 * the density that fits the circle to the coin, and cancel stores nothing.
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
@Config(qualifiers = "w800dp-h480dp")
public class CalibrateCoinActivityTest {

    @Test
    public void coinSpinnersFollowTheCurrencyAndOkStoresTheFittedDensity() {
        CalibrateCoinActivity activity = CalibrateActivityTest.start(CalibrateCoinActivity.class, "cm", 160f);
        Spinner currencies = activity.findViewById(R.id.currency_spinner);
        Spinner coins = activity.findViewById(R.id.coin_spinner);
        CalibrateCoinView view = activity.findViewById(R.id.calibrate_coin_view);
        // Three currencies with the first one selected, whose list holds eight coins.
        assertEquals(3, currencies.getCount());
        assertEquals("Euro", currencies.getSelectedItem());
        assertEquals(8, coins.getCount());

        currencies.setSelection(1);
        // Idling lets the selection listener refill the coin spinner before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, coins.getCount());
        coins.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("25 cent", coins.getSelectedItem());
        // The circle is the 24.26 mm coin at 160 px per inch, centred in the view.
        float radius = 160f * 24.26f / 25.4f / 2f;
        assertEquals(160f, view.getUserDensity(), 0.1f);

        float cx = view.getWidth() / 2, cy = view.getHeight() / 2;
        // The bottom-right handle moves 10 px out on both axes, growing the diameter by 10 px.
        CalibrateActivityTest.drag(view, cx + radius, cy + radius, cx + radius + 10f, cy + radius + 10f);
        // The view sits under the spinners; the top-left handle still moves up to 5 px short of
        // its own top margin, in the view's coordinates.
        float up = cy - radius - (20f * view.getResources().getDisplayMetrics().density + 5f);
        // Moves the top-left handle up and left by up, growing the diameter by that much.
        CalibrateActivityTest.drag(view, cx - radius, cy - radius, cx - radius - up, cy - radius - up);
        activity.findViewById(R.id.calibrate_coin_ok_img).performClick();

        // The final diameter in px over the 24.26 mm coin, times 25.4, gives px per inch. Without
        // the drags it would give back 160.
        assertEquals((2 * radius + 10f + up) / 24.26f * 25.4f, CalibrateActivityTest.storedDensity(), 0.5f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelLeavesTheStoredDensity() {
        CalibrateCoinActivity activity = CalibrateActivityTest.start(CalibrateCoinActivity.class, "cm", 160f);
        activity.findViewById(R.id.calibrate_coin_cancel_button).performClick();
        assertTrue(activity.isFinishing());
        // -1 means no density was written, because only the OK path stores one.
        assertEquals(-1f, CalibrateActivityTest.storedDensity(), 0f);
    }
}
