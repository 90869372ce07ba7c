/*
 * Drives the main activity through saving two measurements in different units, deleting one by a
 * touch on its list row, and restoring the other from the list. The stored density makes guide
 * pixel positions map to exact expected readings. Row contents are checked through the list's
 * adapter, while the deleted row is hit through its on-screen layout.
 */
package fr.ecp.ruler.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvono.rulerlib.CalibrateActivityTest;
import com.valvono.rulerlib.RulerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1200dp")
public class MeasurementsTest {
    /**
     * Reads the text of a row's child view by id; it fails with an exception if the id is not
     * found or is not a TextView.
     */
    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void savedMeasurementsAreListedDeletedAndPutBack() {
        // At 160 pixels per inch, guides at 320 and 400 pixels read as 2.00 and 2.50 inches.
        MainActivityTest.storeDensity(160f);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RulerView ruler = activity.findViewById(R.id.ruler_view);
        ListView list = activity.findViewById(R.id.measurements_list);

        // Robolectric's clock starts at the epoch: move it to a known day.
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, Calendar.DECEMBER, 17, 10, 15).getTimeInMillis());
        shadowOf(activity).clickMenuItem(R.id.action_units_in);
        ruler.setLeftGuideX(320f);
        ruler.setTopGuideY(400f);
        shadowOf(activity).clickMenuItem(R.id.action_save_measurement);
        // 100 pixels is 0.625 in, or 15.875 mm, shown as 15.9; 50 pixels is 7.9375 mm, shown as
        // 7.9.
        shadowOf(activity).clickMenuItem(R.id.action_units_mm);
        ruler.setLeftGuideX(100f);
        ruler.setTopGuideY(50f);
        shadowOf(activity).clickMenuItem(R.id.action_save_measurement);

        // Rows follow save order, with the inches entry at index 0 and the millimetre entry at
        // index 1.
        assertEquals(2, list.getAdapter().getCount());
        View inches = list.getAdapter().getView(0, null, list);
        assertEquals("2.00", text(inches, R.id.drawer_list_item_x));
        assertEquals(" in", text(inches, R.id.drawer_list_item_x_units));
        assertEquals("2.50", text(inches, R.id.drawer_list_item_y));
        assertTrue(text(inches, R.id.drawer_list_item_date), text(inches, R.id.drawer_list_item_date).startsWith("Thu, Dec 17"));
        View millimetres = list.getAdapter().getView(1, null, list);
        assertEquals("15.9", text(millimetres, R.id.drawer_list_item_x));
        assertEquals("7.9", text(millimetres, R.id.drawer_list_item_y));
        assertEquals(" mm", text(millimetres, R.id.drawer_list_item_y_units));

        // A tap on the word "Delete", laid over the delete button of the listed mm row.
        shadowOf(Looper.getMainLooper()).idle();
        // The looper was idled so the list has laid out its children; child 1 is the on-screen mm
        // row, matching adapter index 1.
        View row = list.getChildAt(1);
        ArrayList<View> words = new ArrayList<>();
        row.findViewsWithText(words, "Delete", View.FIND_VIEWS_WITH_TEXT);
        int[] rowAt = new int[2], wordAt = new int[2];
        row.getLocationInWindow(rowAt);
        words.get(0).getLocationInWindow(wordAt);
        // Its far corner: the button under the word fills the word's whole area.
        float x = wordAt[0] - rowAt[0] + words.get(0).getWidth() - 5f;
        float y = wordAt[1] - rowAt[1] + words.get(0).getHeight() - 5f;
        // Equal start and end points make the gesture a tap, and the following idle lets the
        // deletion reach the adapter.
        CalibrateActivityTest.drag(row, x, y, x, y);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());

        // Units change to cm and the guides are zeroed, so the restore must set pixel positions
        // regardless of the current unit; the remaining inches entry brings back 320 and 400.
        shadowOf(activity).clickMenuItem(R.id.action_units_cm);
        ruler.setLeftGuideX(0f);
        ruler.setTopGuideY(0f);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        assertEquals(320f, ruler.getLeftGuideX(), 1e-3f);
        assertEquals(400f, ruler.getTopGuideY(), 1e-3f);
    }
}
