package fr.ecp.ruler.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.valvono.rulerlib.CalibrateActivity;
import com.valvono.rulerlib.CalibrateCoinActivity;
import com.valvono.rulerlib.CalibrateCreditCardActivity;
import com.valvono.rulerlib.DefaultDensityParser;
import com.valvono.rulerlib.RulerView;

import java.util.HashMap;

/**
 * The launcher: a full-screen ruler whose menu sets its units and opens the three calibrations.
 */
public class MainActivity extends AppCompatActivity {
    public static final String EXTRA_UNITS = "fr.ecp.ruler.app.mainactivity.EXTRA_UNITS";
    public static final String EXTRA_DENSITY = "fr.ecp.ruler.app.mainactivity.EXTRA_DENSITY";

    RulerView rulerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rulerView = (RulerView) findViewById(R.id.ruler_view);
    }

    /**
     * The calibration screens store a new density and finish, so it is read again each time this
     * screen comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        float density = getSharedPreferences(getString(R.string.ruler_prefs_filename), Context.MODE_PRIVATE)
                .getFloat(getString(R.string.ruler_prefs_density), 0f);
        rulerView.setDensityPreference(density > 0 ? density : getDefaultDensity());
    }

    /**
     * The density of this device model in the raw densities table, else the 320 pixels per inch
     * that the calibration screens assume.
     */
    private float getDefaultDensity() {
        try {
            HashMap<String, Integer> densities = new DefaultDensityParser()
                    .parse(getResources().openRawResource(R.raw.densities));
            Integer density = densities.get(Build.MODEL);
            if (density != null) {
                return density;
            }
        } catch (Exception e) {
            Log.d("MainActivity", "Parser exception: " + e.toString());
        }
        return 320f;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean calibrate(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        intent.putExtra(EXTRA_UNITS, rulerView.getUnits());
        intent.putExtra(EXTRA_DENSITY, rulerView.getCurrentDensity());
        startActivity(intent);
        return true;
    }
}
