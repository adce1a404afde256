/*
 * Overrides three BaseSyncHandler callbacks to apply product records from a sync response to the
 * local products table, keeping the product-to-category and product-to-media link tables in step.
 * One callback removes a product and its category links. One upserts a product and then rebuilds
 * or tops up its category links from parentTagIds and sortOrder. One rewrites a product's id from
 * oldId to newId in the products table and both link tables. Caught failures are printed or logged
 * rather than rethrown.
 */
package dk.alririo.bmp.bicatalog.utils;

import android.content.Context;

import dk.alririo.bmp.bicatalog.db.IDbAdapter;
import dk.alririo.bmp.bicatalog.db.ProductsTableDbAdapter;
import dk.alririo.bmp.bicatalog.db.ProductsToCategoriesTableAdapter;
import dk.alririo.bmp.bicatalog.db.ProductsToMediaTableAdapter;
import dk.alririo.bmp.bicatalog.models.ItemModel;
import dk.alririo.bmp.bicatalog.models.TagsToItemsModel;
import dk.alririo.bmp.bicore.log.LogsHandler;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsSyncHandler extends BaseSyncHandler<ItemModel, ItemModel> {

    /**
     * Link table between products and categories. It is cleared and refilled for a product in
     * insertUpdateEntity, cleared in deleteEntity, and rewritten by child id when a product id
     * changes.
     */
    private ProductsToCategoriesTableAdapter relationAdapter;
    /**
     * Link table between products and media. It is only touched here when a product id is
     * remapped, where the product is the parent side.
     */
    private ProductsToMediaTableAdapter secondaryRelationAdapter;

    public ProductsSyncHandler(JSONObject responseObj, Context context,  String entityKey, int featureId,
                               ProductsTableDbAdapter adapter, ProductsTableDbAdapter secondaryAdapter,
                               ProductsToCategoriesTableAdapter relationAdapter,
                               ProductsToMediaTableAdapter secondaryRelationAdapter) {
        super(responseObj, context, entityKey, featureId, adapter, secondaryAdapter);
        this.relationAdapter = relationAdapter;
        this.secondaryRelationAdapter = secondaryRelationAdapter;
    }

    /**
     * Removes the product row, then its category links through the same call insertUpdateEntity
     * uses to clear them; media links are left as they are. An SQLException from the first delete
     * skips the second.
     */
    @Override
    protected void deleteEntity(IDbAdapter<ItemModel> adapter, long entityId) {
        try {
            adapter.deleteRow(entityId);
            relationAdapter.deleteRow(null, entityId);
        } catch(SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Products without parentTagIds are ignored entirely and not even stored. Otherwise the
     * product is upserted: updateRow is tried first, and any exception from it falls back to
     * insertRow.
     */
    @Override
    protected void insertUpdateEntity(IDbAdapter<ItemModel> adapter, JSONObject jsonObj) {
        try {

            if(!jsonObj.has("parentTagIds")) {
                return;
            }

            ItemModel product = new ItemModel();
            product.fillFromJson(jsonObj);

            try {
                adapter.updateRow(product);
            } catch (Exception e) {
                adapter.insertRow(product);
            }

            if (jsonObj.has("parentTagIds")) {
                JSONArray parentTags = jsonObj.getJSONArray("parentTagIds");
                int parentTagsLen = parentTags.length();
                int sortOrdersLen = 0;
                JSONArray sortOrders = null;
                if (jsonObj.has("sortOrder")) {
                    sortOrders = jsonObj.getJSONArray("sortOrder");
                    sortOrdersLen = sortOrders.length();
                }

                // Matching lengths mean each parent tag has its own sort order, so the links are
                // rebuilt from scratch. With an empty parentTagIds and no sortOrder both lengths
                // are 0, so existing links are deleted, none are added, and the null sortOrders is
                // never read.
                if(parentTagsLen == sortOrdersLen) {
                    //here delete all relations from productsToTags with this itemId and insert them
                    relationAdapter.deleteRow(null, product.getServerId());
                    // Walks indices from last to first, pairing parentTags[i] with sortOrders[i];
                    // for three tags this inserts index 2, then 1, then 0.
                    while (--parentTagsLen > -1) {
                        relationAdapter.insertRow(parentTags.getLong(parentTagsLen), product.getServerId(), sortOrders.getInt(parentTagsLen));
                    }
                } else {

                    //insert only the parent tag relations that are not in the ItemsToTags table yet
                    while (--parentTagsLen > -1) {
                        // Lengths differ here, including when sortOrder is absent. Existing links
                        // keep their sort order, and only missing links are added, with sort order
                        // 0.
                        ArrayList<TagsToItemsModel> parentTagExists = relationAdapter.fetchRows(parentTags.getLong(parentTagsLen), product.getServerId());
                        if (parentTagExists == null || parentTagExists.isEmpty()) {
                            relationAdapter.insertRow(parentTags.getLong(parentTagsLen), product.getServerId(), 0);
                        }
                    }
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies a server id assignment: newId replaces oldId in the products table, as the child in
     * category links and as the parent in media links. Both keys are read before any update, so a
     * missing key changes nothing and only logs the JSONException.
     */
    @Override
    protected void insertNewEntityId(IDbAdapter<ItemModel> adapter, JSONObject jsonObj) {
        try {
            long oldId = jsonObj.getLong("oldId");
            long newId = jsonObj.getLong("newId");
            adapter.updateRow(oldId, newId);
            relationAdapter.updateRelationByChild(oldId, newId);
            secondaryRelationAdapter.updateRelationByParent(oldId, newId);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch(JSONException e) {
            LogsHandler.logException(e, true);
        }

    }
}
