/*
 * Holds a flat copy of an ItemModel's fields for sync. id takes the server id, keyValues takes the
 * JSON data, and parentTagIds is the caller's list itself rather than a copy.
 */
package dk.alririo.bmp.bicatalog.models;

import java.util.List;

public class SyncItemModel {
    public long id;
    public List<Long> parentTagIds;
    public String name;
    public String description;
    public String keyValues;
    public long readerGroupId;
    public long writerGroupId;
    public long createdTimestamp;
    public String elementKey;

    /**
     * itemModel must be non-null, since it is dereferenced at once.
     */
    public SyncItemModel(ItemModel itemModel, List<Long> parentTagIds) {
        this.id = itemModel.getServerId();
        this.parentTagIds = parentTagIds;
        this.name = itemModel.getName();
        this.description = itemModel.getDescription();
        this.keyValues = itemModel.getJsonData();
        this.readerGroupId = itemModel.getReaderGroupId();
        this.writerGroupId = itemModel.getWriterGroupId();
        this.createdTimestamp = itemModel.getCreatedTimestamp();
        this.elementKey = itemModel.getElementKey();
    }
}
