/*
 * Reports device facts. A lazily created shared instance builds the display name from the build's
 * manufacturer and model, while getCalendar is static and needs no instance.
 */
package com.quavofen.libsids;

import android.os.Build;

import java.util.Calendar;

/**
 * Information about the device the app runs on.
 */
public class SystemInfo {
    private static SystemInfo instance;

    public static synchronized SystemInfo getInstance() {
        if (instance == null) {
            instance = new SystemInfo();
        }
        return instance;
    }

    /**
     * The current date and time in the default time zone and locale.
     */
    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    /**
     * For example "Google Pixel 8". The manufacturer is left out when the model already starts
     * with it.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        // A manufacturer "abc" with model "ABC 10" gives "ABC 10", since the prefix test ignores
        // case; with model "X1" it gives "abc X1". A null or empty manufacturer returns the model
        // alone, which is "" when the model is null too.
        if (manufacturer == null || manufacturer.length() == 0
                || model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }
}
