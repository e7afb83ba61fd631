/*
 * Full-screen ZXing camera view that reads one barcode, stores its text in AppController's barcode
 * field and finishes. The camera runs only between onResume and onPause, so it is released
 * whenever the screen is hidden.
 */
package com.ixnorex.georep.activity;

import android.app.Activity;
import android.os.Bundle;

import com.google.zxing.Result;
import com.ixnorex.georep.geo_rep_applevel.AppController;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Camera barcode scanner. The code read is handed back through AppController and the screen
 * closes; the screen that started it picks the code up when it resumes.
 */
public class ScanBarCodeActivityForStockModule extends Activity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // Only the last scan survives: this overwrites any earlier code, and the screen closes
        // after the first result.
        AppController.getInstance().setBarcode(rawResult.getText());
        finish();
    }
}
