/*
 * Shared helpers for the stock tab tests. newUser starts the Node server once per JVM run and
 * gives out rising user ids, so it must run before any post. signIn writes the user's preferences
 * and reference rows and has to come before start, because the activity reads them when it is
 * created. post, addStock and serverStock send form posts through the app's CommonFunctions to
 * Constants.BASE_URL. Replies come back on other threads, so until drives the paused main looper
 * with idle until a condition holds. rows, fragment and the dialog helpers read the screen and act
 * on it.
 */
package com.ixnorex.georep.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixnorex.georep.activity.StockModuleActivity;
import com.ixnorex.georep.geo_rep_applevel.CommonFunctions;
import com.ixnorex.georep.geo_rep_applevel.Constants;
import com.ixnorex.georep.model.DatabaseHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the stock tab's tests share: the server stand-in (stubs/stock-server.js, started once for
 * the whole run on the port that georep.base_url names), a user of their own for each test, the
 * reference tables the larger app's sync would fill, and waiting on the paused main looper.
 */
final class StockTab {

    /**
     * A daemon thread appends to this list while test threads read it, hence the synchronized
     * list; iterating it still needs a lock on the list, as serverLogged takes.
     */
    static final List<String> serverLog = Collections.synchronizedList(new ArrayList<>());
    private static Process server;
    /**
     * The first id handed out is 101, which stays clear of the seeded user 90.
     */
    private static int lastUser = 100;

    /**
     * The second user that signIn adds gets the user's id plus this offset, so user 101's
     * recipient is 5101.
     */
    static final int RECIPIENT_OFFSET = 5000;

    /** Starts the stand-in once, and gives the test a user id that no other test uses. */
    static int newUser() throws Exception {
        if (server == null) {
            // Only the port of georep.base_url is used; URI.create throws NullPointerException
            // when the property is not set.
            String port = String.valueOf(URI.create(System.getProperty("georep.base_url")).getPort());
            // stderr is merged into stdout so one reader sees both streams; the first line read
            // blocks until the process prints something.
            server = new ProcessBuilder("node", "stubs/stock-server.js", port, "src/test/resources/stock-seed.json")
                    .redirectErrorStream(true).start();
            // The process is never stopped between tests; this hook kills it when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String first = out.readLine();
            // Fails fast if the process exits before printing, giving null, or prints something
            // else first.
            if (first == null || !first.contains("listening")) {
                throw new IllegalStateException("stock server did not start: " + first);
            }
            // Draining the output for the rest of the run keeps the pipe from filling and stalling
            // the server, and feeds serverLog.
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = out.readLine()) != null; ) {
                        serverLog.add(line);
                    }
                } catch (Exception ignored) {
                }
            });
            // A daemon thread does not hold the JVM open at exit.
            reader.setDaemon(true);
            reader.start();
        }
        return ++lastUser;
    }

    /** The user's prefs and the check-in, then the reference tables, as the larger app leaves them. */
    static void signIn(int userId, boolean online, String checkInTime, String clientData) {
        Context context = RuntimeEnvironment.getApplication();
        // client_id 7 is the same client_id that addStock posts.
        context.getSharedPreferences(Constants.appName, Context.MODE_PRIVATE).edit()
                .putInt("id", userId).putInt("client_id", 7)
                .putBoolean("network_toggle", online)
                .putString("client_data", clientData).apply();
        context.getSharedPreferences(Constants.check_out, Context.MODE_PRIVATE).edit()
                .putInt("location_id", checkInTime.isEmpty() ? 0 : 2)
                .putString("check_in_time", checkInTime).apply();

        SQLiteDatabase db = new DatabaseHandler(context).getWritableDatabase();
        product(db, "Handset X1", "Device", "X1 handset", "SKU-X1");
        product(db, "Tap2Pay", "Device", "Card terminal", "SKU-T2P");
        product(db, "Paper Roll", "Consumables", "Till roll", "SKU-ROLL");
        product(db, "Vodacom", "Sim", "", "SKU-VOD");
        product(db, "MTN", "Sim", "", "SKU-MTN");
        insert(db, DatabaseHandler.TABLE_CLIENT_USERS, DatabaseHandler.COLUMN_USER_ID, userId, DatabaseHandler.COLUMN_NAME, "Me");
        insert(db, DatabaseHandler.TABLE_CLIENT_USERS, DatabaseHandler.COLUMN_USER_ID, userId + RECIPIENT_OFFSET, DatabaseHandler.COLUMN_NAME, "Thabo");
        insert(db, DatabaseHandler.TABLE_STOCK_MODULE_REASONS, DatabaseHandler.COLUMN_REASON, "Cracked screen");
        insert(db, DatabaseHandler.TABLE_STOCK_MODULE_REASONS, DatabaseHandler.COLUMN_REASON, "Not charging");
        insert(db, DatabaseHandler.TABLE_LOCATIONS, DatabaseHandler.COLUMN_LOCATION_ID, 1, DatabaseHandler.COLUMN_NAME, "Rosebank Mall");
        insert(db, DatabaseHandler.TABLE_LOCATIONS, DatabaseHandler.COLUMN_LOCATION_ID, 2, DatabaseHandler.COLUMN_NAME, "Sandton City");
        insert(db, DatabaseHandler.TABLE_LOCATIONS, DatabaseHandler.COLUMN_LOCATION_ID, 3, DatabaseHandler.COLUMN_NAME, "Menlyn Maine");
        // Closed so that the activity opens the database on its own.
        db.close();
    }

    private static void product(SQLiteDatabase db, String name, String type, String details, String sku) {
        // The product's type is written to both the tag column and the type column.
        insert(db, DatabaseHandler.TABLE_PRODUCTS, DatabaseHandler.COLUMN_NAME, name, DatabaseHandler.COLUMN_PRODUCT_TAG, type,
                DatabaseHandler.COLUMN_PRODUCT_TYPE, type, DatabaseHandler.COLUMN_PRODUCT_DETAILS, details,
                DatabaseHandler.COLUMN_PRODUCT_SKU_CODE, sku);
    }

    private static void insert(SQLiteDatabase db, String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // The arguments run in pairs of column name and value; an odd count throws
        // ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // Every value is stored as text, so the integer id 101 goes in as "101".
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        // insertOrThrow throws SQLException on a failed insert, where insert would return -1.
        db.insertOrThrow(table, null, values);
    }

    /** A form post to the stand-in, as another device of the user's would make it. */
    static String post(String endpoint, String... namesAndValues) throws Exception {
        List<NameValuePair> pairs = new ArrayList<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            pairs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        // Posts on the calling thread and returns the reply body, so the stock exists on the
        // server before the activity starts.
        return CommonFunctions.getHttpUrlConnectionPostRequestResponse(Constants.BASE_URL + endpoint, pairs);
    }

    static void addStock(int userId, String type, String description, String serial, String quantity, String scanCode) throws Exception {
        // Devices go with an empty quantity and consumables with an empty serial, as the callers
        // pass them.
        post("add_stock_module", "client_id", "7", "type", type, "description", description, "details", "",
                "scan_code", scanCode, "user_id", String.valueOf(userId), "serial_number", serial, "quantity", quantity);
    }

    /** The user's stock on the server, as get_stock_module returns it. */
    static String serverStock(int userId) throws Exception {
        return post("get_stock_module", "user_id", String.valueOf(userId));
    }

    static ActivityController<StockModuleActivity> start() throws Exception {
        // setup runs the activity through create, start, resume and visible, and idle then runs
        // what those steps posted to the paused looper.
        ActivityController<StockModuleActivity> controller = Robolectric.buildActivity(StockModuleActivity.class).setup();
        idle();
        return controller;
    }

    /** Starts the tab and waits for its first list. */
    static StockModuleActivity startLoaded() throws Exception {
        StockModuleActivity activity = start().get();
        ListView list = activity.findViewById(com.ixnorex.georep.R.id.lv_id_stock);
        // The list gets an adapter only once its first data is in.
        until(() -> list.getAdapter() != null);
        return activity;
    }

    /** The stand-in's log line for the newest request to this endpoint that its summary matches. */
    static String serverLogged(String endpoint, String summary) throws InterruptedException {
        // A one-element array lets the lambda store the match; the loop keeps the last matching
        // line, which is the newest.
        String[] found = new String[1];
        until(() -> {
            synchronized (serverLog) {
                for (String line : serverLog) {
                    // Wrapping the endpoint as "/get_stock_module " stops it matching a longer
                    // endpoint name that starts the same way.
                    if (line.contains("/" + endpoint + " ") && line.contains(summary)) found[0] = line;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Draws a stroke on the signature pad of a sell dialog. */
    static void sign(Dialog dialog) {
        // The signature pad is taken to be the first child of the dialog's linearLayout.
        View pad = ((ViewGroup) dialog.findViewById(com.ixnorex.georep.R.id.linearLayout)).getChildAt(0);
        // Down, move and up at 0, 10 and 20 milliseconds make one stroke running from (10,10)
        // through (120,60) to (200,40).
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 40, 0));
        idle();
    }

    /** Signs, clears (Submit goes off), signs again (Submit comes back on). */
    static void signAgainAfterClearing(Dialog dialog) {
        sign(dialog);
        click(dialog.findViewById(com.ixnorex.georep.R.id.btn_id_clear_sign));
        // Clearing the signature must turn Submit off, and the second stroke must turn it back on.
        assertFalse(dialog.findViewById(com.ixnorex.georep.R.id.btn_id_submit).isEnabled());
        sign(dialog);
        assertTrue(dialog.findViewById(com.ixnorex.georep.R.id.btn_id_submit).isEnabled());
    }

    static StockForModuleFragment fragment(StockModuleActivity activity) {
        // The tab is taken to be the first fragment in the activity's fragment manager.
        return (StockForModuleFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** The rows the list shows: description | type | serial | last count, one string each. */
    static List<String> rows(StockModuleActivity activity) {
        ListView list = activity.findViewById(com.ixnorex.georep.R.id.lv_id_stock);
        List<String> rows = new ArrayList<>();
        // With no adapter yet the result is empty, not an error, which lets until poll it early.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView builds every row anew from the adapter, so reading does
            // not depend on layout; every child must be a TextView or the cast fails.
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            List<String> cells = new ArrayList<>();
            for (int c = 0; c < row.getChildCount(); c++) {
                cells.add(((TextView) row.getChildAt(c)).getText().toString());
            }
            rows.add(String.join(" | ", cells));
        }
        return rows;
    }

    static void idle() {
        // Moves the paused looper's clock on by 50 milliseconds and runs every task due by then,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the paused main looper until cond holds: replies arrive from other threads. */
    static void until(BooleanSupplier cond) throws InterruptedException {
        // Gives up after 15 seconds; the 10-millisecond sleep gives the reply threads time to post
        // their work.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
        }
    }

    /** Waits for an alert with this message to show, and returns it. */
    static AlertDialog alert(String message) throws InterruptedException {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(View view) {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
        idle();
    }

    static void select(Dialog dialog, int id, int position) {
        ((Spinner) dialog.findViewById(id)).setSelection(position, false);
        idle();
    }

    static void ok(AlertDialog dialog) {
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private StockTab() {
    }
}
