/*
 * Stores item rows through the item DAO and, after each successful insert, stores the item's media
 * and links each medium to the item. New items draw their server id from a product counter in user
 * preferences. Media without a server id are inserted with the item's feature and creation time;
 * the others are updated.
 */
package dk.alririo.bmp.bicatalog.db;

import android.content.Context;

import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.models.ItemModel;
import dk.alririo.bmp.bicatalog.models.MediaModel;
import dk.alririo.bmp.bicatalog.preferences.BICatalogUserPreferences;

import java.sql.SQLException;

public class ProductsTableDbAdapter extends AbstractDbAdapter<ItemModel> implements IDbAdapter<ItemModel> {

    public ProductsTableDbAdapter(Context context) {
        super(context);
        this.runtimeExceptionDao = BICatalogDbManager.getInstance().getBIItemModelDao();
    }

    @Override
    public synchronized long insertRow(ItemModel itemModel) {
        if (itemModel.getServerId() == 0) {
            BICatalogUserPreferences.getInstance().incrementProductsLastInsertId(mContext);
            itemModel.setServerId(BICatalogUserPreferences.getInstance().getProductLastInsertId(mContext));
        }
        if (itemModel.getCreatedTimestamp() == 0) {
            itemModel.setCreatedTimestamp(System.currentTimeMillis());
        }
        long result = super.insertRow(itemModel);

        // Media are stored only when the item insert reports a positive count, and the insert's
        // count is returned whether or not the media steps succeed.
        if (result > 0)
            insertMediaForItem(itemModel);
        return result;
    }

    public boolean insertMediaForItem(ItemModel itemModel){
        if (itemModel.getMediaSize() > 0) {
            MediaTableAdapter mediaTableAdapter = new MediaTableAdapter(mContext);
            ProductsToMediaTableAdapter adapter = new ProductsToMediaTableAdapter(mContext);
            long insertedId = -1;
            int sortOrder = 0;
            MediaModel mediaModel;
            for (MediaModel model : itemModel.getMedia()) {
                if (model.getServerId() == 0) {
                    mediaModel = model;
                    mediaModel.setFeatureId(itemModel.getFeatureId());
                    // Sort order counts only new media, starting at 1: for media [new, existing,
                    // new], the two new ones get 1 and 2.
                    mediaModel.setSortOrder(++sortOrder);
                    mediaModel.setCreatedTimestamp(itemModel.getCreatedTimestamp());
                    insertedId = mediaTableAdapter.insertRow(mediaModel);
                    if (insertedId < 0) {
                        return false;
                    }
                } else {
                    try {
                        // Existing media are reset to updated 0 and rewritten. An SQLException
                        // here ends the loop with false, and media handled earlier stay stored.
                        model.setUpdated(0);

                        mediaTableAdapter.updateRow(model);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                // Each medium, new or existing, is then linked to the item by server id. A
                // negative result stops the loop with false.
                insertedId = adapter.insertRow(model.getServerId(), itemModel.getServerId());
                if (insertedId < 0)
                    return false;
            }
        }
        return true;
    }

}
