/*
 * A single process-wide manager for the catalog's ORMLite schema and the DAOs of its seven tables:
 * tags, items, media and four relation tables. Table lifecycle comes as overrides of
 * AbstractDbManager hooks (create, drop, clear, upgrade, close), all working on
 * getConnectionSource(). Each DAO getter creates its DAO on first use and keeps it in a field
 * until close() nulls the fields, and the next call then fetches a new one. Tags and tags-to-media
 * each have both a checked Dao and a RuntimeExceptionDao, cached in separate fields.
 */
package dk.alririo.bmp.bicatalog.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.table.TableUtils;

import dk.alririo.bmp.bicatalog.models.ItemModel;
import dk.alririo.bmp.bicatalog.models.ItemsToMediaModel;
import dk.alririo.bmp.bicatalog.models.MediaModel;
import dk.alririo.bmp.bicatalog.models.TagModel;
import dk.alririo.bmp.bicatalog.models.TagsToItemsModel;
import dk.alririo.bmp.bicatalog.models.TagsToMediaModel;
import dk.alririo.bmp.bicatalog.models.TagsToTagsModel;
import dk.alririo.bmp.bicore.database.AbstractDbManager;

import java.sql.SQLException;

public class BICatalogDbManager extends AbstractDbManager {

    /**
     * Created lazily by getInstance; the private constructor makes that the only way to obtain a
     * manager.
     */
    private static BICatalogDbManager dbManager;
    /**
     * Checked-exception DAO for tags, cached apart from tagModelRuntimeDao; both are reset only by
     * close().
     */
    private Dao<TagModel, Long> tagModelDao = null;
    private RuntimeExceptionDao<TagModel, Long> tagModelRuntimeDao = null;
    private RuntimeExceptionDao<ItemModel, Long> itemModelRuntimeDao = null;
    private RuntimeExceptionDao<MediaModel, Long> mediaModelRuntimeDao = null;
    private RuntimeExceptionDao<TagsToItemsModel, Long> tagsToItemsModelRuntimeDao = null;
    private RuntimeExceptionDao<TagsToTagsModel, Long> tagsToTagsModelRuntimeDao = null;
    private Dao<TagsToMediaModel, Long> tagsToMediaModelDao = null;
    private RuntimeExceptionDao<TagsToMediaModel, Long> tagsToMediaModelRuntimeDao = null;
    private RuntimeExceptionDao<ItemsToMediaModel, Long> itemsToMediaModelRuntimeDao = null;

    /**
     * Constructor - Create an instance object of BICatalogDbManager class
     */
    private BICatalogDbManager() {
    }

    /**
     * Return singleton instance of BICatalogDbManager.
     *
     * @return BICatalogDbManager - Returns instance of object.
     */
    public static BICatalogDbManager getInstance() {
        // Built on the first call; later calls return the same object, even after close(), which
        // clears only the DAO fields.
        if (dbManager == null) {
            dbManager = new BICatalogDbManager();
        }
        return dbManager;
    }

    /**
     * Create the catalog tables: tags, items, media and their relation tables.
     *
     * @throws SQLException
     */
    @Override
    protected void createTables() throws SQLException {
        // createTable does not skip tables that already exist, so this suits an empty database; a
        // failure throws and leaves the remaining tables uncreated.
        TableUtils.createTable(getConnectionSource(), TagModel.class);
        TableUtils.createTable(getConnectionSource(), ItemModel.class);
        TableUtils.createTable(getConnectionSource(), MediaModel.class);
        TableUtils.createTable(getConnectionSource(), TagsToItemsModel.class);
        TableUtils.createTable(getConnectionSource(), TagsToTagsModel.class);
        TableUtils.createTable(getConnectionSource(), TagsToMediaModel.class);
        TableUtils.createTable(getConnectionSource(), ItemsToMediaModel.class);
    }

    /**
     * Drop the catalog tables, skipping missing ones.
     *
     * @throws SQLException
     */
    @Override
    protected void dropTables() throws SQLException {
        // With ignoreErrors set to true, each drop runs even if an earlier one failed; the cached
        // DAO fields stay set here and are cleared only by close().
        TableUtils.dropTable(getConnectionSource(), TagModel.class, true);
        TableUtils.dropTable(getConnectionSource(), ItemModel.class, true);
        TableUtils.dropTable(getConnectionSource(), MediaModel.class, true);
        TableUtils.dropTable(getConnectionSource(), TagsToItemsModel.class, true);
        TableUtils.dropTable(getConnectionSource(), TagsToTagsModel.class, true);
        TableUtils.dropTable(getConnectionSource(), TagsToMediaModel.class, true);
        TableUtils.dropTable(getConnectionSource(), ItemsToMediaModel.class, true);
    }

    /**
     * Method will be called during upgrade when the changes made to database
     *
     * @param oldVersion older version of database
     * @param newVersion newly set version of database.
     * @throws SQLException
     */
    @Override
    public void onUpgrade(int oldVersion, int newVersion) throws SQLException {
    }

    /**
     * Release the cached DAO objects.
     */
    @Override
    public void close() {
        // Only drops the cached references, so each getter asks the base class for a new DAO on
        // its next call; nothing else is released in this method.
        tagModelDao = null;
        tagModelRuntimeDao = null;
        itemModelRuntimeDao = null;
        mediaModelRuntimeDao = null;
        tagsToItemsModelRuntimeDao = null;
        tagsToTagsModelRuntimeDao = null;
        tagsToMediaModelDao = null;
        tagsToMediaModelRuntimeDao = null;
        itemsToMediaModelRuntimeDao = null;
    }

    /**
     * Clear all the catalog tables, keeping their structure.
     *
     * @throws SQLException
     */
    @Override
    public void clearTables() throws SQLException {
        // Deletes every row but keeps the schema; the relation tables are cleared along with tags,
        // items and media, so no link is left pointing at a removed row.
        TableUtils.clearTable(getConnectionSource(), TagModel.class);
        TableUtils.clearTable(getConnectionSource(), ItemModel.class);
        TableUtils.clearTable(getConnectionSource(), MediaModel.class);
        TableUtils.clearTable(getConnectionSource(), TagsToItemsModel.class);
        TableUtils.clearTable(getConnectionSource(), TagsToTagsModel.class);
        TableUtils.clearTable(getConnectionSource(), TagsToMediaModel.class);
        TableUtils.clearTable(getConnectionSource(), ItemsToMediaModel.class);
    }

    /**
     * @return Dao - DAO object of TagModel
     * @throws SQLException {@link SQLException}
     */
    public Dao<TagModel, Long> getTagModelDao() throws SQLException {
        // On first use, getDao may throw SQLException, and the field stays null so the next call
        // tries again; once set, the same DAO is returned until close().
        if (tagModelDao == null) {
            tagModelDao = getDao(TagModel.class);
        }
        return tagModelDao;
    }

    /**
     * @return RuntimeExceptionDao - RuntimeExceptionDao object of TagModel
     */
    public RuntimeExceptionDao<TagModel, Long> getBITagModelDao() {
        // Same caching, but a RuntimeExceptionDao wraps SQLException in a RuntimeException, so
        // callers need no throws clause.
        if (tagModelRuntimeDao == null) {
            tagModelRuntimeDao = getRuntimeExceptionDao(TagModel.class);
        }
        return tagModelRuntimeDao;
    }

    /**
     * @return RuntimeExceptionDao - RuntimeExceptionDao object of ItemModel
     */
    public RuntimeExceptionDao<ItemModel, Long> getBIItemModelDao() {
        // Lazily fetched and cached like the tag DAO; close() resets it.
        if (itemModelRuntimeDao == null) {
            itemModelRuntimeDao = getRuntimeExceptionDao(ItemModel.class);
        }
        return itemModelRuntimeDao;
    }

    /**
     * @return RuntimeExceptionDao - RuntimeExceptionDao object of MediaModel
     */
    public RuntimeExceptionDao<MediaModel, Long> getBIMediaModelDao() {
        if (mediaModelRuntimeDao == null) {
            mediaModelRuntimeDao = getRuntimeExceptionDao(MediaModel.class);
        }
        return mediaModelRuntimeDao;
    }

    /**
     * @return RuntimeExceptionDao - RuntimeExceptionDao object of TagsToItemsModel
     */
    public RuntimeExceptionDao<TagsToItemsModel, Long> getBITagsToItemsModelDao() {
        // The DAO for the tag-to-item relation, where cat_id is the parent and prod_id the child.
        if (tagsToItemsModelRuntimeDao == null) {
            tagsToItemsModelRuntimeDao = getRuntimeExceptionDao(TagsToItemsModel.class);
        }
        return tagsToItemsModelRuntimeDao;
    }

    /**
     * @return RuntimeExceptionDao - RuntimeExceptionDao object of TagsToTagsModel
     */
    public RuntimeExceptionDao<TagsToTagsModel, Long> getBITagsToTagsModelDao() {
        // The DAO for the tag hierarchy relation, where parent_id is the parent and cat_id the
        // child.
        if (tagsToTagsModelRuntimeDao == null) {
            tagsToTagsModelRuntimeDao = getRuntimeExceptionDao(TagsToTagsModel.class);
        }
        return tagsToTagsModelRuntimeDao;
    }

    /**
     * @return Dao - DAO object of TagsToMediaModel
     * @throws SQLException {@link SQLException}
     */
    public Dao<TagsToMediaModel, Long> getTagsToMediaModelDao() throws SQLException {
        // A checked variant for tags-to-media that shares no cache with getBITagsToMediaModelDao,
        // so the two getters return different DAO objects.
        if (tagsToMediaModelDao == null) {
            tagsToMediaModelDao = getDao(TagsToMediaModel.class);
        }
        return tagsToMediaModelDao;
    }

    /**
     * @return RuntimeExceptionDao - RuntimeExceptionDao object of TagsToMediaModel
     */
    public RuntimeExceptionDao<TagsToMediaModel, Long> getBITagsToMediaModelDao() {
        if (tagsToMediaModelRuntimeDao == null) {
            tagsToMediaModelRuntimeDao = getRuntimeExceptionDao(TagsToMediaModel.class);
        }
        return tagsToMediaModelRuntimeDao;
    }

    /**
     * @return RuntimeExceptionDao - RuntimeExceptionDao object of ItemsToMediaModel
     */
    public RuntimeExceptionDao<ItemsToMediaModel, Long> getBIItemsToMediaModelDao() {
        // The DAO for the item-to-media relation table, cached like the others.
        if (itemsToMediaModelRuntimeDao == null) {
            itemsToMediaModelRuntimeDao = getRuntimeExceptionDao(ItemsToMediaModel.class);
        }
        return itemsToMediaModelRuntimeDao;
    }
}
