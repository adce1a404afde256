/*
 * Follows the parent's save sequence but uses apply, which updates memory at once and writes to
 * disk in the background, so the caller does not block.
 */
package dk.alririo.bmp.bicore.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GingerbreadPreferencesSaver extends FroyoPreferencesSaver {

    public GingerbreadPreferencesSaver(Context context) {
        super(context);
    }

    @Override
    public void savePreferences(SharedPreferences.Editor editor, boolean notifyBackup) {
        editor.apply();
        editor.clear();
        if (notifyBackup) {
            backupManager.dataChanged();
        }
    }
}
