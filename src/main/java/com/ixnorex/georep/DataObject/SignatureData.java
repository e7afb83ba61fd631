/*
 * Carries one Base64 text of a PNG signature from the pad that encodes it to its reader.
 */
package com.ixnorex.georep.DataObject;

/**
 * A captured signature: the PNG image as a Base64 string.
 */
public class SignatureData {

    private String mImageBlob = "";

    public String getmImageBlob() {
        return mImageBlob;
    }

    public void setmImageBlob(String mImageBlob) {
        this.mImageBlob = mImageBlob;
    }
}
