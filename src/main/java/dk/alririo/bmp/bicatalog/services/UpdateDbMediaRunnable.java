/*
 * Runs the media part of a database update through the DbUpdateRunnable base with a
 * MediaSyncHandler. When the base run returns, it tells the service the update finished for the
 * current feature and records the time of this successful device update.
 */
package dk.alririo.bmp.bicatalog.services;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Message;

import dk.alririo.bmp.bicatalog.models.ItemModel;
import dk.alririo.bmp.bicatalog.models.MediaModel;
import dk.alririo.bmp.bicatalog.preferences.BICatalogUserPreferences;
import dk.alririo.bmp.bicatalog.utils.MediaSyncHandler;

import java.util.concurrent.atomic.AtomicInteger;

public class UpdateDbMediaRunnable extends DbUpdateRunnable<MediaModel, ItemModel> {

    /**
     * Shared counter read at the moment the message is built, so it reports the feature id current
     * then.
     */
    private final AtomicInteger featureId;

    @TargetApi(Build.VERSION_CODES.DONUT)
    public UpdateDbMediaRunnable(Context context, AbstractBindService currentService, MediaSyncHandler syncHandler, AtomicInteger featureId) {
        super(context, currentService);
        this.featureId = featureId;
        this.syncHandler = syncHandler;
    }

    @Override
    public void run() {
        super.run();

        // signal the finished update (what = 1) for this feature
        Message msg = Message.obtain(null, AbstractDatabaseUpdateService.DATABASE_UPDATED);
        // arg1 carries the feature id, so receivers can tell which feature's update finished.
        msg.arg1 = featureId.get();
        service.sendMessage(msg);

        // save new successful update timestamp
        BICatalogUserPreferences userPrefs = BICatalogUserPreferences.getInstance();
        // Stored after the finished message is sent, as the current wall-clock time in
        // milliseconds; no feature id is passed here.
        userPrefs.setDeviceLastUpdate(c, System.currentTimeMillis());
    }
}
