/*
 * Stores links from a child category to a parent category in the tags-to-tags table, using the
 * cat_id and parent_id columns.
 */
package dk.alririo.bmp.bicatalog.db;

import android.content.Context;

import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.models.TagsToTagsModel;

import java.sql.SQLException;

public class CategoriesToCategoriesTableAdapter extends StandardRelationTableAdapter<TagsToTagsModel> {

    public CategoriesToCategoriesTableAdapter(Context context) {
        super(context);
        childIdColumn = "cat_id";
        parentIdColumn = "parent_id";
        runtimeExceptionDao = BICatalogDbManager.getInstance().getBITagsToTagsModelDao();
    }


    public synchronized long insertRow(long childId, long parentId, int sortOrder) {
        // An existing link for the same pair returns 0 without inserting. If that lookup throws,
        // the error is printed and the insert still goes ahead.
        try {
            if (!fetchRows(Long.valueOf(childId), Long.valueOf(parentId)).isEmpty())
                return 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        TagsToTagsModel tagsToTagsModel = new TagsToTagsModel(childId, parentId);
        tagsToTagsModel.sortOrder = sortOrder;
        return insertRow(tagsToTagsModel);

    }

}
