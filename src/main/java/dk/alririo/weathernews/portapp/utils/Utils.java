/*
 * Static helpers for the portapp screens. Two of them are dialog flows that end in one method of a
 * callback interface: a connection check that offers offline mode, and a failed-sync prompt whose
 * Continue button depends on whether synced data already exists. The rest convert between screen
 * units or read bar heights and screen size from the activity, and build a number formatter that
 * does not depend on the device locale.
 */
package dk.alririo.weathernews.portapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import dk.alririo.bmp.bicatalog.preferences.BICatalogUserPreferences;
import dk.alririo.bmp.bicore.dialogs.NoInternetConnectionDialog;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.activities.AbstractActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Screen, unit and connectivity helpers of the portapp screens.
 */
public class Utils {

    /**
     * What to do after the internet connection check.
     */
    public interface CheckInternetDialog {
        void continueWithInternet();

        void continueWithoutInternet();
    }

    /**
     * What to do after a failed sync: sync again, go on with the data synced earlier, or leave
     * the screen when there is none.
     */
    public interface CheckSyncDialog {
        void tryAnotherSync();

        void continueWithoutSyncData();

        void continueWithPreviousSyncedData();
    }

    /**
     * Goes on at once when the device is connected; otherwise offers the offline mode or the
     * network settings.
     */
    public static void checkInternetConnection(final FragmentActivity activity, final CheckInternetDialog callback) {
        // When connected, the callback is called at once and no dialog is built.
        if (dk.alririo.bmp.bicore.utils.Utils.getInstance().getInternetConnection(activity)) {
            callback.continueWithInternet();
            return;
        }
        NoInternetConnectionDialog dialog = NoInternetConnectionDialog.newInstance();
        // Not cancelable, so the dialog can only be left through one of its buttons.
        dialog.setCancelable(false);
        dialog.setCallback(new NoInternetConnectionDialog.NoInternetConnectionDialogListener() {
            @Override
            public void onOfflineMode() {
                callback.continueWithoutInternet();
            }

            @Override
            public void onSwitchInternetConnection() {
                // Only opens the wireless settings; no callback method is called on this path.
                activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "NO_INTERNET");
    }

    /**
     * Tells the user the sync failed and lets them sync again or go on.
     */
    public static void checkSyncStatus(final AbstractActivity activity, final CheckSyncDialog callback) {
        // A stored value above zero for the public catalog feature counts as having data from an
        // earlier sync; zero means there is nothing to fall back on.
        final boolean hasSyncedData = BICatalogUserPreferences.getInstance().getNewSyncLastUpdate(activity,
                activity.getResources().getInteger(R.integer.publicCatalogFeatureId)) > 0;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.general_error)
                .setMessage(hasSyncedData ? R.string.sync_error_previous_data_message : R.string.sync_error_no_data_message)
                .setCancelable(false)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.tryAnotherSync();
                    }
                })
                .setNegativeButton(R.string.continue_button_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Continue reuses the flag computed when the dialog was built, so it
                        // matches the message that was shown.
                        if (hasSyncedData) {
                            callback.continueWithPreviousSyncedData();
                        } else {
                            callback.continueWithoutSyncData();
                        }
                    }
                })
                .show();
    }

    /**
     * @return width and height of the screen in pixels
     */
    public static int[] getScreenDimensions(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getActionBarHeight(Activity activity) {
        TypedValue tv = new TypedValue();
        // Returns 0 when the theme does not define an action bar size.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int getStatusBarHeight(Activity activity) {
        // getIdentifier returns 0 when the platform has no such dimension, and the method then
        // returns 0 instead of reading a missing resource.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int pxFromDp(Context context, float dp) {
        // Rounded to the nearest pixel; at density 2.0, 10 dp gives 20 px and 10.3 dp gives 21 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpFromPx(Context context, float px) {
        // At density 2.0, 15 px gives 7.5, which rounds to 8 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int pxFromSp(Context context, float sp) {
        // scaledDensity also includes the user's font size setting, so sp and dp results differ
        // when that setting is not the default.
        return Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public static int spFromPx(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * One decimal at most, with a point as separator whatever the device language.
     */
    public static DecimalFormat getDecimalFormatter() {
        // The "0.#" pattern drops a trailing zero and uses the default half-even rounding: 3.0
        // gives "3", 3.14 gives "3.1" and 2.25 gives "2.2".
        return new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
    }
}
