/*
 * Lets the user adjust a tick-based ruler view and stores the resulting pixels-per-inch value.
 * onCreate hands the unit and starting density from the launching intent to RulerCalibrateView and
 * fills in the instruction text. saveDensity reads the adjusted value back into shared preferences
 * and closes the screen, while exitWithoutChange closes without writing anything.
 */
package com.valvono.rulerlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fr.ecp.ruler.app.R;

public class CalibrateActivity extends AppCompatActivity {
    /**
     * The View argument is ignored; the screen just closes and the stored density stays as it was.
     */
    public void exitWithoutChange(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibrate);

        RulerCalibrateView rulerCalibrateTicks = (RulerCalibrateView) findViewById(R.id.calibrate_ticks);

        String units = getIntent().getStringExtra("fr.ecp.ruler.app.mainactivity.EXTRA_UNITS");
        // Millimetres are calibrated on the centimetre scale, so "mm" is replaced before it
        // reaches the view and the instruction check below.
        if (units.equals("mm"))
            units = "cm";
        rulerCalibrateTicks.setUnits(units);
        // Falls back to 320 pixels per inch when the intent carries no density.
        float initialDensity = getIntent().getFloatExtra("fr.ecp.ruler.app.mainactivity.EXTRA_DENSITY", 320f);
        rulerCalibrateTicks.setUserDensity(initialDensity);
        Log.d("CalibrateActivity", "Received intent with user density = "+getIntent().getFloatExtra("fr.ecp.ruler.app.mainactivity.EXTRA_DENSITY", 320f));

        TextView instructions = (TextView) findViewById(R.id.calibrate_instructions_textview);
        // Only cm, in and in-frac get instruction text; any other unit leaves the layout's text in
        // place.
        if (units.equals("cm"))
            instructions.setText(getString(R.string.calibrate_instructions,
                    rulerCalibrateTicks.getNumTicksCentimeters(), getString(R.string.centimeters)));
        else if (units.equals("in") || units.equals("in-frac"))
            instructions.setText(getString(R.string.calibrate_instructions,
                    rulerCalibrateTicks.getNumTicksInches(), getString(R.string.inches)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calibrate, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void saveDensity(View view) {
        RulerCalibrateView rulerCalibrateView = (RulerCalibrateView) findViewById(R.id.calibrate_ticks);
        // The value comes from the view as the user left it, not from the intent.
        float newDensity = rulerCalibrateView.getUserSetDensity();

        SharedPreferences settings = getSharedPreferences(getString(R.string.ruler_prefs_filename),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(getString(R.string.ruler_prefs_density), newDensity);
        // commit writes synchronously, so the value is stored before the activity finishes.
        editor.commit();

        finish();
    }
}
