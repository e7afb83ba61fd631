/*
 * Entry screen that loads every stored location into AppController, then adds the stock tab
 * fragment as the whole content view.
 */
package com.ixnorex.georep.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ixnorex.georep.fragments.StockForModuleFragment;
import com.ixnorex.georep.geo_rep_applevel.AppController;
import com.ixnorex.georep.model.MapAndCartLocationsModel;

/**
 * Launcher: hosts the stock tab as a tab host would, telling it that it is visible.
 */
public class StockModuleActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every create, including recreation after a rotation, so the shared list is
        // reloaded from the database each time.
        AppController.getInstance().setAllLocationsList(new MapAndCartLocationsModel(this).getAllLocations());

        // On recreation the fragment manager restores the earlier fragment, so adding another here
        // would stack two copies.
        if (savedInstanceState == null) {
            StockForModuleFragment fragment = new StockForModuleFragment();
            fragment.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
