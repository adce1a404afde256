package dk.alririo.bmp.bicatalog.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Relation row linking a tag (category), cat_id, to an item (product), prod_id, with the item's
 * sort order inside the tag. The tag is the parent and the item the child.
 */
@DatabaseTable(tableName = TagsToItemsModel.TABLE_NAME)
public class TagsToItemsModel extends StandardRelationModel {

    public static final String TABLE_NAME = "TagsToItemsModel";

    /**
     * Here cat_id is the parent tag. In TagsToTagsModel the same column name holds the child, so
     * code that works on columns by name must mind this.
     */
    public static final String CAT_ID_COLUMN = "cat_id";
    @DatabaseField(columnName = CAT_ID_COLUMN)
    long catId;

    public static final String PROD_ID_COLUMN = "prod_id";
    @DatabaseField(columnName = PROD_ID_COLUMN)
    long prodId;

    /**
     * No-argument constructor that ORMLite needs to build rows.
     */
    public TagsToItemsModel() {
    }

    /**
     * The stored columns stand for the base class's parent and child.
     */
    @Override
    public long getParent() {
        return catId;
    }

    @Override
    public void setParent(long parent) {
        this.catId = parent;
    }

    @Override
    public long getChild() {
        return prodId;
    }

    @Override
    public void setChild(long child) {
        this.prodId = child;
    }
}
