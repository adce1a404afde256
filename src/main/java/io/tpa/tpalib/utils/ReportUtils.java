/*
 * Collects device and OS details into a string map, and turns string maps or string-to-bytes maps
 * into arrays of protobuf key/value pairs. getSystemDetailsAsProtobufStringPair chains the two
 * steps, so callers get the same nine entries in either form.
 */
package io.tpa.tpalib.utils;

import android.os.Build;
import android.support.annotation.NonNull;

import io.tpa.tpalib.ext.Constants;
import io.tpa.tpalib.protobuf.nano.ProtobufMessages;

import java.util.HashMap;
import java.util.Map;

public class ReportUtils {

    @NonNull
    public static Map<String, String> getSystemDetails() {
        // The nine keys are distinct, so the map always holds nine entries, with values taken from
        // Build fields and Constants.
        Map<String, String> details = new HashMap<>();
        details.put("DEVICE:HW", Build.CPU_ABI);
        details.put("DEVICE:MODEL", Constants.PHONE_MANUFACTURER + " " + Constants.PHONE_MODEL);
        details.put("DEVICE:PRODUCT", Build.PRODUCT);
        details.put("DEVICE:OS", Build.VERSION.CODENAME + " " + Constants.ANDROID_VERSION);
        details.put("MODEL", Constants.PHONE_MODEL);
        details.put("MANUFACTURER", Constants.PHONE_MANUFACTURER);
        details.put("VERSION.INCREMENTAL", Build.VERSION.INCREMENTAL);
        // Concatenating with an empty string turns the integer SDK level into text, e.g. 28
        // becomes "28".
        details.put("ANDROID:SDK", "" +Build.VERSION.SDK_INT);
        details.put("VERSION.RELEASE", Constants.ANDROID_VERSION);
        return details;
    }

    @NonNull
    public static ProtobufMessages.StringPair[] getSystemDetailsAsProtobufStringPair() {
        return stringMapToStringPair(getSystemDetails());
    }

    @NonNull
    public static ProtobufMessages.StringPair[] stringMapToStringPair(final @NonNull Map<String, String> map) {
        // The array is sized from the map, so an empty map yields an empty array and every slot
        // gets filled.
        ProtobufMessages.StringPair[] stringPairs = new ProtobufMessages.StringPair[map.size()];

        int i = 0;
        // Pair order follows the HashMap's key iteration order, which is unspecified, so callers
        // must not rely on position.
        for (String key : map.keySet()) {
            ProtobufMessages.StringPair stringPair = new ProtobufMessages.StringPair();
            stringPair.key = key;
            stringPair.value = map.get(key);
            stringPairs[i] = stringPair;
            ++i;
        }
        return stringPairs;
    }

    @NonNull
    public static ProtobufMessages.StringBinaryPair[] stringByteMapToStringByePair(final @NonNull Map<String, byte[]> map) {
        ProtobufMessages.StringBinaryPair[] stringPairs = new ProtobufMessages.StringBinaryPair[map.size()];

        int i = 0;
        for (String key : map.keySet()) {
            ProtobufMessages.StringBinaryPair stringPair = new ProtobufMessages.StringBinaryPair();
            stringPair.key = key;
            stringPair.value = map.get(key);
            stringPairs[i] = stringPair;
            ++i;
        }
        return stringPairs;
    }
}
