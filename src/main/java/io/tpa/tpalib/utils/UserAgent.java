/*
 * Builds a user agent string from a fixed library tag, the app package and version, the device
 * maker and model, and the Android release.
 */
package io.tpa.tpalib.utils;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.tpa.tpalib.ext.Constants;

public class UserAgent {

    private static @Nullable String value;

    @NonNull
    public static String get() {
        // Built on the first call and cached in value, so later changes to these fields are not
        // reflected.
        if (value == null) {
            value = "TPA-Android/1.7.3_29"
                    + " ("
                    + Constants.APP_PACKAGE
                    + "/"
                    + Constants.APP_VERSION_NAME
                    + "_"
                    + Constants.APP_VERSION
                    + ";"
                    + Build.MANUFACTURER
                    + Build.MODEL
                    + ";"
                    + "Android/"
                    + Build.VERSION.RELEASE
                    + ")";
        }
        return value;
    }
}
