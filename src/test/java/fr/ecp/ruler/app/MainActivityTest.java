/*
 * Robolectric tests of the launcher together with the ruler view. They cover where the density
 * comes from, what each calibration menu item sends, and how a saved calibration reaches the ruler
 * on resume. They also check the lengths and labels drawn in each unit. Densities are stored
 * before each activity is built, because onResume reads them, and drawnTexts records what the
 * ruler draws.
 */
package fr.ecp.ruler.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import com.valvono.rulerlib.CalibrateActivity;
import com.valvono.rulerlib.CalibrateActivityTest;
import com.valvono.rulerlib.CalibrateCoinActivity;
import com.valvono.rulerlib.CalibrateCreditCardActivity;
import com.valvono.rulerlib.RulerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1200dp")
public class MainActivityTest {
    /**
     * commit writes at once, so the activity built next reads the value in onResume.
     */
    static void storeDensity(float density) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.ruler_prefs_filename), Context.MODE_PRIVATE).edit()
                .putFloat(app.getString(R.string.ruler_prefs_density), density).commit();
    }

    /** The texts that the ruler draws. */
    static List<String> drawnTexts(View view) {
        List<String> texts = new ArrayList<>();
        // The anonymous Canvas records each text passed to the four-argument drawText overload
        // instead of drawing it. Texts drawn through other overloads are not captured.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    private static RulerView ruler(MainActivity activity) {
        return activity.findViewById(R.id.ruler_view);
    }

    @Test
    public void densityComesFromTheModelTableElse320AndFromStoredPreferences() {
        // The raw table maps this model to 416. An unlisted model then gets 320, and a stored 250
        // overrides both.
        ShadowBuild.setModel("Pixel 7");
        assertEquals(416f, ruler(Robolectric.setupActivity(MainActivity.class)).getCurrentDensity(), 0f);
        ShadowBuild.setModel("Unknown phone");
        assertEquals(320f, ruler(Robolectric.setupActivity(MainActivity.class)).getCurrentDensity(), 0f);
        storeDensity(250f);
        assertEquals(250f, ruler(Robolectric.setupActivity(MainActivity.class)).getCurrentDensity(), 0f);
    }

    @Test
    public void calibrationMenuItemsStartTheirScreenWithBothExtrasAndTheRulerTakesTheNewDensity() {
        storeDensity(300f);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Choosing centimetres first means every calibration intent should carry "cm".
        shadowOf(activity).clickMenuItem(R.id.action_units_cm);
        int[] items = {R.id.action_calibrate_ruler, R.id.action_calibrate_coin, R.id.action_calibrate_card};
        Class<?>[] screens = {CalibrateActivity.class, CalibrateCoinActivity.class, CalibrateCreditCardActivity.class};
        Intent intent = null;
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only its own screen.
            intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals("cm", intent.getStringExtra(MainActivity.EXTRA_UNITS));
            assertEquals(300f, intent.getFloatExtra(MainActivity.EXTRA_DENSITY, 0f), 0f);
        }

        // Pausing and stopping the launcher lets the later restart and resume run onResume again.
        controller.pause().stop();
        CalibrateCreditCardActivity card = Robolectric.buildActivity(CalibrateCreditCardActivity.class, intent).setup().get();
        // The long side at 300 px per inch is wider than the screen, so the guides stop at its edges.
        float calibrated = ((com.valvono.rulerlib.CalibrateCreditCardView) card.findViewById(R.id.calibrate_card_view)).getUserSetDensity();
        assertTrue(calibrated < 300f);
        // The save handler is called directly with a null view.
        card.saveDensity(null);
        assertTrue(card.isFinishing());
        controller.restart().resume();
        // The ruler must now use exactly the density the card screen saved.
        assertEquals(calibrated, ruler(activity).getCurrentDensity(), 0f);
    }

    @Test
    public void draggedGuidesMeasureInEachUnit() {
        // At 160 px per inch, the left guide dragged to 320 px gives 2 in, and the top guide at
        // 380 px gives 2.375 in.
        storeDensity(160f);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RulerView ruler = ruler(activity);
        shadowOf(activity).clickMenuItem(R.id.action_units_in);
        CalibrateActivityTest.drag(ruler, 0f, 300f, 320f, 300f);
        CalibrateActivityTest.drag(ruler, 500f, 0f, 500f, 380f);
        assertEquals(2f, ruler.getMeasuredLengthX(), 1e-4f);
        assertEquals(2.375f, ruler.getMeasuredLengthY(), 1e-4f);
        assertTrue(drawnTexts(ruler).contains("2.00"));

        // Changing units converts the same length: 2 in × 2.54 = 5.08 cm, or 50.8 mm.
        shadowOf(activity).clickMenuItem(R.id.action_units_cm);
        assertEquals(5.08f, ruler.getMeasuredLengthX(), 1e-4f);
        shadowOf(activity).clickMenuItem(R.id.action_units_mm);
        assertEquals(50.8f, ruler.getMeasuredLengthX(), 1e-4f);
        assertTrue(drawnTexts(ruler).contains("50.8"));

        shadowOf(activity).clickMenuItem(R.id.action_units_in_frac);
        List<String> texts = drawnTexts(ruler);
        // In fractional inches the 0.375 part of 2.375 is drawn as 3/8, and ½ also appears among
        // the drawn labels.
        assertTrue(texts.contains("3/8"));
        assertTrue(texts.contains("½"));
    }

    @Test
    public void inchFractionsShowWholeUnitsAsPoint00() {
        // At 100 px per inch, the left guide at 299 px reads 2.99 in and the top guide at 200 px
        // reads 2.00 in.
        storeDensity(100f);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RulerView ruler = ruler(activity);
        shadowOf(activity).clickMenuItem(R.id.action_units_in_frac);
        ruler.setLeftGuideX(299f);
        ruler.setTopGuideY(200f);
        List<String> texts = drawnTexts(ruler);
        // toFraction rounds 0.99 up to 1/1. The drawing must not show 1/1 or 0/1 and must draw .00
        // for both readouts instead.
        assertEquals("1/1", ruler.toFraction(2.99f));
        assertFalse(texts.contains("1/1"));
        assertFalse(texts.contains("0/1"));
        assertEquals(2, java.util.Collections.frequency(texts, ".00"));
    }

    @Test
    public void rulerBuiltInCodeWithNoBackgroundMeasuresAndDraws() {
        // Built in code, with no layout resource or background. It is sized by hand to 800 by 1200
        // px, and a guide at 320 px with 160 px per inch reads 2 in.
        RulerView ruler = new RulerView(Robolectric.setupActivity(MainActivity.class));
        ruler.setDensityPreference(160f);
        ruler.setUnits("in");
        ruler.layout(0, 0, 800, 1200);
        ruler.setLeftGuideX(320f);
        assertEquals(2f, ruler.getMeasuredLengthX(), 1e-4f);
        assertTrue(drawnTexts(ruler).contains("2.00"));
    }
}
