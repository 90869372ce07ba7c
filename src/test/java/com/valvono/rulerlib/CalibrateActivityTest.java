/*
 * Robolectric tests for the plain ruler calibration screen. They also hold static helpers that the
 * other calibration and launcher tests reuse. start opens a screen with the launcher's two extras.
 * drag sends one down, move and up gesture. click presses the single view that shows a given text,
 * and storedDensity reads the saved density, with -1 meaning none. The test takes 600 px as the
 * horizontal centre on the 1200dp-wide screen it configures, and the tick gap is derived from it.
 */
package com.valvono.rulerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import fr.ecp.ruler.app.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h800dp")
public class CalibrateActivityTest {
    private static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.ruler_prefs_filename), Context.MODE_PRIVATE);
    }

    static float storedDensity() {
        // -1f marks a missing value, because a stored density is positive.
        return prefs().getFloat(RuntimeEnvironment.getApplication().getString(R.string.ruler_prefs_density), -1f);
    }

    /** Opens a calibration screen with the two extras that the launcher's menu sends. */
    static <T extends Activity> T start(Class<T> screen, String units, float density) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("fr.ecp.ruler.app.mainactivity.EXTRA_UNITS", units)
                .putExtra("fr.ecp.ruler.app.mainactivity.EXTRA_DENSITY", density);
        // setup runs create, start and resume. Idling the main looper then runs work those steps
        // posted, before the test reads any views.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // All three events share one down time and move 10 ms apart, so they form one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    static void click(android.app.Activity activity, int textRes) {
        View root = activity.findViewById(android.R.id.content);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, activity.getString(textRes), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match is required, so a label that appears twice fails loudly instead of
        // clicking the wrong view.
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    @Test
    public void centimetresDragAndSaveStoresTheGapDensity() {
        CalibrateActivity activity = start(CalibrateActivity.class, "mm", 160f);
        TextView instructions = activity.findViewById(R.id.calibrate_instructions_textview);
        RulerCalibrateView view = activity.findViewById(R.id.calibrate_ticks);
        // The tick count feeds both the expected instruction text and the expected gap.
        int cm = view.getNumTicksCentimeters();
        assertTrue(cm > 0);
        assertEquals(activity.getString(R.string.calibrate_instructions, cm, activity.getString(R.string.centimeters)),
                instructions.getText().toString());
        // Centred at 160 px per inch: the gap is cm * 160 / 2.54 px.
        float gap = cm * 160f / 2.54f;
        assertEquals(160f, view.getUserSetDensity(), 0.5f);

        // The left guide starts half a gap left of centre. Dragging it 100 px further left widens
        // the gap by 100 px.
        float left = 600f - gap / 2f;
        drag(view, left, 10f, left - 100f, 10f);
        click(activity, R.string.save);

        // The new gap spans cm centimetres, so px per inch is (gap + 100) / cm × 2.54. E.g. cm = 5
        // gives gap ≈ 314.96, then 414.96 / 5 × 2.54 ≈ 210.8.
        assertEquals((gap + 100f) / cm * 2.54f, storedDensity(), 0.5f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inchesShowTheirTickCountAndCancelKeepsTheStoredDensity() {
        // commit writes at once, so the later check sees 250 unless cancel overwrote it.
        prefs().edit().putFloat(RuntimeEnvironment.getApplication().getString(R.string.ruler_prefs_density), 250f).commit();
        // Fractional inches switch the instructions to inch ticks. The view starts at the 300
        // passed in, not at the stored 250.
        CalibrateActivity activity = start(CalibrateActivity.class, "in-frac", 300f);
        RulerCalibrateView view = activity.findViewById(R.id.calibrate_ticks);
        TextView instructions = activity.findViewById(R.id.calibrate_instructions_textview);
        assertEquals(activity.getString(R.string.calibrate_instructions, view.getNumTicksInches(),
                activity.getString(R.string.inches)), instructions.getText().toString());
        assertEquals(300f, view.getUserSetDensity(), 1f);

        click(activity, R.string.cancel);
        assertTrue(activity.isFinishing());
        assertEquals(250f, storedDensity(), 0f);
    }
}
