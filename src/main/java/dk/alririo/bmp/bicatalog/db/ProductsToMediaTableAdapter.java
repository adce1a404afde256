package dk.alririo.bmp.bicatalog.db;

import android.content.Context;

import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.models.ItemsToMediaModel;

import java.sql.SQLException;

public class ProductsToMediaTableAdapter extends StandardRelationTableAdapter<ItemsToMediaModel>
{


    /**
     * Uses the column names declared on ItemsToMediaModel, so renaming them there also changes
     * every query built here.
     */
    public ProductsToMediaTableAdapter(Context context)
    {
        super(context);
        childIdColumn = ItemsToMediaModel.CHILD_ID_FIELD_NAME;
        parentIdColumn = ItemsToMediaModel.PARENT_ID_FIELD_NAME;
        runtimeExceptionDao = BICatalogDbManager.getInstance().getBIItemsToMediaModelDao();
    }

    /**
     * inserts a new row with the parentId and childId combination if
     * the parentId and the childId aren't assigned to each other yet
     *
     * @param childId
     *            The id of the child
     * @param parentId
     *            The id of the parent
     * @return The inserted row ID, or 0 if the relation already exists
     */
    public synchronized long insertRow(long childId, long parentId)
    {
        try
        {
            // A failed lookup is only printed, so the insert is still attempted.
            if(!fetchRows(parentId, childId).isEmpty())
                return 0;

        } catch (SQLException e)
        {
            e.printStackTrace();
        }
        // The model constructor takes (parent, child), so the arguments are swapped back here.
        return super.insertRow(new ItemsToMediaModel(parentId, childId));
    }

}
