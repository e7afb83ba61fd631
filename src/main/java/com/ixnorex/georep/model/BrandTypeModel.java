/*
 * Model on the shared database helper that turns every brand_types row into a BrandType.
 */
package com.ixnorex.georep.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads the client's brand types.
 */
public class BrandTypeModel extends DatabaseHandler {

    public BrandTypeModel(Context context) {
        super(context);
    }

    /**
     * Every stored brand type, in stored order, in a new list the caller may change.
     */
    public ArrayList<BrandType> getAllBrandsTypes() {
        ArrayList<BrandType> brandTypes = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Reads all columns, ordered by rowid; an empty table gives an empty list.
        Cursor cursor = db.query(TABLE_BRAND_TYPES, null, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                BrandType brandType = new BrandType();
                brandType.setBrand_type(getStringOrEmpty(cursor, COLUMN_BRAND_TYPE));
                brandTypes.add(brandType);
            }
        } finally {
            // The finally closes the cursor and the database even when reading a row throws.
            cursor.close();
            db.close();
        }
        return brandTypes;
    }
}
