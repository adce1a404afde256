/*
 * Reads the system status bar height, and pins or releases an activity's screen orientation.
 * lockOrientation fixes the orientation the screen currently shows, and unlockOrientation undoes
 * it by requesting the unspecified orientation.
 */
package io.tpa.tpalib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.view.Surface;
import android.view.WindowManager;

public class ScreenHelper {
    public static int getStatusBarHeight(@NonNull Context context) {
        int result = 0;
        // Looks up the framework's own dimension resource; an id of 0 means it was not found, and
        // the method then returns 0 pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void lockOrientation(@NonNull Activity activity) {

        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the rotation is unknown, so the activity's requested
        // orientation is left unchanged.
        if(windowManager == null)
            return;
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        Configuration config = activity.getResources().getConfiguration();
        // Pick the normal or reversed variant of the current orientation based on the display rotation
        switch (config.orientation){
            case Configuration.ORIENTATION_PORTRAIT:
                // Example: a portrait configuration at ROTATION_180 selects reverse portrait,
                // while ROTATION_0 keeps normal portrait.
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
                else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                else {
                    // Example: landscape at ROTATION_270 maps here; any other configuration
                    // orientation skips both cases and requests UNSPECIFIED, which does not lock.
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                break;
        }
        activity.setRequestedOrientation(orientation);
    }

    public static void unlockOrientation(final @NonNull Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
