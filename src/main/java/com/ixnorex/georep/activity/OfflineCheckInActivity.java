package com.ixnorex.georep.activity;

import android.app.Activity;

/**
 * The offline check-in screen of the larger app, which the stock tab opens after queuing a sale or
 * swop for sync. Its content is not part of this code.
 */
public class OfflineCheckInActivity extends Activity {
}
