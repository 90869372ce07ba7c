package com.valvono.rulerlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import fr.ecp.ruler.app.R;

/**
 * Activity used to calibrate the density value according to the length of one side of a Credit Card.
 */

public class CalibrateCreditCardActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Spinner cardSideSpinner;

    /**
     * Called when exiting without any density change
     * @param v the button view
     */
    public void exitWithoutChange(final View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the layout
        setContentView(R.layout.activity_calibrate_card);

        // transmit the saved density value to the CalibrateCardView
        final CalibrateCreditCardView calibrateCardView = (CalibrateCreditCardView) findViewById(R.id.calibrate_card_view);
        // Falls back to 320 px per inch when the caller passes no density extra.
        calibrateCardView.setUserDensity(getIntent().getFloatExtra("fr.ecp.ruler.app.mainactivity.EXTRA_DENSITY", 320f));
        Log.d("CalibrateCardActivity", "Received intent with user density = " + getIntent().getFloatExtra("fr.ecp.ruler.app.mainactivity.EXTRA_DENSITY", 320f));

        // setup the cards sides spinner
        cardSideSpinner = (Spinner) findViewById(R.id.card_side_spinner);
        // Item order matters: onItemSelected maps position 0 to the long side and any other
        // position to the short side.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item);
        spinnerArrayAdapter.add(getString(R.string.calibration_card_side_long));
        spinnerArrayAdapter.add(getString(R.string.calibration_card_side_short));
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cardSideSpinner.setAdapter(spinnerArrayAdapter);
        cardSideSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calibrate, menu);
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // A Spinner also fires this once for its initial selection, so after onCreate the view is
        // re-laid out for the long side.
        Log.d("CalibrateCardActivity", "New side selected: " + cardSideSpinner.getItemAtPosition(pos).toString());
        final CalibrateCreditCardView calibrateCardView = (CalibrateCreditCardView) findViewById(R.id.calibrate_card_view);
        if(pos == 0) {
            // 3.37 in by 2.125 in are the sides of a standard ID-1 card.
            calibrateCardView.setCardSideSize(3.37f);
        } else {
            calibrateCardView.setCardSideSize(2.125f);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called when saving density changes
     * @param v the button view
     */
    public void saveDensity(View v) {
        final CalibrateCreditCardView calibrateCardView = (CalibrateCreditCardView) findViewById(R.id.calibrate_card_view);
        // Pixels per inch: the gap between the guides divided by the selected side length.
        float userDensity = calibrateCardView.getUserSetDensity();

        // The file and key names come from string resources, so whatever reads the density must
        // use the same resources.
        SharedPreferences preferences = getSharedPreferences(getString(R.string.ruler_prefs_filename), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(getString(R.string.ruler_prefs_density), userDensity);
        // commit() writes synchronously, so the value is stored before finish() closes the screen.
        editor.commit();

        finish();
    }
}
