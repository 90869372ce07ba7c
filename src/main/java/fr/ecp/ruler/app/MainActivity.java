/*
 * Shows a full-screen ruler beside a drawer list of saved measurements, which are rows of a SQLite
 * table reached through MeasurementDbHelper and shown by a cursor adapter. onCreate must build the
 * helper before the adapter, because the adapter's first cursor comes from that helper. onResume
 * gives the ruler its density each time the screen returns, and calibration screens are started
 * with the ruler's units and density. Saving a row and the adapter's delete callback both query
 * the table again and swap in the new cursor. onDestroy closes the cursor before it closes the
 * helper.
 */
package fr.ecp.ruler.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.valvono.rulerlib.CalibrateActivity;
import com.valvono.rulerlib.CalibrateCoinActivity;
import com.valvono.rulerlib.CalibrateCreditCardActivity;
import com.valvono.rulerlib.DefaultDensityParser;
import com.valvono.rulerlib.MeasurementCursorAdapter;
import com.valvono.rulerlib.MeasurementDatabaseContract.MeasurementEntry;
import com.valvono.rulerlib.MeasurementDbHelper;
import com.valvono.rulerlib.OnRecordDeletedListener;
import com.valvono.rulerlib.RulerView;

import java.util.HashMap;

/**
 * The launcher: a full-screen ruler whose menu sets its units, opens the three calibrations and
 * saves the measurement, with the saved measurements in its drawer.
 */
public class MainActivity extends AppCompatActivity implements OnRecordDeletedListener {
    /**
     * The tests build their intents with these same literal strings, so the keys and those strings
     * must stay equal or the calibration screens get no extras.
     */
    public static final String EXTRA_UNITS = "fr.ecp.ruler.app.mainactivity.EXTRA_UNITS";
    public static final String EXTRA_DENSITY = "fr.ecp.ruler.app.mainactivity.EXTRA_DENSITY";

    /**
     * All three are set in onCreate and then used by the lifecycle, menu and list callbacks.
     */
    RulerView rulerView;
    MeasurementDbHelper dbHelper;
    MeasurementCursorAdapter measurementsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rulerView = (RulerView) findViewById(R.id.ruler_view);

        // Must come before the adapter line, because queryMeasurements reads dbHelper.
        dbHelper = new MeasurementDbHelper(this);
        measurementsAdapter = new MeasurementCursorAdapter(this, queryMeasurements());
        // Registers this activity so that a delete made from a list row comes back through
        // onRecordDeleted and reloads the list.
        measurementsAdapter.setListener(this);
        ListView measurementsList = (ListView) findViewById(R.id.measurements_list);
        measurementsList.setAdapter(measurementsAdapter);
        measurementsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored values are in the row's units, which the guide setters convert from.
                Cursor cursor = (Cursor) measurementsAdapter.getItem(position);
                // Columns are looked up by name on each click, so the code does not depend on the
                // order of the table's columns.
                String units = cursor.getString(cursor.getColumnIndex(MeasurementEntry.COLUMN_NAME_UNITS));
                rulerView.setLeftGuide(cursor.getString(cursor.getColumnIndex(MeasurementEntry.COLUMN_NAME_X)), units);
                rulerView.setTopGuide(cursor.getString(cursor.getColumnIndex(MeasurementEntry.COLUMN_NAME_Y)), units);
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
            }
        });
    }

    /**
     * The calibration screens store a new density and finish, so it is read again each time this
     * screen comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 0f is the value when nothing is stored yet, and no real density is 0.
        float density = getSharedPreferences(getString(R.string.ruler_prefs_filename), Context.MODE_PRIVATE)
                .getFloat(getString(R.string.ruler_prefs_density), 0f);
        // A positive stored value wins. Otherwise the model table or the 320 fallback is used,
        // e.g. nothing stored gives 0, then getDefaultDensity.
        rulerView.setDensityPreference(density > 0 ? density : getDefaultDensity());
    }

    @Override
    protected void onDestroy() {
        // changeCursor closes the cursor it replaces, so the adapter's cursor is closed while the
        // database is still open.
        measurementsAdapter.changeCursor(null);
        dbHelper.close();
        super.onDestroy();
    }

    private Cursor queryMeasurements() {
        // The null arguments mean every column, every row and the database's own order.
        return dbHelper.getReadableDatabase().query(MeasurementEntry.TABLE_NAME, null, null, null, null, null, null);
    }

    private void reloadMeasurements() {
        // Swapping the cursor also closes the previous one, so repeated saves and deletes do not
        // leave cursors open.
        measurementsAdapter.changeCursor(queryMeasurements());
    }

    /**
     * Called by the adapter once it has deleted a row.
     */
    @Override
    public void onRecordDeleted() {
        reloadMeasurements();
    }

    /**
     * Stores the ruler's lengths in its current units, dated in the RFC 2445 form that the adapter
     * parses back.
     */
    private void saveMeasurement() {
        Time now = new Time();
        // Takes the device's local time.
        now.setToNow();
        ContentValues values = new ContentValues();
        // Lengths are stored as text, so the adapter and the guide setters parse them back from
        // strings.
        values.put(MeasurementEntry.COLUMN_NAME_X, Float.toString(rulerView.getMeasuredLengthX()));
        values.put(MeasurementEntry.COLUMN_NAME_Y, Float.toString(rulerView.getMeasuredLengthY()));
        values.put(MeasurementEntry.COLUMN_NAME_UNITS, rulerView.getUnits());
        values.put(MeasurementEntry.COLUMN_NAME_DATE, now.format2445());
        // The list is reloaded only after the insert, so the new row appears at once.
        dbHelper.getWritableDatabase().insert(MeasurementEntry.TABLE_NAME, null, values);
        reloadMeasurements();
    }

    /**
     * The density of this device model in the raw densities table, else the 320 pixels per inch
     * that the calibration screens assume.
     */
    private float getDefaultDensity() {
        try {
            // Malformed XML, a wrong root or an empty density makes the parser throw (see
            // ParsersTest); the catch below turns any such failure into the fallback.
            HashMap<String, Integer> densities = new DefaultDensityParser()
                    .parse(getResources().openRawResource(R.raw.densities));
            // The key must match Build.MODEL exactly, apart from the spaces that the parser trims
            // around comma-separated model names.
            Integer density = densities.get(Build.MODEL);
            if (density != null) {
                return density;
            }
        } catch (Exception e) {
            // A parse failure is only logged, so a broken table still gives 320 and never stops
            // the screen.
            Log.d("MainActivity", "Parser exception: " + e.toString());
        }
        return 320f;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu show.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true. Any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_units_cm:
                rulerView.setUnits("cm");
                return true;
            case R.id.action_units_mm:
                rulerView.setUnits("mm");
                return true;
            case R.id.action_units_in:
                rulerView.setUnits("in");
                return true;
            case R.id.action_units_in_frac:
                rulerView.setUnits("in-frac");
                return true;
            case R.id.action_calibrate_ruler:
                return calibrate(CalibrateActivity.class);
            case R.id.action_calibrate_coin:
                return calibrate(CalibrateCoinActivity.class);
            case R.id.action_calibrate_card:
                return calibrate(CalibrateCreditCardActivity.class);
            case R.id.action_save_measurement:
                saveMeasurement();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true so the menu cases can return its result directly.
     */
    private boolean calibrate(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        intent.putExtra(EXTRA_UNITS, rulerView.getUnits());
        // Sends the density the ruler uses now, so the calibration starts from what is on screen.
        // The value that screen saves is read back in onResume.
        intent.putExtra(EXTRA_DENSITY, rulerView.getCurrentDensity());
        startActivity(intent);
        return true;
    }
}
