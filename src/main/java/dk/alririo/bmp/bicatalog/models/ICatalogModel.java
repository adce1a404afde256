/*
 * Lets the catalog and sync code treat tags, items and media alike through common accessors;
 * extending Parcelable lets any element travel between Android components in a Bundle or Intent.
 */
package dk.alririo.bmp.bicatalog.models;

import android.os.Parcelable;

import java.util.List;

/**
 * A stored catalog element (tag, item or media): its ids, access groups, timestamps, sync flags and
 * content.
 */
public interface ICatalogModel extends Parcelable
{
    void setId(long id);

    /**
     * The local row id, as distinct from getServerId.
     */
    long getId();

    /**
     * The server id that the sync adapters key rows by; a row created locally carries a negative
     * one until the sync answers with its new id.
     */
    long getServerId();

    void setServerId(long serverId);

    int getType();

    void setType(int type);

    int getSortOrder();

    void setSortOrder(int sortOrder);

    void setCollapsed(int collapsed);

    /**
     * The sync flags are ints, not booleans, on the getters and setters alike.
     */
    int isUpdated();

    void setUpdated(int updated);

    int isDeleted();

    void setDeleted(int deleted);

    long getReaderGroupId();

    void setReaderGroupId(long readerGroupId);

    long getWriterGroupId();

    void setWriterGroupId(long writerGroupId);

    long getCreatedTimestamp();

    void setCreatedTimestamp(long createdTimestamp);

    long getUpdatedTimestamp();

    void setUpdatedTimestamp(long updateTimestamp);

    long getLocalUpdatedTimestamp();

    void setLocalUpdatedTimestamp(long localUpdatedTimestamp);

    int getFeatureId();

    void setFeatureId(int featureId);

    String getJsonData();

    void setJsonData(String jsonData);

    String getElementKey();

    void setElementKey(String elementKey);

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String desc);

    List<MediaModel> getMedia();
}
