/*
 * Flattens a MediaModel into public fields for sync, taking the server id as id and getMediaType
 * as type, plus the media's links to tags and items. The two wider constructors both start from
 * the one-argument constructor. One adds lists (tagIds, itemIds) and the other adds single ids
 * (tagId, itemId), leaving the other pair null.
 */
package dk.alririo.bmp.bicatalog.models;

import java.util.List;

public class SyncMediaModel {

    public long id;
    public String name;
    public String description;
    public String keyValues;
    /**
     * The constructors never assign url or keyValues, so both stay null unless set directly.
     */
    public String url;

    public String binaryChecksum;
    public String mimeType;
    public long readerGroupId;
    public long writerGroupId;
    public long createdTimestamp;
    public String elementKey;

    public long size;
    public String type;

    public String filename;

    public int featureId;

    //Can be either tagIds,itemIds or tagId,itemId
    public List<Long> tagIds;
    public Long tagId;
    public List<Long> itemIds;
    public Long itemId;


    public SyncMediaModel(MediaModel mediaModel) {
        // A null mediaModel leaves every field at its Java default: zero for numbers and null for
        // references.
        if (mediaModel != null) {
            this.id = mediaModel.getServerId();
            this.name = mediaModel.getName();
            this.description = mediaModel.getDescription();
            this.binaryChecksum = mediaModel.getBinarychecksum();
            this.mimeType = mediaModel.getMimeType();

            this.readerGroupId = mediaModel.getReaderGroupId();
            this.writerGroupId = mediaModel.getWriterGroupId();
            this.createdTimestamp = mediaModel.getCreatedTimestamp();
            this.elementKey = mediaModel.getElementKey();

            this.size = mediaModel.getSize();
            this.type = mediaModel.getMediaType();

            this.filename = mediaModel.getFilename();
            this.featureId = mediaModel.getFeatureId();

        }
    }

    public SyncMediaModel(MediaModel mediaModel, List<Long> tagIds, List<Long> itemIds) {
        this(mediaModel);
        this.tagIds = tagIds;
        this.itemIds = itemIds;
    }


    public SyncMediaModel(MediaModel mediaModel, Long tagId, Long itemId) {
        this(mediaModel);
        this.tagId = tagId;
        this.itemId = itemId;
    }
}
