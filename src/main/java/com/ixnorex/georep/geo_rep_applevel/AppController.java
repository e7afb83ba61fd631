/*
 * Lazily made singleton that holds plain fields for the process's lifetime; setters replace
 * references and getters return them, not copies. Nothing here persists them, so they are gone
 * when the process ends.
 */
package com.ixnorex.georep.geo_rep_applevel;

import com.ixnorex.georep.DataObject.stock_module.StockControlModule;
import com.ixnorex.georep.model.MapDataObject;
import com.ixnorex.georep.model.Product;

import java.util.ArrayList;

/**
 * Values handed between screens: the code a scanner activity read, the lists handed to it, and the
 * stored locations the location picker reads.
 */
public class AppController {

    private static AppController instance;

    /**
     * Starts as "" and only setBarcode changes it; nothing here clears it after it is read, so a
     * reader sees the last scan until it is overwritten.
     */
    private String barcode = "";
    private ArrayList<StockControlModule> stockControlModules;
    private ArrayList<Product> stockModProducts;
    private ArrayList<MapDataObject> allLocationsList = new ArrayList<>();

    /**
     * Synchronized, so threads that call it at once still share one instance.
     */
    public static synchronized AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setStockControlModules(ArrayList<StockControlModule> stockControlModules) {
        this.stockControlModules = stockControlModules;
    }

    public void setStockModProducts(ArrayList<Product> stockModProducts) {
        this.stockModProducts = stockModProducts;
    }

    public ArrayList<MapDataObject> getAllLocationsList() {
        return allLocationsList;
    }

    public void setAllLocationsList(ArrayList<MapDataObject> allLocationsList) {
        this.allLocationsList = allLocationsList;
    }
}
