/*
 * Model on the shared database helper that turns every client_users row into a ClientUsers, ready
 * for a spinner.
 */
package com.ixnorex.georep.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnorex.georep.DataObject.ClientUsers;

import java.util.ArrayList;

/**
 * Reads the users of the client.
 */
public class ClientUsersDB extends DatabaseHandler {

    public ClientUsersDB(Context context) {
        super(context);
    }

    /**
     * Every stored user, in stored order.
     */
    public ArrayList<ClientUsers> getAllUsers() {
        ArrayList<ClientUsers> users = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_CLIENT_USERS, null, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                ClientUsers user = new ClientUsers();
                // user_id is read as an int, matching the INTEGER column; a NULL name becomes ""
                // through getStringOrEmpty.
                user.setUser_id(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_USER_ID)));
                user.setName(getStringOrEmpty(cursor, COLUMN_NAME));
                users.add(user);
            }
        } finally {
            // Closed in finally, so the cursor and database are released even if a row fails to
            // read.
            cursor.close();
            db.close();
        }
        return users;
    }
}
