/*
 * Robolectric tests of the SIM flows on the stock screen: scanning ICCIDs from stock and
 * transferring them, selling them to a trader with a signature, and making sure a scan batch does
 * not carry into the add-stock scanner. Each test takes a fresh user from newUser and signs in
 * online. It then adds two SIMs to that user's stock through startWithTwoSims and drives the
 * dialogs by clicks. Scanner results are fed straight into the fragment. Results are checked both
 * on the reloaded list rows and on the server's stored stock or log.
 */
package com.ixnorex.georep.fragments;

import static com.ixnorex.georep.fragments.StockTab.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixnorex.georep.R;
import com.ixnorex.georep.activity.StockModuleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimStockTest {

    @Test
    public void scannedSimsInStockAreTransferredToAnotherUser() throws Exception {
        int user = newUser();
        StockModuleActivity activity = startWithTwoSims(user);
        ((Spinner) activity.findViewById(R.id.sp_id_type)).setSelection(1);
        until(() -> rows(activity).isEmpty());

        click(activity.findViewById(R.id.btn_id_scan_sims));
        Dialog scanner = latestDialog();
        // For user 7 the stocked ICCIDs are "89710" and "89711". "89799" was never added, so it
        // raises the alert. Scanning "89710" a second time raises the same alert and is not
        // counted again, which leaves the count at one.
        scan(activity, "89" + user + "10");
        scan(activity, "89" + user + "99");
        ok(alert("ICCID not found in stock"));
        scan(activity, "89" + user + "10");
        ok(alert("ICCID not found in stock"));
        assertEquals("Items: 1", ((TextView) scanner.findViewById(R.id.tv_id_scanned_items_count)).getText().toString());

        click(scanner.findViewById(R.id.btn_id_transfer_sim));
        Dialog transfer = latestDialog();
        Spinner recipients = transfer.findViewById(R.id.sp_id_transfer_to);
        assertEquals(1, recipients.getCount());
        assertEquals("Thabo", recipients.getSelectedItem().toString());
        click(transfer.findViewById(R.id.btn_id_transfer));
        ok(alert("Sim stock transferred successfully"));

        // After the transfer the list reloads to one row, the SIM ending in 11 that was not
        // scanned. The server holds the transferred ICCID under the id user plus RECIPIENT_OFFSET.
        until(() -> rows(activity).size() == 1);
        assertTrue(rows(activity).get(0).contains("89" + user + "11"));
        assertTrue(serverStock(user + RECIPIENT_OFFSET).contains("89" + user + "10"));
    }

    @Test
    public void scannedSimsAreSoldToATraderWithASignature() throws Exception {
        int user = newUser();
        StockModuleActivity activity = startWithTwoSims(user);

        click(activity.findViewById(R.id.btn_id_scan_sims));
        Dialog scanner = latestDialog();
        scan(activity, "89" + user + "11");
        click(scanner.findViewById(R.id.btn_id_sellto_trader_sim));
        Dialog sell = latestDialog();
        signAgainAfterClearing(sell);
        type(sell, R.id.et_id_sign_received_by, "Sipho " + user);
        click(sell.findViewById(R.id.btn_id_submit));
        ok(alert("Sim Sell to Trader Successfully"));

        until(() -> rows(activity).size() == 1);
        assertFalse(serverStock(user).contains("89" + user + "11"));
        // The logged sale must not end with a zero-length signature, so the signature drawn again
        // after clearing still reaches the server.
        String sale = serverLogged("sim_sellto_trader", "to \"Sipho " + user + "\"");
        assertFalse(sale, sale.endsWith("signature 0 chars"));
    }

    @Test
    public void scanSimsBatchIsNotCarriedIntoTheNextAddStockBatch() throws Exception {
        int user = newUser();
        StockModuleActivity activity = startWithTwoSims(user);
        click(activity.findViewById(R.id.btn_id_scan_sims));
        Dialog scanner = latestDialog();
        scan(activity, "89" + user + "10");
        // The scanner is closed with one ICCID still pending. The add-stock scanner opened next
        // must start at zero items, and its batch then holds only the typed ICCID ending in 12,
        // giving three rows in total.
        click(scanner.findViewById(R.id.close));

        Dialog addScanner = StockAddTest.openSimScanner(activity);
        assertEquals("Items: 0", ((TextView) addScanner.findViewById(R.id.tv_id_scanned_items_count)).getText().toString());
        StockAddTest.typeIccid(addScanner, "89" + user + "12");
        click(addScanner.findViewById(R.id.btn_id_scanner_add_stock));
        ok(alert("Sim stock addedd successfully"));
        until(() -> rows(activity).size() == 3);
    }

    private static StockModuleActivity startWithTwoSims(int user) throws Exception {
        // true means online mode. The check-in value is non-empty, and the settings object is
        // empty. withoutCheckInSellAsksForALocationFirst passes an empty check-in value instead.
        signIn(user, true, "2026-12-16 08:00:00", "{}");
        addStock(user, "Sim", "Vodacom", "89" + user + "10", "1", "");
        addStock(user, "Sim", "MTN", "89" + user + "11", "1", "");
        StockModuleActivity activity = startLoaded();
        // Both added SIMs must be listed before any scanning starts, so a failed setup shows up
        // here rather than in a later step.
        assertEquals(2, rows(activity).size());
        return activity;
    }

    /** A code the SIM scanner decoded, handed to the tab as the scanner library hands it. */
    private static void scan(StockModuleActivity activity, String iccid) {
        // The Result has no raw bytes and no result points; only its text and barcode format are
        // set, and no camera is involved.
        fragment(activity).handleResult(new Result(iccid, null, null, BarcodeFormat.QR_CODE));
        idle();
    }
}
