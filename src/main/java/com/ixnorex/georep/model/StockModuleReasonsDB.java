/*
 * Lists the rows of the stock-module reasons table as StockModuleReasons objects in rowid order,
 * copying only each row's reason text. The handle and cursor are opened on every call, and both
 * are closed before the list is returned.
 */
package com.ixnorex.georep.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnorex.georep.DataObject.stock_module.StockModuleReasons;

import java.util.ArrayList;

/**
 * Reads the fault reasons offered when swopping a device.
 */
public class StockModuleReasonsDB extends DatabaseHandler {

    public StockModuleReasonsDB(Context context) {
        super(context);
    }

    /**
     * Every stored reason, in stored order.
     */
    public ArrayList<StockModuleReasons> getAllStockModuleReasons() {
        ArrayList<StockModuleReasons> reasons = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_STOCK_MODULE_REASONS, null, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                StockModuleReasons reason = new StockModuleReasons();
                // Every column is selected, but only the reason text is copied onto the object.
                reason.setReason(getStringOrEmpty(cursor, COLUMN_REASON));
                reasons.add(reason);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return reasons;
    }
}
