/*
 * Plain holder of a tag's sync fields, filled directly from constructor arguments; readers,
 * writers and created map to readerGroupId, writerGroupId and createdTimestamp.
 */
package dk.alririo.bmp.bicatalog.models;

import java.util.List;

public class SyncTagModel {
    public long id;
    /**
     * The initializer 0 is always overwritten, because the only constructor assigns parentTagId.
     */
    public long parentTagId = 0;
    public String name;
    public String description;
    public String keyValues;
    public int sortOrder;
    public long readerGroupId;
    public long writerGroupId;
    public long createdTimestamp;
    public String elementKey;
    public List<Long> items;

    public SyncTagModel(long id, long parentTagId, int sortOrder, String name, String description, String keyValues, long readers, long writers, long created, String elementKey, List<Long> items) {

        this.id = id;
        this.parentTagId = parentTagId;
        this.sortOrder = sortOrder;
        this.name = name;
        this.description = description;
        this.keyValues = keyValues;
        // The list is stored as given, so later changes by the caller show up here.
        this.items = items;
        this.readerGroupId = readers;
        this.writerGroupId = writers;
        this.createdTimestamp = created;
        this.elementKey = elementKey;
    }
}
