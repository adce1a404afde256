/*
 * Maps one row of the item-to-media link table. Each row pairs a parent id with a media child id,
 * and the relation adapter finds rows by these two column names.
 */
package dk.alririo.bmp.bicatalog.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ItemsToMediaModel.TABLE_NAME)
public class ItemsToMediaModel
{
    public static final String TABLE_NAME = "ItemsToMediaModel";

    public static final String PARENT_ID_FIELD_NAME = "parent_id";
    public static final String CHILD_ID_FIELD_NAME = "child_id";

    @DatabaseField(columnName = PARENT_ID_FIELD_NAME)
    long parent;

    @DatabaseField(columnName = CHILD_ID_FIELD_NAME)
    long child;


    /**
     * The package-private no-arg constructor lets ORMLite create instances by reflection when it
     * reads rows.
     */
    ItemsToMediaModel()
    {
    }

    public ItemsToMediaModel(long parent, long child)
    {
        this.parent = parent;
        this.child = child;
    }

    public long getParent()
    {
        return parent;
    }

    public long getChild()
    {
        return child;
    }
}
