package com.ixnorex.georep.fragments;

import static com.ixnorex.georep.fragments.StockTab.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnorex.georep.activity.StockModuleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StockListTest {

    @Test
    public void onlineListStoresTheServersRowsAndShowsThem() throws Exception {
        int user = newUser();
        signIn(user, true, "2026-12-16 08:00:00", "{}");
        addStock(user, "Device", "Handset X1", "SN-" + user, "", "SKU-X1");
        addStock(user, "Consumables", "Paper Roll", "", "5", "SKU-ROLL");

        StockModuleActivity activity = start().get();
        until(() -> rows(activity).size() == 2);

        List<String> rows = rows(activity);
        assertTrue(rows.get(0), rows.get(0).matches("Handset X1 \\| Device \\| SN-" + user + " \\| \\d\\d-[A-Z][a-z]{2}-\\d\\d"));
        assertTrue(rows.get(1), rows.get(1).matches("Paper Roll \\| Consumables \\| NA \\| .*"));
    }
}
