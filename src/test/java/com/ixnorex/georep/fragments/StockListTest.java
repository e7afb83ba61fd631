/*
 * Tests of the stock tab's list in StockModuleActivity under Robolectric. Each test takes a fresh
 * user from the StockTab helpers and seeds stock, either by form posts to the local Node server or
 * straight into the local database with storeLocally. It then starts the activity and polls the
 * paused main looper until the list fills, and reads each row back as one "description | type |
 * serial | date" string. The online tests check that the list and StockModuleItemsDb both follow
 * the server. The offline test checks that only the database is read. The remaining tests drive
 * the type spinner, the search box and the scanner activity.
 */
package com.ixnorex.georep.fragments;

import static com.ixnorex.georep.fragments.StockTab.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixnorex.georep.DataObject.stock_module.StockControlModule;
import com.ixnorex.georep.R;
import com.ixnorex.georep.activity.ScanBarCodeActivityForStockModule;
import com.ixnorex.georep.activity.StockModuleActivity;
import com.ixnorex.georep.geo_rep_applevel.Constants;
import com.ixnorex.georep.model.StockModuleItemsDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StockListTest {

    @Test
    public void onlineListStoresTheServersRowsAndShowsThem() throws Exception {
        // A fresh id keeps stock that earlier tests posted to the same long-running server out of
        // this test's list.
        int user = newUser();
        // Passing true stores network_toggle as true, which sends the tab to the server for its
        // list.
        signIn(user, true, "2026-12-16 08:00:00", "{}");
        addStock(user, "Device", "Handset X1", "SN-" + user, "", "SKU-X1");
        addStock(user, "Consumables", "Paper Roll", "", "5", "SKU-ROLL");

        StockModuleActivity activity = start().get();
        // The server's reply comes back on another thread, so the rows are polled for; reading
        // them straight after start could find an empty list.
        until(() -> rows(activity).size() == 2);

        List<String> rows = rows(activity);
        // Rows come in the order the stock was posted; the date cell must be two digits, a
        // three-letter month and two digits.
        assertTrue(rows.get(0), rows.get(0).matches("Handset X1 \\| Device \\| SN-" + user + " \\| \\d\\d-[A-Z][a-z]{2}-\\d\\d"));
        // The consumable was posted with an empty serial and shows "NA" in that cell.
        assertTrue(rows.get(1), rows.get(1).matches("Paper Roll \\| Consumables \\| NA \\| .*"));
        // Loading from the server also writes both rows into the local database.
        assertEquals(2, new StockModuleItemsDb(activity).getAllStockModuleItems().size());

        // Rows added to the shown list after its adapter is attached, then the adapter refreshed:
        // laid out twice, so the new rows' views are recycled too.
        ListView list = activity.findViewById(R.id.lv_id_stock);
        // Appending the two database copies to the fragment's list must reach the shown adapter,
        // since four children are expected below.
        fragment(activity).stockControlModules.addAll(new StockModuleItemsDb(activity).getAllStockModuleItems());
        for (int i = 0; i < 2; i++) {
            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
            // A 2000-pixel exact height lets all four rows be laid out as children; a ListView
            // only makes children for rows that fit, so a shorter height would lower the count.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
        }
        // Two rows from the server plus the two appended copies.
        assertEquals(4, list.getChildCount());
    }

    @Test
    public void offlineListComesFromTheDatabaseAlone() throws Exception {
        int user = newUser();
        // Passing false stores network_toggle as false; the handset is still posted to the server,
        // to show that it never appears.
        signIn(user, false, "2026-12-16 08:00:00", "{}");
        addStock(user, "Device", "Handset X1", "SN-" + user, "", "SKU-X1");
        // Written straight into the database the activity reads, before it starts.
        storeLocally("41", "Consumables", "Paper Roll", "", "2026-12-01 10:15:00");

        StockModuleActivity activity = start().get();

        // Only the database row shows, with its stored date turned into the day, short-month and
        // two-digit-year form.
        assertEquals(Arrays.asList("Paper Roll | Consumables | NA | 01-Dec-26"), rows(activity));
        // Making the fragment visible again must not bring in the server's handset while offline.
        fragment(activity).setUserVisibleHint(true);
        idle();
        assertEquals(Arrays.asList("Paper Roll | Consumables | NA | 01-Dec-26"), rows(activity));
    }

    /** Seeded on the server (stock-seed.json) for user 90: 900 and 902 deleted, 901 not. */
    @Test
    public void loadSkipsDeletedRowsAndPrunesRowsTheServerNoLongerHas() throws Exception {
        // Called only so that the server is started; the seeded user 90 is signed in instead and
        // the returned id is dropped.
        newUser();
        signIn(90, true, "2026-12-16 08:00:00", "{}");
        // Row 900 is also on the server, while 777 is only stored here.
        storeLocally("900", "Device", "Handset X1", "SN-SEED-900", "2026-12-01 10:15:00");
        storeLocally("777", "Device", "Handset X1", "SN-GONE", "2026-12-01 10:15:00");

        StockModuleActivity activity = start().get();
        until(() -> rows(activity).size() == 2);

        List<String> ids = new ArrayList<>();
        for (StockControlModule item : new StockModuleItemsDb(activity).getAllStockModuleItems()) {
            ids.add(item.getStock_control_id());
        }
        // Afterwards the database holds 900 and 901 in that order, and 777, which the server does
        // not return, is gone.
        assertEquals(Arrays.asList("900", "901"), ids);
    }

    @Test
    public void typeFilterAndDescriptionSearch() throws Exception {
        int user = newUser();
        signIn(user, true, "2026-12-16 08:00:00", "{}");
        addStock(user, "Device", "Handset X1", "SN-" + user + "-a", "", "SKU-X1");
        addStock(user, "Consumables", "Paper Roll", "", "5", "SKU-ROLL");
        addStock(user, "Device", "Handset X1", "SN-" + user + "-b", "", "SKU-X1");
        addStock(user, "Device", "Tap2Pay", "SN-" + user + "-c", "", "SKU-T2P");
        StockModuleActivity activity = start().get();
        until(() -> rows(activity).size() == 4);

        Spinner type = activity.findViewById(R.id.sp_id_type);
        // Position 0 shows every type, and position 2 leaves only the Consumables row.
        type.setSelection(2);
        until(() -> rows(activity).size() == 1);
        assertTrue(rows(activity).get(0).startsWith("Paper Roll"));
        type.setSelection(0);
        until(() -> rows(activity).size() == 4);

        AutoCompleteTextView search = activity.findViewById(R.id.actionbar_search_edittext);
        // Three suggestions for four rows: the two handsets share one description, so there are
        // three distinct descriptions.
        assertEquals(3, search.getAdapter().getCount());
        search.setText("Hand");
        idle();
        // Only one suggestion matches "Hand", so position 0 fills the box with it and leaves the
        // two handsets in posting order, a then b.
        tapSuggestion(search, 0);
        assertEquals("Handset X1", search.getText().toString());
        assertEquals(2, rows(activity).size());
        assertTrue(rows(activity).get(1).startsWith("Handset X1 | Device | SN-" + user + "-b"));

        // Clearing the box brings all four rows back.
        search.setText("");
        idle();
        assertEquals(4, rows(activity).size());
    }

    @Test
    public void scannedCodeShowsTheRowsWithThatScanCode() throws Exception {
        int user = newUser();
        signIn(user, true, "2026-12-16 08:00:00", "{}");
        addStock(user, "Device", "Handset X1", "SN-" + user, "", "SKU-X1");
        addStock(user, "Consumables", "Paper Roll", "", "5", "SKU-ROLL");
        ActivityController<StockModuleActivity> controller = start();
        StockModuleActivity activity = controller.get();
        until(() -> rows(activity).size() == 2);

        // The scan button must start the scanner activity, which scan picks up below.
        click(activity.findViewById(R.id.btn_id_scan));
        scan(activity, "SKU-ROLL");
        // The scanner has finished, and pausing and resuming the tab brings it back to the
        // foreground before the rows are read.
        controller.pause().resume();
        idle();

        // Only the paper roll was posted with scan code SKU-ROLL.
        assertEquals(1, rows(activity).size());
        assertTrue(rows(activity).get(0).startsWith("Paper Roll"));
    }

    /** A tap on a row of the box's drop-down list. */
    static void tapSuggestion(AutoCompleteTextView box, int position) {
        // The drop-down has to be showing before one of its items can be clicked.
        box.showDropDown();
        idle();
        ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).performItemClick(position);
        idle();
    }

    /** The scanner screen the tab started, reading the code. */
    static void scan(StockModuleActivity activity, String code) {
        // Takes the newest intent that the activity started off Robolectric's queue; it is null if
        // the scan button started nothing.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanBarCodeActivityForStockModule.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.hasExtra(Constants.BARCODE_CALL_FROM));
        // Built with the tab's own intent, so the scanner sees the BARCODE_CALL_FROM extra checked
        // above.
        ScanBarCodeActivityForStockModule scanner = Robolectric.buildActivity(ScanBarCodeActivityForStockModule.class, intent).setup().get();
        // Only the text and format are given; raw bytes and result points are null.
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.CODE_128));
        assertTrue(scanner.isFinishing());
    }

    /**
     * Saves one row as not deleted with quantity 1, through the app's own database class on the
     * application context, which is the database the activity reads.
     */
    static void storeLocally(String id, String type, String description, String serial, String addedDate) {
        StockControlModule item = new StockControlModule();
        item.setStock_control_id(id);
        item.setDelete_status("0");
        item.setType(type);
        item.setDescription(description);
        item.setSerial_number(serial);
        item.setQuantity("1");
        item.setAdded_date(addedDate);
        new StockModuleItemsDb(RuntimeEnvironment.getApplication()).insert_stockmodule_item(item);
    }
}
