/*
 * Appends offline stock submissions to the submit table, one row per call. Each row is copied from
 * a StockControlModule: uuid, ids, item fields, recipient, signature, price, photo, reason,
 * tap2pay value and the submitted_for tag. Nothing here reads, updates or removes queued rows; the
 * tests read the newest one back by ordering on id, descending. The write gets its own handle and
 * closes it in finally.
 */
package com.ixnorex.georep.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixnorex.georep.DataObject.stock_module.StockControlModule;

/**
 * The queue of stock submissions (sell to trader, swop at trader) made offline, waiting for sync.
 */
public class StockModuleItemsSubmitDb extends DatabaseHandler {

    public StockModuleItemsSubmitDb(Context context) {
        super(context);
    }

    /**
     * Adds the submission to the queue with every field the fragment sets on it, uuid included.
     */
    public void insert_offline_stockmodule_item(StockControlModule item) {
        ContentValues values = new ContentValues();
        // Unlike insert_stockmodule_item, this row has no delete_status, action or warehouse
        // fields, but it adds uuid, signature, price, photo, submitted_for and tap2pay.
        values.put(COLUMN_UUID, item.getUuid());
        values.put(COLUMN_STOCK_CONTROL_ID, item.getStock_control_id());
        values.put(COLUMN_CLIENT_ID, item.getClient_id());
        values.put(COLUMN_TYPE, item.getType());
        values.put(COLUMN_DESCRIPTION, item.getDescription());
        values.put(COLUMN_DETAILS, item.getDetails());
        values.put(COLUMN_SCAN_CODE, item.getScan_code());
        values.put(COLUMN_USER_ID, item.getUser_id());
        values.put(COLUMN_LOCATION_ID, item.getLocation_id());
        values.put(COLUMN_SERIAL_NUMBER, item.getSerial_number());
        values.put(COLUMN_QUANTITY, item.getQuantity());
        values.put(COLUMN_RECEIVED_BY, item.getReceived_by());
        values.put(COLUMN_SIGNATURE, item.getSignature());
        values.put(COLUMN_SELL_REFERENCE, item.getSell_reference());
        values.put(COLUMN_PRICE, item.getPrice());
        values.put(COLUMN_SUBMITTED_FOR, item.getSubmitted_for());
        values.put(COLUMN_PHOTO, item.getPhoto());
        values.put(COLUMN_REASON, item.getReason());
        values.put(COLUMN_TAP2PAY, item.getTap2Pay());

        SQLiteDatabase db = getWritableDatabase();
        try {
            // No existence check is made, so two calls with the same item queue two rows.
            db.insert(TABLE_STOCK_MODULE_SUBMIT, null, values);
        } finally {
            db.close();
        }
    }
}
