/*
 * Reads a boolean from the app prefs on every call, so a change to network_toggle takes effect at
 * the next check.
 */
package com.ixnorex.georep.geo_rep_applevel;

import android.content.Context;

/**
 * The app's online/offline mode switch, kept as network_toggle in the user's prefs. Online when it
 * was never set.
 */
public class NetworkHandler {

    public static boolean isNetworkToggleOn(Context context) {
        return context.getSharedPreferences(Constants.appName, Context.MODE_PRIVATE).getBoolean("network_toggle", true);
    }

    public static boolean isNetworkToggleOff(Context context) {
        return !isNetworkToggleOn(context);
    }
}
