/*
 * Lets the user resize a circle drawn for a chosen coin and turns the result into a
 * pixels-per-inch value. onCreate parses the raw coins_info resource into coinsInfo, a map from
 * currency key to a map of coin key to diameter, and fills the currency spinner. Picking a
 * currency refills the coin spinner, and picking a coin sends that coin's diameter to
 * CalibrateCoinView. The OK controls save the view's density to shared preferences and close the
 * screen. Spinners hold display labels, so the selected key is recovered by resolving every key
 * and comparing it with the label.
 */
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fr.ecp.ruler.app.R;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class CalibrateCoinActivity extends AppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    CalibrateCoinView coinView;
    Spinner coinSpinner;
    Spinner currencySpinner;
    /**
     * Currency key, then coin key, then the diameter passed to CalibrateCoinView.setCoinDiameter;
     * the maps' iteration order decides the spinner order.
     */
    LinkedHashMap<String, LinkedHashMap<String, Float>> coinsInfo;

    /**
     * Keys double as string resource names: a matching resource gives a localized label, and a key
     * with no resource (id 0) is shown unchanged.
     */
    private String resolveStringResource(String name) {
        String package_name = getPackageName();
        int id = getResources().getIdentifier(name, "string", package_name);
        if (id == 0) {
            return name;
        } else {
            return getString(id);
        }
    }

    private void populateCurrencySpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        for (Map.Entry<String, LinkedHashMap<String, Float>> currency : coinsInfo.entrySet()) {
            String resolved_name = resolveStringResource(currency.getKey());
            Log.d("CalibrateCoinActivity", resolved_name);
            adapter.add(resolved_name);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(adapter);
    }

    private void populateCoinSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        // Depends on the currency spinner already having a selection; the coin adapter is replaced
        // as a whole on every call.
        LinkedHashMap<String, Float> coinList = coinsInfo.get(getSelectedCurrency());
        for (Map.Entry<String, Float> coin : coinList.entrySet()) {
            String resolved_name = resolveStringResource(coin.getKey());
            Log.d("CalibrateCoinActivity", resolved_name);
            adapter.add(resolved_name);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        coinSpinner.setAdapter(adapter);
    }

    private String getSelectedCurrency() {
        int pos = currencySpinner.getSelectedItemPosition();
        for (Map.Entry<String, LinkedHashMap<String, Float>> currency : coinsInfo.entrySet()) {
            // Each key is resolved and compared with the selected label; if two keys resolve to
            // the same label the first in map order wins, and no match gives an empty string.
            if (resolveStringResource(currency.getKey()).equals(currencySpinner.getItemAtPosition(pos).toString())) {
                return currency.getKey();
            }
        }

        return new String();
    }

    private String getSelectedCoin() {
        int pos = coinSpinner.getSelectedItemPosition();
        LinkedHashMap<String, Float> coinList = coinsInfo.get(getSelectedCurrency());
        for (Map.Entry<String, Float> coin : coinList.entrySet()) {
            // Same label-to-key lookup as for currencies, limited to the selected currency's
            // coins.
            if (resolveStringResource(coin.getKey()).equals(coinSpinner.getItemAtPosition(pos).toString())) {
                return coin.getKey();
            }
        }

        return new String();
    }

    public void exitWithoutChange() {
        Log.d("CalibrateCoinActivity", "Exiting without change...");
        finish();
    }

    @Override
    public void onClick(View view) {
        // The text and image versions of each control run the same action.
        switch(view.getId()) {
            case R.id.calibrate_coin_cancel_button:
            case R.id.calibrate_coin_cancel_img:
                exitWithoutChange();
                break;
            case R.id.calibrate_coin_ok_button:
            case R.id.calibrate_coin_ok_img:
                saveDensity();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibrate_coin);

        coinView = (CalibrateCoinView) findViewById(R.id.calibrate_coin_view);

        // Starts from the caller's density, or 320 when the extra is absent; the view recomputes
        // its circle from it.
        float initialDensity = getIntent().getFloatExtra("fr.ecp.ruler.app.mainactivity.EXTRA_DENSITY", 320f);
        coinView.setUserDensity(initialDensity);

        InputStream inputStream = getResources().openRawResource(R.raw.coins_info);
        CoinsInfoParser parser = new CoinsInfoParser();
        try {
            // A parse exception is only logged, and onCreate carries on.
            coinsInfo = parser.parse(inputStream);
        } catch (Exception e) {
           Log.d("CalibrateCoinActivity", "Parser exception: " + e.toString());
           e.printStackTrace();
       }
       Log.d("CalibrateCoinActivity", "Parsed coins info: " + coinsInfo.toString());

       currencySpinner = (Spinner) findViewById(R.id.currency_spinner);
       // Both spinners share this activity as their listener; onItemSelected tells them apart by
       // view id.
       currencySpinner.setOnItemSelectedListener(this);
       coinSpinner = (Spinner) findViewById(R.id.coin_spinner);
       coinSpinner.setOnItemSelectedListener(this);
       // Only the currency spinner is filled here; the coin spinner is filled from onItemSelected
       // once a currency selection is reported.
       populateCurrencySpinner();

       // Set button handlers
        ImageView cancelImage = (ImageView) findViewById(R.id.calibrate_coin_cancel_img);
        cancelImage.setOnClickListener(this);
        TextView cancelButton = (TextView) findViewById(R.id.calibrate_coin_cancel_button);
        cancelButton.setOnClickListener(this);
        ImageView okImage = (ImageView) findViewById(R.id.calibrate_coin_ok_img);
        okImage.setOnClickListener(this);
        TextView okButton = (TextView) findViewById(R.id.calibrate_coin_ok_button);
        okButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (parent.getId() == R.id.currency_spinner) {
            Log.d("CalibrateCoinActivity", "Item selected in currency spinner: "
                    + currencySpinner.getItemAtPosition(pos).toString());
            populateCoinSpinner();
        } else if (parent.getId() == R.id.coin_spinner) {
            Log.d("CalibrateCoinActivity", "Item selected in coins spinner: "
                    + coinSpinner.getItemAtPosition(pos).toString());
            // Set circle size to coin diameter!
            coinView.setCoinDiameter(coinsInfo.get(getSelectedCurrency()).get(getSelectedCoin()));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void saveDensity() {
        Log.d("CalibrateCoinActivity", "Saving density...");
        CalibrateCoinView coinView = (CalibrateCoinView) findViewById(R.id.calibrate_coin_view);
        // The density is derived from the handle positions as the user left them, not from the
        // intent value.
        float newDensity = coinView.getUserDensity();

        SharedPreferences settings = getSharedPreferences(getString(R.string.ruler_prefs_filename),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(getString(R.string.ruler_prefs_density), newDensity);
        // commit is synchronous, so the value is written before finish.
        editor.commit();

        finish();
    }
}
