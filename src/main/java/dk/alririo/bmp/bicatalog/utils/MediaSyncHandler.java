/*
 * Applies sync changes to media rows and keeps their files on disk and their links to categories
 * and products in step. Deleting a media item removes its local file, its row and every relation
 * row that points to it. An edit builds a MediaModel from the JSON and normalizes its name and
 * type. It works out whether the content is already present locally, then updates or inserts the
 * row and rebuilds its links. The server version decides whether those links come as arrays or as
 * single ids. An id remap rewrites the media id where the media is the child in both relation
 * tables.
 */
package dk.alririo.bmp.bicatalog.utils;

import android.content.Context;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import dk.alririo.bmp.bicore.BmpConstants;
import dk.alririo.bmp.bicatalog.db.CategoriesToMediaTableAdapter;
import dk.alririo.bmp.bicatalog.db.IDbAdapter;
import dk.alririo.bmp.bicatalog.db.MediaTableAdapter;
import dk.alririo.bmp.bicatalog.db.ProductsTableDbAdapter;
import dk.alririo.bmp.bicatalog.db.ProductsToMediaTableAdapter;
import dk.alririo.bmp.bicatalog.models.ItemModel;
import dk.alririo.bmp.bicatalog.models.MediaModel;
import dk.alririo.bmp.bicore.config.BMPServerVersion;
import dk.alririo.bmp.bicore.log.LogsHandler;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaSyncHandler extends BaseSyncHandler<MediaModel, ItemModel> {

    private CategoriesToMediaTableAdapter relationAdapter;
    private ProductsToMediaTableAdapter secondaryRelationAdapter;

    public MediaSyncHandler(JSONObject object, Context context, String tagName, int featureId, MediaTableAdapter adapter,
                            ProductsTableDbAdapter secondaryAdapter, CategoriesToMediaTableAdapter relationAdapter,
                            ProductsToMediaTableAdapter secondaryRelationAdapter) {

        super(object, context, tagName, featureId, adapter, secondaryAdapter);
        this.relationAdapter = relationAdapter;
        this.secondaryRelationAdapter = secondaryRelationAdapter;
    }


    @Override
    protected void deleteEntity(IDbAdapter<MediaModel> adapter, long id) {

        try {

            // 1. Delete the media file and the media from the database.
            MediaModel model = adapter.fetchRow(id);
            // A row that does not exist locally also leaves any relation rows pointing at this id
            // untouched.
            if (model == null) { return; }

            String contentURL = model.getContentURL();
            if ((contentURL != null) && !TextUtils.isEmpty(contentURL)) {
                File mediaFile;
                if (contentURL.startsWith("file://")) {
                    mediaFile = new File(Uri.parse(contentURL).getPath());
                } else {
                    mediaFile = new File(contentURL);
                }
                mediaFile.delete();
            }

            // The row is deleted first. The links in both relation tables are then removed by
            // child id, passing null for the parent.
            adapter.deleteRow(id);

            // 2. Delete any existing relations to this media on the secondary relation table.
            secondaryRelationAdapter.deleteRow(null, id);

            // 3. Delete any existing relations to this media on the main relation table.
            relationAdapter.deleteRow(null, id);

        } catch (Exception e) {     e.printStackTrace();      }
    }

    @Override
    protected void insertUpdateEntity(IDbAdapter<MediaModel> adapter, JSONObject object) {

        try {
            long id = object.getLong("id");

            String extension = null;
            String mimeType;

            MediaModel model = new MediaModel();
            // The stored row is read before the new model is built, so its uploaded flag and
            // content URL can be kept further down.
            MediaModel existingModel = adapter.fetchRow(id);

            model.setServerId(id);
            model.setFeatureId(featureId.get());
            model.fillFromJson(object);

            if (object.has("name")) {
                // The name gets the server id as a prefix unless it already starts with that id.
                // With id 42: "photo.jpg" has no underscore and becomes "42_photo". "_x" has its
                // underscore at index 0 and becomes "42__x". "abc_def.png" does not parse as a
                // number and becomes "42_abc_def".
                int index = object.getString("name").indexOf("_");
                if (index > 0) {
                    try {
                        int num = Integer.parseInt(object.getString("name").substring(0, index));

                        // A numeric prefix that differs from the id, such as "7_photo.jpg" for id
                        // 42, means setName is not called here.
                        if (num == id) {     model.setName(object.getString("name"));  }

                    } catch (NumberFormatException nfe) {
                        model.setName(id + "_" + (object.getString("name").indexOf(".") > 0 ? object.getString("name").substring(0, object.getString("name").indexOf(".")) : object.getString("name")));
                    }
                } else {
                    model.setName(id + "_" + (object.getString("name").indexOf(".") > 0 ? object.getString("name").substring(0, object.getString("name").indexOf(".")) : object.getString("name")));
                }
            }
            if (object.has("mimeType")) {
                mimeType = object.getString("mimeType");
                model.setMimeType(mimeType);
                // An extension is looked up only for MIME types that MimeTypeMap knows, or for
                // video/youtube. It is used as the media type only when the record has no type
                // field.
                if ((MimeTypeMap.getSingleton().hasMimeType(mimeType)) || ("video/youtube".equals(mimeType))) {
                    extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                }
            }
            if (object.has("type")) {          model.setMediaType(object.getString("type"));    }
            else if (extension != null) {      model.setMediaType(extension);                   }
            if (object.has("filename")) {      model.setFilename(object.getString("filename")); }
            if (object.has("binarychecksum")) {
                model.setBinarychecksum(object.getString("binarychecksum"));
            }
            // When both checksum spellings are present, this second one wins because it is applied
            // last.
            if (object.has("binaryChecksum")) {
                model.setBinarychecksum(object.getString("binaryChecksum"));
            }
            // Built by appending the id to the URL read in sync. When mediaInfosURL was absent,
            // the download URL is just the id, e.g. "42".
            model.setDownloadURL(downloadServiceUrl + object.getLong("id"));
            model.setUpdated(1);

            if (object.has("url") && !TextUtils.isEmpty(object.getString("url"))) {
                String contentURL = object.getString("url");
                model.setContentURL(contentURL);

                // Any URL starting with http, including https, is treated as remote and counted as
                // downloaded without checking anything on disk.
                if (contentURL.startsWith("http")) {

                    model.setDownloaded(1);

                } else {
                    File file;
                    if (contentURL.startsWith("file://")) {
                        file = new File(Uri.parse(contentURL).getPath());
                    } else {
                        file = new File(contentURL);
                    }

                    // When a local file exists and a checksum is known, the media table decides
                    // the flag from the id and checksum. A SQLException there leaves the flag as
                    // it was before this block.
                    if (file.exists() && !model.getBinarychecksum().isEmpty()) {
                        try {
                            if (((MediaTableAdapter)adapter).isMediaDownloaded(id, model.getBinarychecksum())) {
                                model.setDownloaded(1);
                            } else {
                                model.setDownloaded(0);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else if (file.exists()) {
                        model.setDownloaded(1);
                    } else {
                        model.setDownloaded(0);
                    }
                }
            }
            // For a row that already exists, the stored uploaded flag and content URL replace
            // those from the JSON, so a local file path is kept. Its old links are cleared so the
            // loops below can rebuild them.
            if (existingModel != null) {
                model.setUploaded(existingModel.isUploaded());
                model.setContentURL(existingModel.getContentURL());
                adapter.updateRow(model);
                relationAdapter.deleteRow(null, id);
                secondaryRelationAdapter.deleteRow(null, id);
            } else {
                adapter.insertRow(model);
            }

            // New bmp server version with many tags
            if (BmpConstants.BMP_SERVER_VERSION != BMPServerVersion.BMP_SERVER_V_1_5) {
                // Newer servers must send both tagIds and itemIds. If either is missing, the
                // JSONException is printed after the row has already been saved, and links may be
                // only partly rebuilt.
                JSONArray tagIds = object.getJSONArray("tagIds");

                int length = tagIds.length();
                while (--length > -1) {
                    relationAdapter.insertRow(model.getServerId(), tagIds.getLong(length));
                }

                JSONArray itemIds = object.getJSONArray("itemIds");

                length = itemIds.length();
                while (--length > -1) {
                    secondaryRelationAdapter.insertRow(model.getServerId(), itemIds.getLong(length));
                }
            } else {
                // Old bmp server version with a single tag and item
                long tagId = object.getLong("tagId");
                long itemId = object.getLong("itemId");

                // Only positive ids are linked, so 0 or a negative tagId or itemId means no link.
                if (tagId > 0) {          relationAdapter.insertRow(model.getServerId(), tagId);             }
                if (itemId > 0) {         secondaryRelationAdapter.insertRow(model.getServerId(), itemId);   }
            }

        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    protected void insertNewEntityId(IDbAdapter<MediaModel> adapter, JSONObject object) {
        try {
            long oldId = object.getLong("oldId");
            long newId = object.getLong("newId");

            adapter.updateRow(oldId, newId);

            // The media is the child in both relation tables, so links are remapped by child,
            // unlike categories, which are remapped by parent.
            relationAdapter.updateRelationByChild(oldId, newId);
            secondaryRelationAdapter.updateRelationByChild(oldId, newId);

        } catch (JSONException e) {
            LogsHandler.logException(e, true);

        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }
}
