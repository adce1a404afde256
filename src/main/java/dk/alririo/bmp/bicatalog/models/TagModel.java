package dk.alririo.bmp.bicatalog.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identifier of a tag etc.
 *
 */
@DatabaseTable(tableName = TagModel.TABLE_NAME)
public class TagModel extends AbstractBmpModel {
    
    public static final String TABLE_NAME = "BITagModel";

    /**
     * The media, items and tags lists are not database columns; they stay null until something
     * adds to them or a parcel fills them.
     */
    private List<MediaModel> media;

    public static final String PARENT_TAG_ID_COLUMN = "parent_tag_id";
    @DatabaseField(columnName = PARENT_TAG_ID_COLUMN)
    long parentTagId;

    private List<ItemModel> items;
    private List<TagModel> tags;

    /**
     * Both transient fields are still written to and read from the parcel, so they survive
     * parcelling even though they are not serialized.
     */
    private transient int collapseDetails;

    private transient int iconResourceId;

    //region Parcelable things

    public static final Parcelable.Creator<TagModel> CREATOR = new Parcelable.Creator<TagModel>() {
        @Override
        public TagModel[] newArray(int size) {
            return new TagModel[size];
        }

        @Override
        public TagModel createFromParcel(Parcel parcel) {
            return new TagModel(parcel);
        }
    };

    public TagModel() {
    }

    /**
     * The read order must match writeToParcel exactly: superclass fields, then parentTagId, type,
     * collapseDetails, sortOrder, iconResourceId, jsonData, then items, tags and media.
     */
    public TagModel(Parcel in) {
        super(in);
        parentTagId = in.readLong();
        type = in.readInt();
        collapseDetails = in.readInt();
        sortOrder = in.readInt();
        iconResourceId = in.readInt();
        jsonData = in.readString();
        // The list fields have no initializers, so they are still null here and
        // createTypedArrayList always builds new lists. The readTypedList branches are reached
        // only if this changes.
        if (items == null) {
            items = in.createTypedArrayList(ItemModel.CREATOR);
        } else {
            in.readTypedList(items, ItemModel.CREATOR);
        }

        if (tags == null) {
            // Child tags are read back recursively through this same creator.
            tags = in.createTypedArrayList(TagModel.CREATOR);
        } else {
            in.readTypedList(tags, TagModel.CREATOR);
        }

        if (media == null) {
            media = in.createTypedArrayList(MediaModel.CREATOR);
        } else {
            in.readTypedList(media, MediaModel.CREATOR);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        super.writeToParcel(out, i);
        out.writeLong(parentTagId);
        out.writeInt(type);
        out.writeInt(collapseDetails);
        out.writeInt(sortOrder);
        out.writeInt(iconResourceId);
        out.writeString(jsonData);
        // writeTypedList writes a null list as a marker that createTypedArrayList reads back as
        // null, so null lists stay null after a parcel round trip.
        out.writeTypedList(items);
        out.writeTypedList(tags);
        out.writeTypedList(media);
    }

    //endregion Parcelable things

    public long getParentTagId() {
        return parentTagId;
    }

    public void setParentTagId(long parentTagId) {
        this.parentTagId = parentTagId;
    }

    /**
     * Adds items to the internal list
     *
     * @param items The items to add.
     */
    public void addItemsAll(List<ItemModel> items) {
        if (this.items == null) {
            this.items = new ArrayList<>(items);
        } else {
            this.items.addAll(items);
        }
    }

    /**
     * Adds tags to the internal list
     *
     * @param tags The tags to add.
     */
    public void addTagsAll(List<TagModel> tags) {
        if (this.tags == null) {
            this.tags = new ArrayList<>(tags);
        } else {
            this.tags.addAll(tags);
        }
    }

    /**
     * Adds media to the internal list
     *
     * @param media The media to add.
     */
    public void addMediaAll(List<MediaModel> media) {
        if (this.media == null) {
            this.media = new ArrayList<>(media);
        } else {
            this.media.addAll(media);
        }
    }

    /**
     * Adds the {@param media} to the list.
     *
     * @param media The media to add.
     */
    public void addMedia(MediaModel media) {
        if (this.media == null)
            this.media = new ArrayList<>();
        this.media.add(media);
    }

    /**
     * Gets media item at the {@param position}.
     * Will return null if the position is invalid.
     *
     * @param position Index of asked media
     * @return The media found at the position - could be null
     */
    public MediaModel getMedia(int position) {
        if (media == null || media.size() <= position)
            return null;
        return media.get(position);
    }

    /**
     * Removes the {@param position} index from the media list.
     *
     * @param position Index of to be removed media
     * @return The model removed or null should it not exist
     */
    public MediaModel removeMedia(int position) {
        if (media == null || media.size() <= position)
            return null;
        return media.remove(position);
    }

    /**
     * Add item to the internal items list.
     *
     * @param item The item to add to the list.
     */
    public void addItem(ItemModel item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
    }

    /**
     * Get the item at the {@param position} in the list.
     *
     * @param position The index of the requested item
     * @return Should the position exist the item found will be returned else null is returned
     */
    public ItemModel getItem(int position) {
        if (items == null || items.size() <= position)
            return null;
        return items.get(position);
    }

    /**
     * Removes the {@param position} index from the internal list.
     *
     * @param position index of item to be removed
     * @return Should the position exist the item found will be returned else null is returned
     */
    public ItemModel removeItem(int position) {
        if (items == null || items.size() <= position)
            return null;
        return items.remove(position);
    }

    /**
     * Adds a tag to the internal list
     *
     * @param tag Tag to be added to list
     */
    public void addTag(TagModel tag) {
        if (tags == null) {
            tags = new ArrayList<>();
        }
        tags.add(tag);
    }

    /**
     * Get the tag at the {@param index} position.
     *
     * @param index The position where to look for a tag
     * @return The tag found or null.
     */
    public TagModel getTag(int index) {
        if (tags == null || tags.size() <= index)
            return null;
        return tags.get(index);
    }

    /**
     * Gets a list of all current tags in the internal list
     *
     * @return The internal tags list
     */
    public List<TagModel> getTags() {
        return tags;
    }

    /**
     * Get a list of all current items in the internal list
     *
     * @return The internal items list
     */
    public List<ItemModel> getItems() {
        return items;
    }

    /**
     * Gets a list of all current media in the internal list
     *
     * @return The internal media list
     */
    @Override
    public List<MediaModel> getMedia() {
        return media;
    }

    /**
     * Removes the tag at the {@param index} position from list
     *
     * @param index The index of tag that should be removed
     * @return The tag removed or null
     */
    public TagModel removeTag(int index) {
        if (tags == null || tags.size() <= index)
            return null;
        return tags.remove(index);
    }

    /**
     * Size of media list
     *
     * @return Returns the size of the list - minimum 0
     */
    public int getMediaSize() {
        return media != null ? media.size() : 0;
    }

    /**
     * Size of items list
     *
     * @return Returns the size of the list - minimum 0
     */
    public int getItemsSize() {
        return items != null ? items.size() : 0;
    }

    /**
     * Size of tags list
     *
     * @return Returns the size of the list - minimum 0
     */
    public int getTagsSize() {
        return tags != null ? tags.size() : 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * From JSON
     *
     * @param jsonData
     * @throws JSONException
     */
    @Override
    public void fillFromJson(JSONObject jsonData) throws JSONException {
        super.fillFromJson(jsonData);
        if (jsonData.has("parentTagId"))
            setParentTagId(jsonData.getLong("parentTagId"));
        if (jsonData.has("sortOrder"))
            setSortOrder(jsonData.getInt("sortOrder"));
    }
}
