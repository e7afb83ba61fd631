/*
 * Local copy of the user's stock items, one row per stock_control_id, with read, existence-check,
 * insert, delete and delete_status update operations. Every method gets its own handle from the
 * inherited DatabaseHandler accessors and closes it, along with any cursor, in finally.
 * insert_stockmodule_item does no existence check itself; isStockModuleItemExist answers that
 * separately. update_delete_status marks an item but keeps the row, deleteRow removes the row, and
 * getAllStockModuleItems returns marked and unmarked rows alike.
 */
package com.ixnorex.georep.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnorex.georep.DataObject.stock_module.StockControlModule;

import java.util.ArrayList;

/**
 * The user's stock items as last received from the server, keyed by stock_control_id.
 */
public class StockModuleItemsDb extends DatabaseHandler {

    public StockModuleItemsDb(Context context) {
        super(context);
    }

    /**
     * Every stored item, whatever its delete_status, in the order they were inserted.
     */
    public ArrayList<StockControlModule> getAllStockModuleItems() {
        ArrayList<StockControlModule> items = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // A null column list reads every column, so each lookup by name below finds its column in
        // this cursor.
        Cursor cursor = db.query(TABLE_STOCK_MODULE_ITEMS, null, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                StockControlModule item = new StockControlModule();
                item.setStock_control_id(getStringOrEmpty(cursor, COLUMN_STOCK_CONTROL_ID));
                // client_id is the one field read as an int, and getColumnIndexOrThrow throws
                // IllegalArgumentException if that column is absent. Every other field is read
                // through getStringOrEmpty and stays text.
                item.setClient_id(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CLIENT_ID)));
                item.setDelete_status(getStringOrEmpty(cursor, COLUMN_DELETE_STATUS));
                item.setType(getStringOrEmpty(cursor, COLUMN_TYPE));
                item.setDescription(getStringOrEmpty(cursor, COLUMN_DESCRIPTION));
                item.setDetails(getStringOrEmpty(cursor, COLUMN_DETAILS));
                item.setSerial_number(getStringOrEmpty(cursor, COLUMN_SERIAL_NUMBER));
                item.setQuantity(getStringOrEmpty(cursor, COLUMN_QUANTITY));
                item.setScan_code(getStringOrEmpty(cursor, COLUMN_SCAN_CODE));
                item.setAction(getStringOrEmpty(cursor, COLUMN_ACTION));
                item.setReason(getStringOrEmpty(cursor, COLUMN_REASON));
                item.setUser_id(getStringOrEmpty(cursor, COLUMN_USER_ID));
                // location_id is kept as text on the item here, while MapAndCartLocationsModel
                // reads the same column name as an int.
                item.setLocation_id(getStringOrEmpty(cursor, COLUMN_LOCATION_ID));
                item.setWare_house_status(getStringOrEmpty(cursor, COLUMN_WARE_HOUSE_STATUS));
                item.setReturn_status(getStringOrEmpty(cursor, COLUMN_RETURN_STATUS));
                item.setReceived_by(getStringOrEmpty(cursor, COLUMN_RECEIVED_BY));
                item.setReference(getStringOrEmpty(cursor, COLUMN_REFERENCE));
                item.setCount(getStringOrEmpty(cursor, COLUMN_COUNT));
                item.setCount_id(getStringOrEmpty(cursor, COLUMN_COUNT_ID));
                item.setAdded_date(getStringOrEmpty(cursor, COLUMN_ADDED_DATE));
                item.setSell_reference(getStringOrEmpty(cursor, COLUMN_SELL_REFERENCE));
                items.add(item);
            }
        } finally {
            // Closing in finally releases the cursor and the handle even when a row fails to read.
            cursor.close();
            db.close();
        }
        return items;
    }

    /**
     * Whether an item with this stock_control_id is stored.
     */
    public boolean isStockModuleItemExist(String stock_control_id) {
        SQLiteDatabase db = getReadableDatabase();
        // Only the key column is projected because the result is used just to test for presence.
        // The id is passed as a bound argument, so quotes in it need no escaping.
        Cursor cursor = db.query(TABLE_STOCK_MODULE_ITEMS, new String[]{COLUMN_STOCK_CONTROL_ID},
                COLUMN_STOCK_CONTROL_ID + " = ?", new String[]{stock_control_id}, null, null, null);
        try {
            // moveToFirst is true when at least one row matched, so two rows with the same id also
            // give true. The result is computed before finally closes the cursor and the database.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Stores every server field of the item.
     */
    public void insert_stockmodule_item(StockControlModule item) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STOCK_CONTROL_ID, item.getStock_control_id());
        values.put(COLUMN_CLIENT_ID, item.getClient_id());
        // delete_status is copied from the item as well, so a stored row keeps the status it
        // arrived with until update_delete_status changes it.
        values.put(COLUMN_DELETE_STATUS, item.getDelete_status());
        values.put(COLUMN_TYPE, item.getType());
        values.put(COLUMN_DESCRIPTION, item.getDescription());
        values.put(COLUMN_DETAILS, item.getDetails());
        values.put(COLUMN_SERIAL_NUMBER, item.getSerial_number());
        values.put(COLUMN_QUANTITY, item.getQuantity());
        values.put(COLUMN_SCAN_CODE, item.getScan_code());
        values.put(COLUMN_ACTION, item.getAction());
        values.put(COLUMN_REASON, item.getReason());
        values.put(COLUMN_USER_ID, item.getUser_id());
        values.put(COLUMN_LOCATION_ID, item.getLocation_id());
        values.put(COLUMN_WARE_HOUSE_STATUS, item.getWare_house_status());
        values.put(COLUMN_RETURN_STATUS, item.getReturn_status());
        values.put(COLUMN_RECEIVED_BY, item.getReceived_by());
        values.put(COLUMN_REFERENCE, item.getReference());
        values.put(COLUMN_COUNT, item.getCount());
        values.put(COLUMN_COUNT_ID, item.getCount_id());
        values.put(COLUMN_ADDED_DATE, item.getAdded_date());
        values.put(COLUMN_SELL_REFERENCE, item.getSell_reference());

        SQLiteDatabase db = getWritableDatabase();
        try {
            // Each call adds a new row. Storing an item that is already present is not checked for
            // here.
            db.insert(TABLE_STOCK_MODULE_ITEMS, null, values);
        } finally {
            db.close();
        }
    }

    /**
     * Deletes the item with this stock_control_id.
     */
    public void deleteRow(String stock_control_id) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Every row with this stock_control_id is removed, and an unknown id removes nothing.
            db.delete(TABLE_STOCK_MODULE_ITEMS, COLUMN_STOCK_CONTROL_ID + " = ?", new String[]{stock_control_id});
        } finally {
            db.close();
        }
    }

    /**
     * Sets the item's delete_status, stored as text (1 becomes "1") like the server's value.
     */
    public void update_delete_status(String stock_control_id, int delete_status) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DELETE_STATUS, String.valueOf(delete_status));

        SQLiteDatabase db = getWritableDatabase();
        try {
            // All rows with this id get the new status, and none change if the id is unknown. The
            // rows stay in the table, so getAllStockModuleItems still returns them with the new
            // value.
            db.update(TABLE_STOCK_MODULE_ITEMS, values, COLUMN_STOCK_CONTROL_ID + " = ?", new String[]{stock_control_id});
        } finally {
            db.close();
        }
    }
}
