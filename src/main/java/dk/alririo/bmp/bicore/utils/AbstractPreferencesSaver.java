/*
 * Defines how a SharedPreferences editor gets persisted, and holds the Context that subclasses
 * need for backup notification.
 */
package dk.alririo.bmp.bicore.utils;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class AbstractPreferencesSaver {

    protected Context context;
    public AbstractPreferencesSaver(Context context) {
        this.context = context;
    }

    public abstract void savePreferences(SharedPreferences.Editor editor, boolean notifyBackup);
}
