/*
 * Names of the prefs file and an intent extra, and the server endpoints, each built once from
 * BASE_URL.
 */
package com.ixnorex.georep.geo_rep_applevel;

import com.ixnorex.georep.BuildConfig;

public class Constants {

    /**
     * Shared preferences: the user's prefs (id, client_id, client_data, network_toggle) and the
     * current check-in (location_id, check_in_time).
     */
    public static final String appName = "appName";
    public static final String check_out = "check_out";

    /**
     * Intent extra naming the screen that started the barcode scanner.
     */
    public static final String BARCODE_CALL_FROM = "barcode_call_from";

    /**
     * The server's base URL. The system property georep.base_url overrides it, so that runs and
     * tests reach a server on this machine.
     */
    public static final String BASE_URL = System.getProperty("georep.base_url", BuildConfig.BASE_URL);

    /**
     * Each endpoint is BASE_URL with its name appended directly, so BASE_URL needs a trailing
     * slash for the name to become its own path segment; all are fixed when the class first loads,
     * so the property must be set before then.
     */
    public static final String Kget_stock_module = BASE_URL + "get_stock_module";
    public static final String Kadd_stock_module = BASE_URL + "add_stock_module";
    public static final String Kadd_transfer = BASE_URL + "add_transfer";
    public static final String Kadd_swopattrader = BASE_URL + "add_swopattrader";
    public static final String Kadd_sellto_trader = BASE_URL + "add_sellto_trader";
    public static final String kAddSims = BASE_URL + "add_sims";
    public static final String kTransferSim = BASE_URL + "transfer_sim";
    public static final String kSimSelltoTrader = BASE_URL + "sim_sellto_trader";
}
