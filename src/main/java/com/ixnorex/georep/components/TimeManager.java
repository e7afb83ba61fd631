/*
 * Static helper that converts a date string between two SimpleDateFormat patterns.
 */
package com.ixnorex.georep.components;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeManager {

    /**
     * Rewrites a date from one pattern into another, e.g. "2026-12-01 10:15:00" from
     * "yyyy-MM-dd HH:mm:ss" to "dd-MMM-yy" gives "01-Dec-26". A date that does not match the
     * first pattern is returned as it is.
     */
    public static String getDateWithRequiredFormat(String date, String fromPattern, String toPattern) {
        try {
            // Both formats use English month names whatever the device language; parsing is
            // lenient, so "2026-13-01 10:15:00" rolls over and gives "01-Jan-27".
            return new SimpleDateFormat(toPattern, Locale.ENGLISH).format(new SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
