/*
 * Maps one link between a parent and a child id to a row of the TagsToMediaModel table, with
 * parent_id and child_id columns and no id column of its own. ORMLite loads rows through the
 * no-arg constructor, and the two-argument one builds a link to save.
 */
package dk.alririo.bmp.bicatalog.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@SuppressWarnings("unused")
@DatabaseTable(tableName = "TagsToMediaModel")
public class TagsToMediaModel {



    public static final String PARENT_ID_FIELD_NAME = "parent_id";
    @DatabaseField(columnName = PARENT_ID_FIELD_NAME)
    long parent;

    public static final String CHILD_ID_FIELD_NAME = "child_id";
    @DatabaseField(columnName = CHILD_ID_FIELD_NAME)
    long child;


    public TagsToMediaModel() {

    }

    public TagsToMediaModel(long parent, long child) {

        this.parent = parent;
        this.child = child;
    }

    public long getParent() {
        return parent;
    }

    public long getChild() {
        return child;
    }

}
