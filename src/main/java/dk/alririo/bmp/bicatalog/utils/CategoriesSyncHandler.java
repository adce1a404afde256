/*
 * Applies sync changes to categories, stored as TagModel rows. A category is the parent in two
 * relation tables: one to products and one to media. Deleting a category also deletes any product
 * that no other category still links to. An edit first tries to update the row and falls back to
 * an insert. It then replaces the category's product links with the list the server sends. An id
 * remap rewrites the old id in the category table, in parent-tag references and in both relation
 * tables.
 */
package dk.alririo.bmp.bicatalog.utils;

import android.content.Context;

import dk.alririo.bmp.bicatalog.db.CategoriesTableDbAdapter;
import dk.alririo.bmp.bicatalog.db.CategoriesToMediaTableAdapter;
import dk.alririo.bmp.bicatalog.db.IDbAdapter;
import dk.alririo.bmp.bicatalog.db.ProductsTableDbAdapter;
import dk.alririo.bmp.bicatalog.db.ProductsToCategoriesTableAdapter;
import dk.alririo.bmp.bicatalog.models.ItemModel;
import dk.alririo.bmp.bicatalog.models.TagModel;
import dk.alririo.bmp.bicatalog.models.TagsToItemsModel;
import dk.alririo.bmp.bicore.log.LogsHandler;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesSyncHandler extends BaseSyncHandler<TagModel, ItemModel> {

    private ProductsToCategoriesTableAdapter relationAdapter;
    private CategoriesToMediaTableAdapter secondaryRelationAdapter;

    public CategoriesSyncHandler(JSONObject object, Context context, String tagName, int featureId,
                                 CategoriesTableDbAdapter adapter, ProductsTableDbAdapter secondaryAdapter,
                                 ProductsToCategoriesTableAdapter relationAdapter,
                                 CategoriesToMediaTableAdapter secondaryRelationAdapter) {

        super(object, context, tagName, featureId, adapter, secondaryAdapter);
        this.relationAdapter = relationAdapter;
        this.secondaryRelationAdapter = secondaryRelationAdapter;
    }

    @Override
    protected void deleteEntity(IDbAdapter<TagModel> adapter, long id) {
        try {

            // The product links are fetched before the relation rows are deleted below, because
            // afterwards this list would be empty and no orphaned product could be found.
            ArrayList<TagsToItemsModel> entitiesToDelete = relationAdapter.fetchRows(id, null);

            adapter.deleteRow(id);
            adapter.deleteRowByParentTag(id);
            relationAdapter.deleteRow(id, null);

            for (TagsToItemsModel model : entitiesToDelete) {
                // These counts are taken after this category's links are gone. A product still
                // linked to another category therefore counts at least 1 and is kept, while a
                // count of 0 removes the product row.
                if (relationAdapter.countRelationsByChildId(model.getChild()) <= 0) {
                    secondaryAdapter.deleteRow(model.getChild());
                }
            }

        } catch (Exception e) {   e.printStackTrace();   }
    }

    @Override
    protected void insertUpdateEntity(IDbAdapter<TagModel> adapter, JSONObject object) {
        try {

            long id = object.getLong("id");
            TagModel model = new TagModel();
            model.setServerId(id);
            model.setFeatureId(featureId.get());
            model.fillFromJson(object);

            // Any exception from the update or from the relation cleanup falls back to insertRow,
            // so a record not yet stored locally is inserted. The collapsed value of -1 is set
            // only before the update, but the same model is reused for the insert.
            try {
                model.setCollapsed(-1);
                adapter.updateRow(model);
                relationAdapter.deleteRow(model.getServerId(), null);

            } catch (Exception e) {
                adapter.insertRow(model);
            }

            if (object.has("items")) {

                JSONArray jsonArray = object.getJSONArray("items");
                int length = jsonArray.length();

                // The product links of this category are cleared again here because the fallback
                // path above skips the first delete.
                relationAdapter.deleteRow(model.getServerId(), null);
                while (--length > -1) {
                    // Links are inserted from the last item to the first, each with its array
                    // index as the third argument. For example, items [10, 20, 30] give (30, 2),
                    // (20, 1) and (10, 0).
                    relationAdapter.insertRow(model.getServerId(), jsonArray.getLong(length), length);
                }
            }
        }
        catch (Exception e) { e.printStackTrace();  }
    }

    @Override
    protected void insertNewEntityId(IDbAdapter<TagModel> adapter, JSONObject object) {
        try {
            long oldId = object.getLong("oldId");
            long newId = object.getLong("newId");

            // The adapter must be a CategoriesTableDbAdapter, because the cast below is not caught
            // here. A failed cast reaches the transaction in BaseSyncHandler.sync and rolls back
            // the remaining remaps.
            adapter.updateRow(oldId, newId);
            ((CategoriesTableDbAdapter) adapter).updateRowParentTag(oldId, newId);

            // The category is the parent side in both relation tables, so both are updated by
            // parent.
            relationAdapter.updateRelationByParent(oldId, newId);
            secondaryRelationAdapter.updateRelationByParent(oldId, newId);

        } catch (JSONException e) {   LogsHandler.logException(e, true);  }
        catch (SQLException e) {    e.printStackTrace();    }
    }

}
