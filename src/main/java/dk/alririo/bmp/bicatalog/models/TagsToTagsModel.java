package dk.alririo.bmp.bicatalog.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Relation row linking a child tag, cat_id, to its parent tag, parent_id, with the child's sort
 * order under that parent.
 */
@DatabaseTable(tableName = TagsToTagsModel.TABLE_NAME)
public class TagsToTagsModel extends StandardRelationModel {

    public static final String TABLE_NAME = "TagsToTagsModel";

    /**
     * Here cat_id is the child tag. In TagsToItemsModel cat_id is the parent, so code that works
     * on columns by name must mind this.
     */
    public static final String CAT_ID_COLUMN = "cat_id";
    @DatabaseField(columnName = CAT_ID_COLUMN)
    long catId;

    public static final String PARENT_ID_COLUMN = "parent_id";
    @DatabaseField(columnName = PARENT_ID_COLUMN)
    long parentId;

    /**
     * No-argument constructor that ORMLite needs to build rows.
     */
    public TagsToTagsModel() {
    }

    /**
     * The child comes first, then the parent, the reverse of what the field order suggests.
     */
    public TagsToTagsModel(long childId, long parentId) {
        this.catId = childId;
        this.parentId = parentId;
    }

    /**
     * The stored columns stand for the base class's parent and child.
     */
    @Override
    public long getParent() {
        return parentId;
    }

    @Override
    public void setParent(long parent) {
        this.parentId = parent;
    }

    @Override
    public long getChild() {
        return catId;
    }

    @Override
    public void setChild(long child) {
        this.catId = child;
    }
}
