/*
 * Converts local tag, product and media models into the sync models posted to the server, each
 * paired with the ids of its parent entities. Media conversion depends on the configured server
 * version. A lazily created shared instance is available through getInstance.
 */
package dk.alririo.bmp.bicatalog.utils;

import dk.alririo.bmp.bicore.BmpConstants;
import dk.alririo.bmp.bicatalog.models.ItemModel;
import dk.alririo.bmp.bicatalog.models.MediaModel;
import dk.alririo.bmp.bicatalog.models.SyncItemModel;
import dk.alririo.bmp.bicatalog.models.SyncMediaModel;
import dk.alririo.bmp.bicatalog.models.SyncTagModel;
import dk.alririo.bmp.bicatalog.models.TagModel;
import dk.alririo.bmp.bicore.config.BMPServerVersion;

import java.util.List;

public class SyncModelParser {

    private static SyncModelParser instance;

    public SyncModelParser() {}

    /**
     * Copies the tag's fields into the constructor one by one and attaches the given image ids.
     */
    public SyncTagModel toSyncTagModel(TagModel model, List<Long> images) {
        return new SyncTagModel(model.getServerId(), model.getParentTagId(), model.getSortOrder(), model.getName(), model.getDescription(),
                model.getJsonData(), model.getReaderGroupId(), model.getWriterGroupId(), model.getCreatedTimestamp(), model.getElementKey(), images);
    }

    public SyncItemModel toSyncItemModel(ItemModel model, List<Long> parentTags) {
        return new SyncItemModel(model, parentTags);
    }

    public SyncMediaModel toSyncMediaModel(MediaModel model, List<Long> parentTags, List<Long> parentItems) {

        // Servers other than 1.5 get the full parent tag and item lists. Version 1.5 gets only the
        // first id of each, or 0 for an empty list; for example, tags [7, 9] and no items give
        // parentTagId 7 and parentItemId 0. Both lists must be non-null.
        if(BMPServerVersion.BMP_SERVER_V_1_5 != BmpConstants.BMP_SERVER_VERSION) {
            return new SyncMediaModel(model, parentTags, parentItems);
        } else {
            long parentTagId = 0;
            long parentItemId = 0;

            if(!parentTags.isEmpty())  {
                parentTagId = parentTags.get(0);
            }

            if(!parentItems.isEmpty()) {
                parentItemId = parentItems.get(0);
            }

            return new SyncMediaModel(model, parentTagId, parentItemId);
        }

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SyncModelParser getInstance() {
        if(instance == null) {
            instance = new SyncModelParser();
        }

        return instance;
    }

}
