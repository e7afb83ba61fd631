/*
 * SQLiteOpenHelper for one database file holding two stock tables and five reference tables.
 * Models extend it and share its column names, so one constant such as COLUMN_NAME serves
 * products, client_users and locations. The file is opened by the first getReadableDatabase or
 * getWritableDatabase, which runs onCreate for a new file or onUpgrade when the stored version is
 * lower than DATABASE_VERSION; getStringOrEmpty gives readers "" for NULL text.
 */
package com.ixnorex.georep.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database. Every model extends this helper, and onCreate makes every table,
 * because onCreate runs only for whichever helper opens the new file first. The reference tables
 * (products, brand types, client users, reasons, locations) are filled by the app's sync and start
 * empty here.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "georep.db";
    /**
     * Raising this number makes the next open call onUpgrade, which wipes every table, queued
     * submissions included.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * Table names; ALL_TABLES must be kept in step with them.
     */
    public static final String TABLE_STOCK_MODULE_ITEMS = "stock_module_items";
    public static final String TABLE_STOCK_MODULE_SUBMIT = "stock_module_submit";
    public static final String TABLE_PRODUCTS = "products";
    public static final String TABLE_BRAND_TYPES = "brand_types";
    public static final String TABLE_CLIENT_USERS = "client_users";
    public static final String TABLE_STOCK_MODULE_REASONS = "stock_module_reasons";
    public static final String TABLE_LOCATIONS = "locations";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_STOCK_CONTROL_ID = "stock_control_id";
    public static final String COLUMN_CLIENT_ID = "client_id";
    public static final String COLUMN_DELETE_STATUS = "delete_status";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_DETAILS = "details";
    public static final String COLUMN_SERIAL_NUMBER = "serial_number";
    public static final String COLUMN_QUANTITY = "quantity";
    public static final String COLUMN_SCAN_CODE = "scan_code";
    public static final String COLUMN_ACTION = "action";
    public static final String COLUMN_REASON = "reason";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_LOCATION_ID = "location_id";
    public static final String COLUMN_WARE_HOUSE_STATUS = "ware_house_status";
    public static final String COLUMN_RETURN_STATUS = "return_status";
    public static final String COLUMN_RECEIVED_BY = "received_by";
    public static final String COLUMN_REFERENCE = "reference";
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_COUNT_ID = "count_id";
    public static final String COLUMN_ADDED_DATE = "added_date";
    public static final String COLUMN_SELL_REFERENCE = "sell_reference";
    public static final String COLUMN_SIGNATURE = "signature";
    public static final String COLUMN_PRICE = "price";
    public static final String COLUMN_SUBMITTED_FOR = "submitted_for";
    public static final String COLUMN_PHOTO = "photo";
    public static final String COLUMN_TAP2PAY = "tap2pay";
    public static final String COLUMN_PRODUCT_ID = "product_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PRODUCT_TAG = "product_tag";
    public static final String COLUMN_PRODUCT_TYPE = "product_type";
    public static final String COLUMN_PRODUCT_DETAILS = "product_details";
    public static final String COLUMN_PRODUCT_SKU_CODE = "product_sku_code";
    public static final String COLUMN_BRAND_TYPE = "brand_type";

    /**
     * Server copy of stock items, one row per stock_control_id because it is the TEXT primary key;
     * a second insert with the same id fails unless the insert replaces.
     */
    private static final String CREATE_TABLE_STOCK_MODULE_ITEMS = "CREATE TABLE " + TABLE_STOCK_MODULE_ITEMS + " ("
            + COLUMN_STOCK_CONTROL_ID + " TEXT PRIMARY KEY, "
            + COLUMN_CLIENT_ID + " INTEGER, "
            + COLUMN_DELETE_STATUS + " TEXT, "
            + COLUMN_TYPE + " TEXT, "
            + COLUMN_DESCRIPTION + " TEXT, "
            + COLUMN_DETAILS + " TEXT, "
            + COLUMN_SERIAL_NUMBER + " TEXT, "
            + COLUMN_QUANTITY + " TEXT, "
            + COLUMN_SCAN_CODE + " TEXT, "
            + COLUMN_ACTION + " TEXT, "
            + COLUMN_REASON + " TEXT, "
            + COLUMN_USER_ID + " TEXT, "
            + COLUMN_LOCATION_ID + " TEXT, "
            + COLUMN_WARE_HOUSE_STATUS + " TEXT, "
            + COLUMN_RETURN_STATUS + " TEXT, "
            + COLUMN_RECEIVED_BY + " TEXT, "
            + COLUMN_REFERENCE + " TEXT, "
            + COLUMN_COUNT + " TEXT, "
            + COLUMN_COUNT_ID + " TEXT, "
            + COLUMN_ADDED_DATE + " TEXT, "
            + COLUMN_SELL_REFERENCE + " TEXT)";

    /**
     * Queue of offline submissions: the AUTOINCREMENT id keeps rising and is never reused after
     * deletes, while uuid has no constraint and may repeat. It adds signature, price,
     * submitted_for, photo and tap2pay columns and has none for delete_status, action, the two
     * statuses, reference, count, count_id or added_date.
     */
    private static final String CREATE_TABLE_STOCK_MODULE_SUBMIT = "CREATE TABLE " + TABLE_STOCK_MODULE_SUBMIT + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_UUID + " TEXT, "
            + COLUMN_STOCK_CONTROL_ID + " TEXT, "
            + COLUMN_CLIENT_ID + " INTEGER, "
            + COLUMN_TYPE + " TEXT, "
            + COLUMN_DESCRIPTION + " TEXT, "
            + COLUMN_DETAILS + " TEXT, "
            + COLUMN_SCAN_CODE + " TEXT, "
            + COLUMN_USER_ID + " TEXT, "
            + COLUMN_LOCATION_ID + " TEXT, "
            + COLUMN_SERIAL_NUMBER + " TEXT, "
            + COLUMN_QUANTITY + " TEXT, "
            + COLUMN_RECEIVED_BY + " TEXT, "
            + COLUMN_SIGNATURE + " TEXT, "
            + COLUMN_SELL_REFERENCE + " TEXT, "
            + COLUMN_PRICE + " TEXT, "
            + COLUMN_SUBMITTED_FOR + " TEXT, "
            + COLUMN_PHOTO + " TEXT, "
            + COLUMN_REASON + " TEXT, "
            + COLUMN_TAP2PAY + " TEXT)";

    /**
     * No primary key, so the same product_id can be stored twice.
     */
    private static final String CREATE_TABLE_PRODUCTS = "CREATE TABLE " + TABLE_PRODUCTS + " ("
            + COLUMN_PRODUCT_ID + " INTEGER, "
            + COLUMN_NAME + " TEXT, "
            + COLUMN_PRODUCT_TAG + " TEXT, "
            + COLUMN_PRODUCT_TYPE + " TEXT, "
            + COLUMN_PRODUCT_DETAILS + " TEXT, "
            + COLUMN_PRODUCT_SKU_CODE + " TEXT)";

    /**
     * brand_types, client_users and stock_module_reasons have no key either, so duplicates are
     * kept and order comes only from rowid.
     */
    private static final String CREATE_TABLE_BRAND_TYPES = "CREATE TABLE " + TABLE_BRAND_TYPES + " ("
            + COLUMN_BRAND_TYPE + " TEXT)";

    private static final String CREATE_TABLE_CLIENT_USERS = "CREATE TABLE " + TABLE_CLIENT_USERS + " ("
            + COLUMN_USER_ID + " INTEGER, "
            + COLUMN_NAME + " TEXT)";

    private static final String CREATE_TABLE_STOCK_MODULE_REASONS = "CREATE TABLE " + TABLE_STOCK_MODULE_REASONS + " ("
            + COLUMN_REASON + " TEXT)";

    /**
     * location_id is an INTEGER PRIMARY KEY and so stands for the rowid itself: ids must be
     * unique, and rowid order is location_id order.
     */
    private static final String CREATE_TABLE_LOCATIONS = "CREATE TABLE " + TABLE_LOCATIONS + " ("
            + COLUMN_LOCATION_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_NAME + " TEXT, "
            + COLUMN_SERIAL_NUMBER + " TEXT, "
            + COLUMN_DESCRIPTION + " TEXT, "
            + COLUMN_TAP2PAY + " TEXT, "
            + COLUMN_SUBMITTED_FOR + " TEXT)";

    /**
     * Must name every table onCreate makes: a table left out would survive onUpgrade's drops and
     * make the following CREATE TABLE fail because it already exists.
     */
    private static final String[] ALL_TABLES = {
            TABLE_STOCK_MODULE_ITEMS, TABLE_STOCK_MODULE_SUBMIT, TABLE_PRODUCTS, TABLE_BRAND_TYPES,
            TABLE_CLIENT_USERS, TABLE_STOCK_MODULE_REASONS, TABLE_LOCATIONS
    };

    public DatabaseHandler(Context context) {
        // A null factory gives the default cursors; nothing is opened until a database is first
        // requested.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate in a transaction, so if one CREATE fails, none of the
        // tables are kept and the next open tries again.
        db.execSQL(CREATE_TABLE_STOCK_MODULE_ITEMS);
        db.execSQL(CREATE_TABLE_STOCK_MODULE_SUBMIT);
        db.execSQL(CREATE_TABLE_PRODUCTS);
        db.execSQL(CREATE_TABLE_BRAND_TYPES);
        db.execSQL(CREATE_TABLE_CLIENT_USERS);
        db.execSQL(CREATE_TABLE_STOCK_MODULE_REASONS);
        db.execSQL(CREATE_TABLE_LOCATIONS);
    }

    /**
     * Drops every table and makes them again; stored rows are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the drop pass for a table an older file never had.
        for (String table : ALL_TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // Recreating through onCreate keeps one list of CREATE statements for new and upgraded
        // files.
        onCreate(db);
    }

    /**
     * The text in the named column of the cursor's current row, "" when it is NULL.
     */
    protected static String getStringOrEmpty(Cursor cursor, String column) {
        // getColumnIndexOrThrow raises IllegalArgumentException for an unknown column name instead
        // of reading index -1.
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }
}
