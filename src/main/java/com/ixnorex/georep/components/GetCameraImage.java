package com.ixnorex.georep.components;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
        InputStream in = activity.getContentResolver().openInputStream(uri);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            photo.write(buffer, 0, read);
        }
        in.close();
        return new GetCameraImage(Base64.encodeToString(photo.toByteArray(), Base64.NO_WRAP));
    }

    public String getImageBlobString() {
        return imageBlobString;
    }
}
