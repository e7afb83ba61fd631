/*
 * Stand-in for the camera scanner library com.gpfreetech.awesomescanner, which no package
 * registry serves: the callback a decoded code is handed to.
 */
package com.gpfreetech.awesomescanner.util;

import androidx.annotation.NonNull;

import com.google.zxing.Result;

public interface DecodeCallback {

    void onDecoded(@NonNull Result result);
}
