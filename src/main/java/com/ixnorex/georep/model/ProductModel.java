/*
 * Loads the whole products table into Product objects in rowid order. It copies each row's name,
 * tag, type, details and SKU code. Each call opens its own handle and closes it together with the
 * cursor before returning, so the list it returns holds plain objects that stay usable after the
 * connection is gone.
 */
package com.ixnorex.georep.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads the client's product catalogue.
 */
public class ProductModel extends DatabaseHandler {

    public ProductModel(Context context) {
        super(context);
    }

    /**
     * Every stored product, in stored order.
     */
    public ArrayList<Product> getAllProducts() {
        ArrayList<Product> products = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // No selection is given, so every product is returned whatever its type. Ordering by rowid
        // gives the order the rows were stored in.
        Cursor cursor = db.query(TABLE_PRODUCTS, null, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                Product product = new Product();
                product.setName(getStringOrEmpty(cursor, COLUMN_NAME));
                product.setProduct_tag(getStringOrEmpty(cursor, COLUMN_PRODUCT_TAG));
                product.setProduct_type(getStringOrEmpty(cursor, COLUMN_PRODUCT_TYPE));
                product.setProduct_details(getStringOrEmpty(cursor, COLUMN_PRODUCT_DETAILS));
                product.setProduct_sku_code(getStringOrEmpty(cursor, COLUMN_PRODUCT_SKU_CODE));
                products.add(product);
            }
        } finally {
            // The cursor is closed first, then the database, even if reading a row throws.
            cursor.close();
            db.close();
        }
        return products;
    }
}
