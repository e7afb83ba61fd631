/*
 * Static helpers: one field from the client settings stored in prefs, the display metrics, a
 * blocking form-encoded POST over HttpURLConnection, and reading a stream whole, which the POST
 * uses for the reply.
 */
package com.ixnorex.georep.geo_rep_applevel;

import android.content.Context;
import android.util.DisplayMetrics;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class CommonFunctions {

    /**
     * One field of the client's settings, a JSON object kept as a string under client_data in the
     * user's prefs. Returns "" when the field or the settings are absent.
     */
    public static String getClientDataFieldValueWithKey(Context context, String key) {
        // With no stored settings the default "{}" parses to an empty object; a number or boolean
        // field comes back as its text, e.g. 12 as "12".
        String clientData = context.getSharedPreferences(Constants.appName, Context.MODE_PRIVATE).getString("client_data", "{}");
        try {
            return new JSONObject(clientData).optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }

    public static DisplayMetrics getDeviceMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Posts the pairs form-encoded and returns the reply's body, or null when the status is not
     * 200. A connection failure throws.
     */
    public static String getHttpUrlConnectionPostRequestResponse(String url, List<NameValuePair> nameValuePairs) throws IOException {
        // Pairs are joined with & and each name and value is URL-encoded as UTF-8, a null value as
        // empty; e.g. a=1 and b="x y" give "a=1&b=x+y".
        StringBuilder body = new StringBuilder();
        for (NameValuePair pair : nameValuePairs) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }

        // The call blocks for up to 15 seconds to connect and up to 15 more for each read, so it
        // must not run on the main thread.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            // Any other status, even 201, returns null; the reply is always decoded as UTF-8, and
            // the finally disconnects on every path.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return new String(readFully(connection.getInputStream()), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Each read gives at most 8192 bytes and -1 at the end, so a 20000-byte stream takes at
        // least three reads.
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toByteArray();
    }
}
