/*
 * Fills drawer list rows from the Measurements table columns _id, date, x, y and units. Each row
 * shows both values with their units and an abbreviated weekday, date and time. Its delete button
 * removes that row through MeasurementDbHelper, then calls the OnRecordDeletedListener.
 * setListener needs to be called before any delete button is tapped, since the click handler calls
 * the listener directly.
 */
package com.valvono.rulerlib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import fr.ecp.ruler.app.R;

import java.text.DecimalFormat;

public class MeasurementCursorAdapter extends CursorAdapter {
    private OnRecordDeletedListener listener;
    private LayoutInflater inflater;

    public MeasurementCursorAdapter(Context context, Cursor cursor) {
        // Passing false turns off automatic requery, so this adapter never reloads its cursor on
        // its own.
        super(context, cursor, false);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list attaches the row view itself.
        return inflater.inflate(R.layout.drawer_list_item, parent, false);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        TextView xValue = (TextView) view.findViewById(R.id.drawer_list_item_x);
        TextView xUnits = (TextView) view.findViewById(R.id.drawer_list_item_x_units);
        TextView yValue = (TextView) view.findViewById(R.id.drawer_list_item_y);
        TextView yUnits = (TextView) view.findViewById(R.id.drawer_list_item_y_units);
        TextView readableDate = (TextView) view.findViewById(R.id.drawer_list_item_date);
        ImageView deleteButton = (ImageView) view.findViewById(R.id.drawer_list_delete_item_button);
        DecimalFormat df;

        // Millimetres get one decimal and other units two, so 3.14159 shows as "3.1" or "3.14";
        // the 0 in the pattern keeps a leading digit, as in "0.5".
        if (cursor.getString(cursor.getColumnIndex("units")).equals("mm")) {
            df = new DecimalFormat("###0.0");
        } else {
            df = new DecimalFormat("###0.00");
        }

        // The id is copied out now because the click handler runs later, after the cursor has
        // moved on to other rows.
        String id = cursor.getString(cursor.getColumnIndex("_id"));

        // Get X value
        String text_x = cursor.getString(cursor.getColumnIndex("x")).replace(',', '.');
        // Commas are turned into dots so "3,5" parses as 3.5; text that still fails to parse
        // leaves 0.
        float value_x = 0;
        try {
            value_x = Float.parseFloat(text_x);
        } catch (NumberFormatException ignored) {}
        xValue.setText(df.format(value_x));
        xUnits.setText(" " + cursor.getString(cursor.getColumnIndex("units")));

        // Get Y value
        String text_y = cursor.getString(cursor.getColumnIndex("y")).replace(',', '.');
        float value_y = 0;
        try {
            value_y = Float.parseFloat(text_y);
        } catch (NumberFormatException ignored) {}
        yValue.setText(df.format(value_y));
        yUnits.setText(" " + cursor.getString(cursor.getColumnIndex("units")));

        // Get date
        String date = cursor.getString(cursor.getColumnIndex("date"));
        Time time = new Time();
        // Time.parse reads the stored text, and toMillis(false) turns it into the timestamp
        // DateUtils formats.
        time.parse(date);
        String readableTime = DateUtils.formatDateTime(context, time.
                        toMillis(false),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH
        );
        // The length check keeps substring from failing on an empty string before the first letter
        // is upper-cased.
        if (readableTime.length() >= 1)
            readableTime = readableTime.substring(0, 1).toUpperCase() + readableTime.substring(1);
        readableDate.setText(readableTime);

        // A recycled row view gets a fresh click listener here, replacing the one holding another
        // row's id.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("DrawerListItem", "Delete record #" + id);

                MeasurementDbHelper dbHelper = new MeasurementDbHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Each click opens its own writable database and closes it right after the delete.
                db.delete("Measurements", "_id=" + id, null);
                db.close();

                // The adapter does not reload its cursor itself, so the deleted row stays on
                // screen until the owner swaps in a new one.
                listener.onRecordDeleted();
            }
        });
    }

    public void setListener(OnRecordDeletedListener listener) {
        this.listener = listener;
    }
}
