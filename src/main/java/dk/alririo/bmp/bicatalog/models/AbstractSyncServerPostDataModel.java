package dk.alririo.bmp.bicatalog.models;

import java.util.ArrayList;

/**
 * Body posted to the catalog sync service, serialized with Gson by field name: the user, the date
 * of the last sync, and the local changes since then, each grouped as tags, items and mediainfos,
 * the names the server's response uses too.
 */
public abstract class AbstractSyncServerPostDataModel {

    public long userId;

    /**
     * Date of the last sync, sent as a long number.
     */
    public long lastServerSyncDateAsLong;

    /**
     * New local rows; their negative server ids are answered with new ids under "insertedIds".
     */
    public ChangedData inserted = new ChangedData();

    public ChangedData edited = new ChangedData();

    /**
     * Server ids of the rows marked as deleted.
     */
    public DeletedData deleted = new DeletedData();

    /**
     * The lists start empty and never null, so Gson writes all three keys even when nothing
     * changed.
     */
    public static class ChangedData {
        public ArrayList<SyncTagModel> tags = new ArrayList<>();
        public ArrayList<SyncItemModel> items = new ArrayList<>();
        public ArrayList<SyncMediaModel> mediainfos = new ArrayList<>();
    }

    public static class DeletedData {
        public ArrayList<Long> tags = new ArrayList<>();
        public ArrayList<Long> items = new ArrayList<>();
        public ArrayList<Long> mediainfos = new ArrayList<>();
    }
}
