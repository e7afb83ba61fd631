/*
 * Stand-in for the camera scanner library com.gpfreetech.awesomescanner, which no package
 * registry serves. It keeps only what the stock tab calls. There is no camera here: the preview
 * starts and stops, but nothing is ever decoded, so the callback is never called.
 */
package com.gpfreetech.awesomescanner.ui;

import android.app.Activity;

import com.gpfreetech.awesomescanner.util.DecodeCallback;

public class GpCodeScanner {

    private DecodeCallback decodeCallback;

    public GpCodeScanner(Activity activity, ScannerView scannerView) {
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    /** No camera: there is no preview to start. */
    public void startPreview() {
    }

    /** No camera: there is nothing to release. */
    public void releaseResources() {
    }
}
