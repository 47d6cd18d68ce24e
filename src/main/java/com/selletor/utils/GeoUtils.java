/*
 * Two static helpers: one colours a whole string, the other turns a latitude and longitude given
 * as text into the first matching address's lines.
 */
package com.selletor.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.io.IOException;
import java.util.List;

public class GeoUtils {

    public static SpannableString createStyledText(Context context, String text, int color) {
        SpannableString styled = new SpannableString(text);
        // The span runs from 0 to text.length(), the whole string; with INCLUSIVE_INCLUSIVE, text
        // later inserted at either end also takes the colour.
        styled.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return styled;
    }

    /**
     * Returns the address lines of the point, one a line, or a short message when the platform
     * Geocoder finds nothing or fails.
     */
    public static String reverseGeocode(String lat, String lng, Context context) {
        try {
            // Only IOException is caught: text that is not a number makes parseDouble throw
            // NumberFormatException to the caller. maxResults 1 asks for a single match.
            List<Address> addresses = new Geocoder(context).getFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), 1);
            if (addresses == null || addresses.isEmpty()) {
                return "No address found.";
            }
            Address address = addresses.get(0);
            StringBuilder lines = new StringBuilder();
            // getMaxAddressLineIndex is the last index, not a count, hence <=; with lines "MG
            // Road" and "Bengaluru" the result is "MG Road\nBengaluru", and an address with no
            // lines (index -1) gives an empty string.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                lines.append(i > 0 ? "\n" : "").append(address.getAddressLine(i));
            }
            return lines.toString();
        } catch (IOException e) {
            Logger.log("GeoUtils", "Reverse geocoding failed: " + e);
            return "Address unavailable.";
        }
    }
}
