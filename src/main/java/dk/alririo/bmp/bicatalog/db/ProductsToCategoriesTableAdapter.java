package dk.alririo.bmp.bicatalog.db;

import android.content.Context;

import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.models.TagsToItemsModel;

import java.sql.SQLException;

public class ProductsToCategoriesTableAdapter extends StandardRelationTableAdapter<TagsToItemsModel>
{
    /**
     * Maps the product/category relation onto the shared relation adapter; the product is the
     * child and the category the parent.
     */
    public ProductsToCategoriesTableAdapter(Context context)
    {
        super(context);
        childIdColumn = "prod_id";
        parentIdColumn = "cat_id";
        runtimeExceptionDao = BICatalogDbManager.getInstance().getBITagsToItemsModelDao();
    }

    /**
     * inserts a new row with the parentId and childId combination if
     * the parentId and the childId aren't assigned to each other yet
     *
     * @param parentId
     *            The id of the parent
     * @param childId
     *            The id of the child
     * @return The inserted row ID, or 0 if the relation already exists
     */
    public synchronized long insertRow(long parentId, long childId, int sortOrder)
    {
        try
        {
            // If the existence check throws, the exception is printed and the insert still goes
            // ahead, so a duplicate row is possible.
            if(!fetchRows(parentId, childId).isEmpty())
                return 0;

        } catch (SQLException e)
        {
            e.printStackTrace();
        }

        TagsToItemsModel productsToCategoriesModel = new TagsToItemsModel();
        productsToCategoriesModel.setParent(parentId);
        productsToCategoriesModel.setChild(childId);
        productsToCategoriesModel.sortOrder = sortOrder;

        // Resolves to the single-argument insertRow inherited from the base adapter, not to this
        // overload.
        return insertRow(productsToCategoriesModel);
    }
}
