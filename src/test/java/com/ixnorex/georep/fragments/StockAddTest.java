/*
 * Robolectric tests of adding stock from the stock screen. They cover adding a device online and
 * the server refusing a duplicate, a barcode scan that fills the serial and picks the matching
 * product, SIM batches built from typed and scanned ICCIDs, a batch the server refuses, forms for
 * a type that has no products, the per-network list with a deletion, and refusals in offline mode.
 * The helpers at the bottom open the add dialog, open the SIM scanner with the type set to Sim,
 * type an ICCID into that scanner, and read the texts of a list container. SimStockTest reuses the
 * scanner helpers. Each test uses a fresh user, whose number is built into its serials and ICCIDs.
 */
package com.ixnorex.georep.fragments;

import static com.ixnorex.georep.fragments.StockTab.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixnorex.georep.R;
import com.ixnorex.georep.activity.StockModuleActivity;
import com.ixnorex.georep.model.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StockAddTest {

    @Test
    public void addDeviceOnlineReloadsAndAServerRefusalShowsItsMessage() throws Exception {
        int user = newUser();
        signIn(user, true, "2026-12-16 08:00:00", "{}");
        StockModuleActivity activity = startLoaded();

        Dialog add = openAddDialog(activity);
        type(add, R.id.et_id_stock_serial_num, "SN-" + user);
        click(add.findViewById(R.id.btn_id_add_stock));
        ok(alert("Stock Added Successfully"));
        until(() -> rows(activity).size() == 1);
        // Each row joins description, type and serial with " | ". Only the start of the row is
        // compared because more follows the serial.
        assertTrue(rows(activity).get(0).startsWith("Handset X1 | Device | SN-" + user + " | "));

        add = openAddDialog(activity);
        type(add, R.id.et_id_stock_serial_num, "SN-" + user);
        click(add.findViewById(R.id.btn_id_add_stock));
        // The same serial is submitted a second time, and the alert must carry the server's
        // refusal naming that serial.
        alert("A device with serial number SN-" + user + " is already in stock.");
    }

    @Test
    public void addDialogScanFillsTheSerialAndSelectsTheProductWithThatSku() throws Exception {
        int user = newUser();
        signIn(user, true, "2026-12-16 08:00:00", "{}");
        ActivityController<StockModuleActivity> controller = start();
        StockModuleActivity activity = controller.get();

        Dialog add = openAddDialog(activity);
        // Product type index 1 is chosen before the scan, so the scanned code is matched against
        // that type's products.
        select(add, R.id.sp_id_stock_product_type, 1);
        click(add.findViewById(R.id.btn_id_stock_scan_barcode));
        StockListTest.scan(activity, "SKU-T2P");
        // The activity is paused and resumed after the scan, and the scanned text must still be in
        // the serial field afterwards.
        controller.pause().resume();
        idle();
        assertEquals("SKU-T2P", ((TextView) add.findViewById(R.id.et_id_stock_serial_num)).getText().toString());

        // Switching the type back to index 0 must select, in the description spinner, the product
        // whose SKU equals the scanned code.
        select(add, R.id.sp_id_stock_product_type, 0);
        assertEquals("Tap2Pay", ((Spinner) add.findViewById(R.id.sp_id_stock_description)).getSelectedItem().toString());
    }

    @Test
    public void addSimBatchFromTypedAndScannedIccids() throws Exception {
        int user = newUser();
        signIn(user, true, "2026-12-16 08:00:00", "{}");
        addStock(user, "Sim", "Vodacom", "89" + user + "00", "1", "");
        StockModuleActivity activity = startLoaded();
        ((Spinner) activity.findViewById(R.id.sp_id_type)).setSelection(1);
        until(() -> rows(activity).isEmpty());

        Dialog scanner = openSimScanner(activity);
        typeIccid(scanner, "89" + user + "01");
        // The ICCID ending in 00 is already in stock, so it raises an alert and is not counted.
        // That leaves two items: the typed one ending in 01 and the scanned one ending in 02.
        fragment(activity).handleResult(new Result("89" + user + "02", null, null, BarcodeFormat.QR_CODE));
        fragment(activity).handleResult(new Result("89" + user + "00", null, null, BarcodeFormat.QR_CODE));
        ok(alert("ICCID already exists in stock"));
        assertEquals("Items: 2", ((TextView) scanner.findViewById(R.id.tv_id_scanned_items_count)).getText().toString());

        click(scanner.findViewById(R.id.btn_id_scanner_add_stock));
        ok(alert("Sim stock addedd successfully"));
        until(() -> rows(activity).size() == 3);
        // Three rows result: the one added at setup plus the two new ones. Index 2 holds the ICCID
        // ending in 02, the last one added.
        assertTrue(rows(activity).get(2).startsWith("Vodacom | Sim | 89" + user + "02 | "));
    }

    @Test
    public void simBatchTheServerRefusesShowsItsMessageAndIsKept() throws Exception {
        int user = newUser();
        signIn(user, true, "2026-12-16 08:00:00", "{}");
        StockModuleActivity activity = startLoaded();
        // The SIM is added after the activity has loaded, so the list stays empty and the
        // duplicate is reported by the server's message.
        addStock(user, "Sim", "Vodacom", "89" + user + "00", "1", "");

        Dialog add = openAddDialog(activity);
        select(add, R.id.sp_id_stock_product_type, 2);
        click(add.findViewById(R.id.btn_id_stock_scan_barcode));
        Dialog scanner = latestDialog();
        typeIccid(scanner, "89" + user + "00");
        click(scanner.findViewById(R.id.btn_id_scanner_add_stock));
        ok(alert("SIM 89" + user + "00 is already in stock."));

        // The refused batch is kept. The add dialog's view-list still shows the network heading
        // and the ICCID, and no row was added.
        click(add.findViewById(R.id.btn_id_stock_view_list));
        assertEquals(Arrays.asList("Vodacom", "89" + user + "00"), texts(latestDialog().findViewById(R.id.list_container)));
        assertTrue(rows(activity).isEmpty());
    }

    /** The products table has no Device product: the add and swop forms still open and submit. */
    @Test
    public void formsOpenForATypeWithNoProducts() throws Exception {
        int user = newUser();
        signIn(user, true, "2026-12-16 08:00:00", "{}");
        // Deleting every Device product before the activity starts leaves the device type with no
        // products. Adding a device then stops at the description prompt, while a swop on the
        // device in stock still submits.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .delete(DatabaseHandler.TABLE_PRODUCTS, DatabaseHandler.COLUMN_PRODUCT_TYPE + " = ?", new String[]{"Device"});
        addStock(user, "Device", "Handset X1", "SN-" + user, "", "SKU-X1");
        StockModuleActivity activity = startLoaded();

        Dialog add = openAddDialog(activity);
        type(add, R.id.et_id_stock_serial_num, "SN-" + user + "-2");
        click(add.findViewById(R.id.btn_id_add_stock));
        ok(alert("Please enter a description for the stock item."));

        Dialog item = StockItemActionsTest.openSwop(activity, 0);
        type(item, R.id.et_id_swop_stock_serial_num, "SN-NEW-" + user);
        click(item.findViewById(R.id.btn_id_swop_stock));
        ok(alert("Swop at Trader Successfully"));
    }

    @Test
    public void networkListGroupsByNetworkAndDeletesTheRightIccid() throws Exception {
        int user = newUser();
        signIn(user, true, "2026-12-16 08:00:00", "{}");
        StockModuleActivity activity = startLoaded();
        Dialog add = openAddDialog(activity);
        select(add, R.id.sp_id_stock_product_type, 2);
        click(add.findViewById(R.id.btn_id_stock_scan_barcode));
        Dialog scanner = latestDialog();

        // "111"+user is entered under description index 0, "222"+user after switching to index 1,
        // and "333"+user after switching back to 0. The list groups by network, so "333"+user
        // appears under the first heading next to "111"+user rather than after "222"+user.
        typeIccid(scanner, "111" + user);
        select(add, R.id.sp_id_stock_description, 1);
        typeIccid(scanner, "222" + user);
        select(add, R.id.sp_id_stock_description, 0);
        typeIccid(scanner, "333" + user);
        click(scanner.findViewById(R.id.btn_id_view_list));
        Dialog list = latestDialog();
        LinearLayout container = list.findViewById(R.id.list_container);
        assertEquals(Arrays.asList("Vodacom", "111" + user, "333" + user, "MTN", "222" + user), texts(container));

        // The container's children are heading, "111"+user, "333"+user, heading, "222"+user. Child
        // 2 is therefore the row for "333"+user, and its child 1 is the control that removes it,
        // which drops the count from 3 to 2.
        click(((ViewGroup) container.getChildAt(2)).getChildAt(1));
        assertEquals(Arrays.asList("Vodacom", "111" + user, "MTN", "222" + user), texts(container));
        assertEquals("Items: 2", ((TextView) scanner.findViewById(R.id.tv_id_scanned_items_count)).getText().toString());

        click(list.findViewById(R.id.btn_id_stock_network_list_add_stock));
        ok(alert("Sim stock addedd successfully"));
        String stock = serverStock(user);
        // The server gets the two ICCIDs still in the batch but not the one deleted from the list.
        assertTrue(stock, stock.contains("111" + user) && stock.contains("222" + user) && !stock.contains("333" + user));
    }

    @Test
    public void offlineRefusesOnlineOnlyActions() throws Exception {
        int user = newUser();
        // false signs in offline, so both online-only actions below must be refused.
        signIn(user, false, "2026-12-16 08:00:00", "{}");
        StockModuleActivity activity = startLoaded();

        click(activity.findViewById(R.id.btn_id_scan_sims));
        ok(alert("You are in offline mode. Please go to online mode for this operation"));
        Dialog add = openAddDialog(activity);
        type(add, R.id.et_id_stock_serial_num, "SN-" + user);
        click(add.findViewById(R.id.btn_id_add_stock));
        ok(alert("You are in offline mode. Please go to online mode for this operation."));
        // The refused add sends nothing, so the server's stock does not contain the serial.
        assertFalse(serverStock(user).contains("SN-" + user));
    }

    /**
     * Clicks the screen's add button and returns the newest dialog, the one that click opens.
     */
    static Dialog openAddDialog(StockModuleActivity activity) {
        click(activity.findViewById(R.id.btn_id_add_stock));
        return latestDialog();
    }

    /** The add dialog set to Sim, and its ICCID scanner opened. */
    static Dialog openSimScanner(StockModuleActivity activity) {
        Dialog add = openAddDialog(activity);
        // Index 2 of the product type spinner is Sim, the type whose barcode button opens the
        // ICCID scanner.
        select(add, R.id.sp_id_stock_product_type, 2);
        click(add.findViewById(R.id.btn_id_stock_scan_barcode));
        return latestDialog();
    }

    /** Types an ICCID into the scanner's manual field, as allowed once a scan was tried. */
    static void typeIccid(Dialog scanner, String iccid) throws InterruptedException {
        TextView field = scanner.findViewById(R.id.et_id_serial_num_iccid);
        // The click and the prompt are needed only while the field is unfocusable; when it is
        // focusable, the text is set directly.
        if (!field.isFocusable()) {
            click(field);
            ok(alert("Have you tried scanning first?"));
        }
        field.setText(iccid);
        idle();
        // done_edit adds the typed ICCID to the batch, so it counts toward the scanner's item
        // total the same way a scan does.
        click(scanner.findViewById(R.id.btn_id_done_edit));
    }

    static List<String> texts(ViewGroup container) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // A child is either a TextView (a network heading) or a row group whose first child
            // holds the text (an ICCID row). A result looks like [network, iccid, iccid, network,
            // iccid].
            TextView text = container.getChildAt(i) instanceof TextView ? (TextView) container.getChildAt(i)
                    : (TextView) ((ViewGroup) container.getChildAt(i)).getChildAt(0);
            texts.add(text.getText().toString());
        }
        return texts;
    }
}
