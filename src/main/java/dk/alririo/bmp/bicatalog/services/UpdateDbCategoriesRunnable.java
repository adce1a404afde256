/*
 * Runs the category part of a database update through the shared DbUpdateRunnable base with a
 * CategoriesSyncHandler. Afterwards it sends the service a progress message at 30 with the
 * downloading-items text.
 */
package dk.alririo.bmp.bicatalog.services;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import dk.alririo.bmp.bicatalog.R;
import dk.alririo.bmp.bicatalog.models.ItemModel;
import dk.alririo.bmp.bicatalog.models.TagModel;
import dk.alririo.bmp.bicatalog.utils.CategoriesSyncHandler;

public class UpdateDbCategoriesRunnable extends DbUpdateRunnable<TagModel, ItemModel> {

    @TargetApi(Build.VERSION_CODES.DONUT)
    public UpdateDbCategoriesRunnable(Context context,
                                      AbstractBindService currentService,
                                      CategoriesSyncHandler syncHandler) {
        super(context, currentService);
        // Set after the base constructor; the base class holds this handler and its run uses it.
        this.syncHandler = syncHandler;
    }

    @Override
    public void run() {
        Log.d("BIPersonalCatalog", "UpdateDbCategoriesRunnable - start");
        // The base run does the actual update work, so the progress message below is sent only
        // after it returns.
        super.run();

        // report progress (what = 2) before the items download starts
        Message msg = Message.obtain(null, AbstractDatabaseUpdateService.DATABASE_UPDATE_PROGRESS, new AbstractDatabaseUpdateService.UpdateDatabaseInfo(30, c.getResources().getString(R.string.downloading_items_message)));
        service.sendMessage(msg);

        Log.d("BIPersonalCatalog", "UpdateDbCategoriesRunnable - end");
    }

}
