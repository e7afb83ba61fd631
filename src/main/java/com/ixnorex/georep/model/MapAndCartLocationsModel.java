/*
 * Writes and reads rows of the locations table for the stock screens. One method records the last
 * stock action queued at a location on that location's row; the other lists every location as a
 * MapDataObject holding only its id and name. Both get a handle from the inherited DatabaseHandler
 * accessors and close it in a finally block, so callers hold no connection between calls.
 */
package com.ixnorex.georep.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The locations the user can visit, and the stock info last recorded at each.
 */
public class MapAndCartLocationsModel extends DatabaseHandler {

    public MapAndCartLocationsModel(Context context) {
        super(context);
    }

    /**
     * Records a queued stock action on the location's row. Does nothing when no row has this
     * location_id.
     */
    public void updateLocationInfoForStockModule(int location_id, String serial_number, String description, String tap2pay, String submitted_for) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SERIAL_NUMBER, serial_number);
        values.put(COLUMN_DESCRIPTION, description);
        values.put(COLUMN_TAP2PAY, tap2pay);
        values.put(COLUMN_SUBMITTED_FOR, submitted_for);

        // The handle is opened only after the values are built, and it is closed in finally, so an
        // exception thrown by update still releases it.
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The id is passed as a bound argument. The count of changed rows that update returns
            // is not passed back, so an unknown id changes zero rows and raises nothing.
            db.update(TABLE_LOCATIONS, values, COLUMN_LOCATION_ID + " = ?", new String[]{String.valueOf(location_id)});
        } finally {
            db.close();
        }
    }

    /**
     * Every stored location, by location_id (the table's rowid).
     */
    public ArrayList<MapDataObject> getAllLocations() {
        ArrayList<MapDataObject> locations = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // A null column list selects every column, and ordering by rowid keeps the order the same
        // from call to call.
        Cursor cursor = db.query(TABLE_LOCATIONS, null, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                MapDataObject location = new MapDataObject();
                // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no
                // location_id column, instead of reading a wrong index.
                location.setLocation_id(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_LOCATION_ID)));
                location.setName(getStringOrEmpty(cursor, COLUMN_NAME));
                locations.add(location);
            }
        } finally {
            // The cursor is closed before the database it was read from.
            cursor.close();
            db.close();
        }
        return locations;
    }
}
