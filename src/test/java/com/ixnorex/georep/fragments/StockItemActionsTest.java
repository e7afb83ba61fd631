/*
 * Robolectric tests of actions on one stock item opened from the list. They cover showing a
 * consumable's details and transferring part of it, selling a device online, refusing a consumable
 * sale above the stock, queuing a sale offline, swopping online with a reason and a photo, keeping
 * the tap2pay value the same online and offline, choosing a location when not checked in, and
 * blocking typed serials when client settings forbid it. Helpers open an item by clicking its row,
 * open the sell dialog or the swop form from it, and read back the newest queued submission or any
 * single column through SQL. Offline results are checked in local tables, online ones in the
 * server's stock and log.
 */
package com.ixnorex.georep.fragments;

import static com.ixnorex.georep.fragments.StockTab.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnorex.georep.R;
import com.ixnorex.georep.activity.OfflineCheckInActivity;
import com.ixnorex.georep.activity.StockModuleActivity;
import com.ixnorex.georep.geo_rep_applevel.Constants;
import com.ixnorex.georep.model.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class StockItemActionsTest {

    @Test
    public void itemDetailsThenTransferPartOfItToAnotherUser() throws Exception {
        int user = newUser();
        signIn(user, true, "2026-12-16 08:00:00", "{}");
        addStock(user, "Consumables", "Paper Roll", "", "5", "SKU-ROLL");
        StockModuleActivity activity = startLoaded();

        Dialog item = openItem(activity, 0);
        // The consumable's quantity of 5 is shown, and the swop button is hidden because swop does
        // not apply to a consumable.
        assertEquals("5", text(item, R.id.et_id_stock_item_qty));
        assertEquals(View.GONE, item.findViewById(R.id.btn_id_swopat_trader).getVisibility());
        click(item.findViewById(R.id.btn_id_stock_transfer));
        Dialog transfer = latestDialog();
        Spinner recipients = transfer.findViewById(R.id.sp_id_transfer_to);
        assertEquals(1, recipients.getCount());
        assertEquals("Thabo", recipients.getSelectedItem().toString());
        type(transfer, R.id.et_id_transfer_qty, "2");
        click(transfer.findViewById(R.id.btn_id_transfer));
        ok(alert("Transfer completed Successfully"));

        until(() -> rows(activity).size() == 1);
        // With 5 in stock and 2 transferred, the sender's server stock drops to 3 and the
        // recipient, user plus RECIPIENT_OFFSET, holds 2.
        assertTrue(serverStock(user).contains("\"Quantity\":\"3\""));
        assertTrue(serverStock(user + RECIPIENT_OFFSET).contains("\"Quantity\":\"2\""));
    }

    @Test
    public void sellDeviceToTraderOnline() throws Exception {
        int user = newUser();
        signIn(user, true, "2026-12-16 08:00:00", "{}");
        addStock(user, "Device", "Handset X1", "SN-" + user, "", "SKU-X1");
        StockModuleActivity activity = startLoaded();

        Dialog sell = openSell(activity);
        signAgainAfterClearing(sell);
        type(sell, R.id.et_id_sign_received_by, "Sipho " + user);
        click(sell.findViewById(R.id.btn_id_submit));
        ok(alert("Sell to Trader Successfully"));

        until(() -> rows(activity).isEmpty());
        assertFalse(serverStock(user).contains("SN-" + user));
        String sale = serverLogged("add_sellto_trader", "to \"Sipho " + user + "\"");
        // The sale is logged against location 2, the same location_id the offline queue records
        // for a checked-in user.
        assertTrue(sale, sale.contains("at location 2 "));
        assertFalse(sale, sale.contains("signature 0 chars"));
    }

    @Test
    public void consumableSaleAboveTheStockIsRefused() throws Exception {
        int user = newUser();
        signIn(user, true, "2026-12-16 08:00:00", "{}");
        addStock(user, "Consumables", "Paper Roll", "", "5", "SKU-ROLL");
        StockModuleActivity activity = startLoaded();

        Dialog sell = openSell(activity);
        // Asking for 7 when only 5 are held is refused before anything is sent, so the server
        // still shows 5.
        type(sell, R.id.et_id_qty_to_sell, "7");
        click(sell.findViewById(R.id.btn_id_submit));
        ok(alert("You have only 5 Items. Please enter valid quantity"));
        assertTrue(serverStock(user).contains("\"Quantity\":\"5\""));
    }

    @Test
    public void sellOfflineIsQueuedForSync() throws Exception {
        int user = newUser();
        signIn(user, false, "2026-12-16 08:00:00", "{}");
        // The item is stored only in the local table, with stock_control_id 51.
        StockListTest.storeLocally("51", "Device", "Handset X1", "SN-" + user, "2026-12-01 10:15:00");
        StockModuleActivity activity = startLoaded();

        Dialog sell = openSell(activity);
        sign(sell);
        type(sell, R.id.et_id_sign_received_by, "Sipho");
        click(sell.findViewById(R.id.btn_id_submit));
        ok(alert("You are in offline mode. Do you want to store in Sync?"));

        // The queued row's uuid starts with "sell_to_trader_" plus the user number. It names item
        // 51, the recipient, a non-empty signature and location 2.
        String[] queued = submitted(activity, "uuid", "stock_control_id", "received_by", "signature", "location_id");
        assertTrue(queued[0], queued[0].startsWith("sell_to_trader_" + user));
        assertEquals("51", queued[1]);
        assertEquals("Sipho", queued[2]);
        assertTrue(queued[3].startsWith("iVBORw0KGgo"));
        assertEquals("2", queued[4]);
        // The item is marked rather than deleted: its delete_status becomes the text "1". The
        // location row gets the serial and the "sell_to_trader" tag in the columns
        // updateLocationInfoForStockModule writes.
        assertEquals("1", column(activity, "SELECT delete_status FROM stock_module_items WHERE stock_control_id = '51'"));
        assertEquals("SN-" + user + "|sell_to_trader", column(activity, "SELECT serial_number || '|' || submitted_for FROM locations WHERE location_id = 2"));
        // After queuing, the activity starts OfflineCheckInActivity and finishes itself.
        assertEquals(OfflineCheckInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swopDeviceAtTraderOnlineWithReasonAndPhoto() throws Exception {
        int user = newUser();
        signIn(user, true, "2026-12-16 08:00:00", "{}");
        addStock(user, "Device", "Tap2Pay", "SN-" + user, "", "SKU-T2P");
        StockModuleActivity activity = startLoaded();

        Dialog swop = openSwop(activity, 0);
        // Reason index 1 is chosen; its text appears in the server log checked below.
        select(swop, R.id.sp_id_swop_stock_faulty_type, 1);
        type(swop, R.id.et_id_swop_stock_serial_num, "SN-NEW-" + user);
        click(swop.findViewById(R.id.ll_id_swop_photo));
        // The photo click starts an image-capture intent for a result. The test reads the output
        // Uri from that intent, registers bytes for it with the shadow content resolver, and
        // returns RESULT_OK in place of a real camera.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream("jpeg-bytes!".getBytes()));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        click(swop.findViewById(R.id.btn_id_swop_stock));
        ok(alert("Swop at Trader Successfully"));

        String logged = serverLogged("add_swopattrader", "SN-NEW-" + user);
        assertTrue(logged, logged.endsWith("reason \"Not charging\", tap2pay \"Yes\", photo 16 chars"));
        until(() -> rows(activity).isEmpty());
    }

    /** The flag sent online and the one queued offline come from the same table. */
    @Test
    public void tap2PayFlagIsTheSameOnlineAndQueuedOffline() throws Exception {
        int user = newUser();
        signIn(user, true, "2026-12-16 08:00:00", "{}");
        addStock(user, "Device", "Handset X1", "SN-" + user + "-1", "", "SKU-X1");
        addStock(user, "Device", "Handset X1", "SN-" + user + "-2", "", "SKU-X1");
        StockModuleActivity activity = startLoaded();

        Dialog swop = openSwop(activity, 0);
        // Choosing description index 1 gives the tap2pay value that the online log must contain.
        select(swop, R.id.sp_id_swop_stock_description, 1);
        click(swop.findViewById(R.id.btn_id_swop_stock));
        ok(alert("Swop at Trader Successfully"));
        assertTrue(serverLogged("add_swopattrader", "(SN-" + user + "-1)").contains("tap2pay \"Tap2Pay removed\""));

        until(() -> rows(activity).size() == 1);
        // Writing network_toggle false switches to offline mode without signing in again. commit
        // writes synchronously, before the next dialog opens.
        activity.getSharedPreferences(Constants.appName, Context.MODE_PRIVATE).edit().putBoolean("network_toggle", false).commit();
        swop = openSwop(activity, 0);
        select(swop, R.id.sp_id_swop_stock_description, 1);
        click(swop.findViewById(R.id.btn_id_swop_stock));
        ok(alert("You are in offline mode. Do you want to store in Sync?"));
        // The queued row carries submitted_for "swop_at_trader" and the same tap2pay text the
        // online call sent.
        assertEquals("swop_at_trader", submitted(activity, "submitted_for")[0]);
        assertEquals("Tap2Pay removed", submitted(activity, "tap2pay")[0]);
    }

    @Test
    public void withoutCheckInSellAsksForALocationFirst() throws Exception {
        int user = newUser();
        // The empty check-in value leaves no current location, so the first submit opens the
        // location picker instead of selling.
        signIn(user, true, "", "{}");
        addStock(user, "Device", "Handset X1", "SN-" + user, "", "SKU-X1");
        StockModuleActivity activity = startLoaded();

        Dialog sell = openSell(activity);
        type(sell, R.id.et_id_sign_received_by, "Sipho " + user);
        click(sell.findViewById(R.id.btn_id_submit));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        AutoCompleteTextView search = picker.findViewById(R.id.actionbar_search_edittext);
        // The typed text filters the picker. The first suggestion is tapped and saved, which
        // closes the picker, and the second submit is then logged at location 3.
        search.setText("Men");
        idle();
        StockListTest.tapSuggestion(search, 0);
        click(picker.findViewById(R.id.go_to_save));
        assertFalse(picker.isShowing());

        click(sell.findViewById(R.id.btn_id_submit));
        ok(alert("Sell to Trader Successfully"));
        serverLogged("add_sellto_trader", "at location 3 to \"Sipho " + user + "\"");
    }

    @Test
    public void typingSerialsIsBlockedWhenTheClientDisablesIt() throws Exception {
        int user = newUser();
        // The client setting disable_imei_serial_input is set to "1", which blocks typing in both
        // serial fields.
        signIn(user, true, "2026-12-16 08:00:00", "{\"disable_imei_serial_input\":\"1\"}");
        addStock(user, "Device", "Handset X1", "SN-" + user, "", "SKU-X1");
        StockModuleActivity activity = startLoaded();

        Dialog item = openItem(activity, 0);
        // The item's serial field is unfocusable and clicking it alerts. The swop field in the
        // same dialog alerts with its own message.
        assertFalse(item.findViewById(R.id.et_id_stock_item_serial_num).isFocusable());
        click(item.findViewById(R.id.et_id_stock_item_serial_num));
        ok(alert("Manual typing not permitted"));
        click(item.findViewById(R.id.btn_id_swopat_trader));
        click(item.findViewById(R.id.et_id_swop_stock_serial_num));
        ok(alert("Manual typing not permitted, please scan serial number"));
    }

    private static Dialog openItem(StockModuleActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_id_stock);
        // The row view comes from the adapter for that position, so the list's click handler gets
        // a view to act on.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        return latestDialog();
    }

    private static Dialog openSell(StockModuleActivity activity) {
        click(openItem(activity, 0).findViewById(R.id.btn_id_sellto_trader));
        return latestDialog();
    }

    static Dialog openSwop(StockModuleActivity activity, int position) {
        Dialog item = openItem(activity, position);
        click(item.findViewById(R.id.btn_id_swopat_trader));
        // The item dialog itself is returned because the swop fields live in it, as the swop-field
        // lookups on that dialog show.
        return item;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Columns of the newest submission queued for sync. */
    private static String[] submitted(Context context, String... columns) {
        SQLiteDatabase db = new DatabaseHandler(context).getReadableDatabase();
        // Ordering by id, descending, puts the newest submission first. moveToFirst is asserted so
        // an empty queue fails the test instead of throwing on getString. The values come back in
        // the order the columns were asked for.
        try (Cursor cursor = db.query(DatabaseHandler.TABLE_STOCK_MODULE_SUBMIT, columns, null, null, null, null, "id DESC")) {
            assertTrue(cursor.moveToFirst());
            String[] values = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = cursor.getString(i);
            }
            return values;
        }
    }

    private static String column(Context context, String sql) {
        SQLiteDatabase db = new DatabaseHandler(context).getReadableDatabase();
        // Returns the first column of the first row of any SQL statement and fails the test if the
        // statement returns no rows.
        try (Cursor cursor = db.rawQuery(sql, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }
}
