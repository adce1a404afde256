package dk.alririo.bmp.bicatalog.db;

import android.content.Context;

import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.models.TagsToMediaModel;

import java.sql.SQLException;

public class CategoriesToMediaTableAdapter extends StandardRelationTableAdapter<TagsToMediaModel> {


    public CategoriesToMediaTableAdapter(Context context) {
        super(context);
        childIdColumn = "child_id";
        parentIdColumn = "parent_id";
        runtimeExceptionDao = BICatalogDbManager.getInstance().getBITagsToMediaModelDao();

    }

    public synchronized long insertRow (long mediaId, long categoryId) {
        try {
            // Duplicate check is by category id as parent and media id as child; an existing pair
            // returns 0 and a failed check still inserts.
            if (! fetchRows(Long.valueOf(categoryId), Long.valueOf(mediaId)).isEmpty())
                return 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return super.insertRow(new TagsToMediaModel(categoryId, mediaId));
    }

}
