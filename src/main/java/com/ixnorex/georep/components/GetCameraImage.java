/*
 * Reads a whole image from a content Uri into memory and keeps it as one Base64 line.
 */
package com.ixnorex.georep.components;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;

import com.ixnorex.georep.geo_rep_applevel.CommonFunctions;

import java.io.IOException;

/**
 * A photo the camera wrote, read back for sending.
 */
public class GetCameraImage {

    private final String imageBlobString;

    private GetCameraImage(String imageBlobString) {
        this.imageBlobString = imageBlobString;
    }

    /**
     * Reads the photo stored at the given Uri and keeps it Base64-encoded.
     */
    public static GetCameraImage processPhoto(Uri uri, Activity activity) throws IOException {
        byte[] photo = CommonFunctions.readFully(activity.getContentResolver().openInputStream(uri));
        // NO_WRAP leaves out line breaks, so the text is one line; it is about a third longer than
        // the photo, e.g. 3000 bytes give 4000 characters.
        return new GetCameraImage(Base64.encodeToString(photo, Base64.NO_WRAP));
    }

    public String getImageBlobString() {
        return imageBlobString;
    }
}
