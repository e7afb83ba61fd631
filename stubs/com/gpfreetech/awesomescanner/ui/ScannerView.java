/*
 * Stand-in for the camera scanner library com.gpfreetech.awesomescanner, which no package
 * registry serves. It keeps only what the stock tab calls. There is no camera here: the view
 * shows nothing and nothing is ever decoded.
 */
package com.gpfreetech.awesomescanner.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The camera preview area; a layout can inflate it. */
public class ScannerView extends View {

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
