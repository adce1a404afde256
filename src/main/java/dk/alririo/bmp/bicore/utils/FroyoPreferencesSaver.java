/*
 * Persists preferences by committing the editor synchronously and then clearing it, and, when
 * notifyBackup is set, asks the BackupManager created once per saver to schedule a backup.
 */
package dk.alririo.bmp.bicore.utils;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

public class FroyoPreferencesSaver extends AbstractPreferencesSaver {

    public BackupManager backupManager;

    public FroyoPreferencesSaver(Context context) {
        super(context);
        backupManager = new BackupManager(context);
    }

    @Override
    public void savePreferences(SharedPreferences.Editor editor, boolean notifyBackup) {
        editor.commit();
        editor.clear();
        if (notifyBackup) {
            backupManager.dataChanged();
        }
    }
}
