/*
 * Abstract base for parent-child relation rows, with an ORMLite-generated id, a sort order and
 * parent and child ids. Only sortOrder goes into and comes out of the parcel, so id, child and
 * parent come back at their defaults after a round trip. Subclasses that parcel more fields must
 * place them after this base part on both sides.
 */
package dk.alririo.bmp.bicatalog.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

public abstract class StandardRelationModel implements Parcelable {

    public static final String ID_COLUMN = "_id";
    // Set id to be generated
    @DatabaseField(columnName = ID_COLUMN, generatedId = true)
    int id;

    public static final String SORT_ORDER_COLUMN = "sort_order";
    @DatabaseField(columnName = SORT_ORDER_COLUMN)
    public int sortOrder = 0;

    public long child;
    public long parent;

    public StandardRelationModel() {

    }

    public StandardRelationModel(Parcel in) {
        sortOrder = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(sortOrder);
    }

    public long getChild() {
        return child;
    }

    public void setChild(long child) {
        this.child = child;
    }

    public long getParent() {
        return parent;
    }

    public void setParent(long parent) {
        this.parent = parent;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }


}
