/*
 * Runs the product part of a database update through the DbUpdateRunnable base with a
 * ProductsSyncHandler. When the base run returns, it sends the service a progress message at 60
 * with the downloading-media text.
 */
package dk.alririo.bmp.bicatalog.services;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import dk.alririo.bmp.bicatalog.R;
import dk.alririo.bmp.bicatalog.models.ItemModel;
import dk.alririo.bmp.bicatalog.utils.ProductsSyncHandler;

public class UpdateDbProductsRunnable extends DbUpdateRunnable<ItemModel, ItemModel> {

    @TargetApi(Build.VERSION_CODES.DONUT)
    public UpdateDbProductsRunnable(Context context, AbstractBindService currentService, ProductsSyncHandler syncHandler) {
        super(context, currentService);
        // Handed to the base class, whose run uses it to do the product update.
        this.syncHandler = syncHandler;
    }

    @Override
    public void run() {
        Log.d("BIPersonalCatalog", "UpdateDbProductsRunnable - start");
        // The progress message below waits until the base run has returned.
        super.run();

        // report progress (what = 2) before the media download starts
        Message msg = Message.obtain(null, AbstractDatabaseUpdateService.DATABASE_UPDATE_PROGRESS, new AbstractDatabaseUpdateService.UpdateDatabaseInfo(60, c.getResources().getString(R.string.downloading_media_message)));
        service.sendMessage(msg);

        Log.d("BIPersonalCatalog", "UpdateDbProductsRunnable - end");
    }
}
