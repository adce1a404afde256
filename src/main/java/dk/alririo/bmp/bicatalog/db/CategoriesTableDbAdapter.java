package dk.alririo.bmp.bicatalog.db;

import android.content.Context;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.UpdateBuilder;

import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.models.ItemModel;
import dk.alririo.bmp.bicatalog.models.MediaModel;
import dk.alririo.bmp.bicatalog.models.TagModel;
import dk.alririo.bmp.bicatalog.preferences.BICatalogUserPreferences;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class CategoriesTableDbAdapter extends AbstractDbAdapter<TagModel> implements IDbAdapter<TagModel> {

    protected ProductsTableDbAdapter productsTableDbAdapter;
    protected ProductsToCategoriesTableAdapter productsToCategoriesTableAdapter;

    public CategoriesTableDbAdapter(Context context) {
        super(context);
        this.runtimeExceptionDao = BICatalogDbManager.getInstance().getBITagModelDao();
        productsTableDbAdapter = new ProductsTableDbAdapter(context);
        productsToCategoriesTableAdapter = new ProductsToCategoriesTableAdapter(context);
    }

    @Override
    public synchronized long insertRow(TagModel tagModel) {
        // Server id 0 means the tag is new locally; a counter kept in user preferences hands out
        // the id, incremented before it is read.
        if (tagModel.getServerId() == 0) {
            BICatalogUserPreferences.getInstance().incrementCategoryLastInsertId(mContext);
            tagModel.setServerId(BICatalogUserPreferences.getInstance().getCategoryLastInsertId(mContext));
        }
        if (tagModel.getCreatedTimestamp() <= 0) {
            tagModel.setCreatedTimestamp(System.currentTimeMillis());
        }
        return super.insertRow(tagModel);
    }

    /**
     * Update all tags with the oldParentTagId to have the newParentTagId as its new parent
     *
     * @param oldParentTagId
     * @param newParentTagId
     * @return the number of rows affected
     * @throws SQLException
     */

    public synchronized int updateRowParentTag(long oldParentTagId, long newParentTagId) throws SQLException {
        UpdateBuilder<TagModel, Long> updateBuilder = runtimeExceptionDao.updateBuilder();
        updateBuilder.where().eq("parent_tag_id", oldParentTagId);
        updateBuilder.updateColumnValue("parent_tag_id", newParentTagId);
        return updateBuilder.update();
    }

    /**
     * Insert the tag to the db, if  withTree true it also insert all its tags and items
     *
     * @param tag         tag to insert
     * @param readerGroup reader to apply for the tag and es content
     * @param writerGroup witer read to apply for the tag and all its content
     * @param feature     feature to apply for the tag and all its content
     * @param withTree    if true it will insert also the whole child tree
     * @return return the row id of the tag or -1 if error occurred
     */

    public long insertTag(final TagModel tag, final long readerGroup, final long writerGroup, final int feature, final boolean withTree) {
        if (tag == null)
            return -1;

        long tagId = -1;
        try {
            tagId = TransactionManager.callInTransaction(runtimeExceptionDao.getConnectionSource(),
                    new Callable<Long>() {
                        @Override
                        public Long call() throws Exception {
                            long insertedTagId = customInsertTagOnly(null, tag, readerGroup, writerGroup, feature, false);
                            if (insertedTagId < 0)
                                return -1l;
                            // With the tree, the child tags and then the root tag's own items
                            // are inserted.
                            if (withTree && tag.getTagsSize() > 0) {
                                for (TagModel tg : tag.getTags()) {
                                    if (!customInsertTagTree(tag, tg, readerGroup, writerGroup, feature))
                                        return -1l;
                                }
                            }
                            if (withTree && !customInsertTagItems(tag, readerGroup, writerGroup, feature))
                                return -1l;

                            return insertedTagId;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return tagId;
    }

    /**
     * @param parent      - the parent tag of the tag with all its subtags/ts and es
     * @param tag         - the actual tag to insert (contains subtags/ts and es)
     * @param readerGroup -
     * @param writerGroup -
     * @param feature     -
     * @return true if success
     * @throws SQLException
     */

    public boolean customInsertTagTree(TagModel parent, TagModel tag, long readerGroup, long writerGroup, int feature) throws SQLException {
        return customInsertTagTree(parent, tag, readerGroup, writerGroup, feature, true);
    }

    /**
     * @param parent      - the parent tag of the tag with all its subtags/ts and es
     * @param tag         - the actual tag to insert (contains subtags/ts and es)
     * @param readerGroup -
     * @param writerGroup -
     * @param feature     -
     * @return true if success
     * @throws SQLException
     */
    public boolean customInsertTagTree(TagModel parent, TagModel tag, long readerGroup, long writerGroup, int feature, boolean inheritTimeStamp) throws SQLException {
        // insert the tag
        long pid = customInsertTagOnly(parent, tag, readerGroup, writerGroup, feature, inheritTimeStamp);

        if (pid < 0)
            return false;
        if (tag.getTagsSize() > 0)
            for (TagModel tg : tag.getTags()) {
                // Children are inserted with inherited timestamps through the five-argument
                // overload whatever inheritTimeStamp was passed.
                if (!customInsertTagTree(tag, tg, readerGroup, writerGroup, feature))
                    return false;
            }
        if (!customInsertTagItems(tag, readerGroup, writerGroup, feature))
            return false;

        return true;
    }

    /**
     * @param parent       - parent tag of the tag to insert
     * @param tag          - the actual tag to insert
     * @param readerGroup  -
     * @param writerGroup  -
     * @param feature      -
     * @param inheritTimes -
     * @return the row id of the inserted tag or -1 if it fails
     */

    public long customInsertTagOnly(TagModel parent, TagModel tag, long readerGroup, long writerGroup, int feature, boolean inheritTimes) {

        tag.setReaderGroupId(readerGroup);
        tag.setWriterGroupId(writerGroup);
        if (parent != null) {
            tag.setParentTagId(parent.getServerId());
        }
        if (tag.getCreatedTimestamp() <= 0) {
            if (parent != null && inheritTimes) {
                tag.setCreatedTimestamp(parent.getCreatedTimestamp());
            } else {
                tag.setCreatedTimestamp(System.currentTimeMillis());
            }
        }

        // A new server id is always assigned, overwriting any id the tag already had, so the same
        // object inserted twice yields two rows.
        BICatalogUserPreferences.getInstance().incrementCategoryLastInsertId(mContext);
        tag.setServerId(BICatalogUserPreferences.getInstance().getCategoryLastInsertId(mContext));
        // Marks the row as changed locally.
        tag.setUpdated(1);
        tag.setFeatureId(feature);

        return insertRow(tag);
    }

    /**
     * Inserts (direct to db) into the db all the items (if any) of the given tag
     *
     * @param tag         tag that contains the items to insert
     * @param readerGroup
     * @param writerGroup
     * @param feature
     * @return true if success
     * @throws SQLException
     */

    public boolean customInsertTagItems(TagModel tag, long readerGroup, long writerGroup, int feature) throws SQLException {

        if (tag.getItemsSize() > 0) {
            return customInsertItemsToTag(tag, tag.getItems(), readerGroup, writerGroup, feature, true);
        }
        return true;
    }

    /**
     * inerts (direct to db) the list of items
     *
     * @param tag          tag that contains the items to insert
     * @param items        list of items to insert
     * @param readerGroup  -
     * @param writerGroup  -
     * @param feature      -
     * @param inheritTimes -
     * @return return true if success
     * @throws SQLException
     */

    public boolean customInsertItemsToTag(TagModel tag, List<ItemModel> items, long readerGroup, long writerGroup, int feature, boolean inheritTimes) throws SQLException {
        int sortOrder = 0;
        ProductsTableDbAdapter productsTableDbAdapter = new ProductsTableDbAdapter(mContext);
        for (ItemModel itemModel : items) {
            long insertedId = -1;
            // Only an item without a created timestamp gets one, with inheritTimes the tag's.
            if (itemModel.getCreatedTimestamp() <= 0) {
                if (inheritTimes) {
                    itemModel.setCreatedTimestamp(tag.getCreatedTimestamp());
                } else {
                    itemModel.setCreatedTimestamp(System.currentTimeMillis());
                }
            }
            itemModel.setWriterGroupId(writerGroup);
            itemModel.setReaderGroupId(readerGroup);
            itemModel.setFeatureId(feature);
            // Server id 0 means a new item: insert it and link it with sort orders 1, 2, 3 in list
            // order. Existing items are only updated and are not linked again.
            if (itemModel.getServerId() == 0) {
                insertedId = productsTableDbAdapter.insertRow(itemModel);
                if (insertedId <= 0)
                    return false;
                insertedId = productsToCategoriesTableAdapter.insertRow(tag.getServerId(), itemModel.getServerId(), ++sortOrder);
                if (insertedId < 0)
                    return false;
            } else {
                insertedId = productsTableDbAdapter.updateRow(itemModel);
                if (insertedId <= 0)
                    return false;
            }
        }
        return true;
    }

    /**
     * Does nothing and always reports success
     *
     * @param parent -
     * @param tag    -
     * @return always true
     */

    public boolean customUpdateTagTree(TagModel parent, TagModel tag, long readerGroup, long writerGroupId) {
        return true;
    }


    /**
     * Creates a the connection between the list of items and the tag it also increment the sort order
     *
     * @param tag   -tag to connect to
     * @param items list of items to connect to the tag
     * @return true if success
     * @throws SQLException exception to be thrown is thrown
     */
    public boolean attachItemsToTag(TagModel tag, List<ItemModel> items) throws SQLException {
        int sortOrder = 0;
        for (ItemModel item : items) {
            if (!attachItemToTag(tag, item, ++sortOrder))
                return false;
        }
        return true;
    }

    /**
     * creates the connection between the tag and and item
     *
     * @param tag       tag to attach the item to
     * @param item      item to attach to the tag
     * @param sortOrder sort order to apply tp the connection
     * @return  true if success
     * @throws SQLException thrown if occurred
     */
    public boolean attachItemToTag(TagModel tag, ItemModel item, int sortOrder) throws SQLException {
        // Both rows are saved with updated set to 0 before the link row is created.
        tag.setUpdated(0);
        runtimeExceptionDao.update(tag);
        item.setUpdated(0);
        productsTableDbAdapter.updateRow(item);
        // Returns false when the link insert yields 0, which includes a link that already exists.
        return productsToCategoriesTableAdapter.insertRow(tag.getServerId(), item.getServerId(), sortOrder) > 0;
    }


    public boolean attachItemToTag(TagModel tag, ItemModel item) throws SQLException {
        // Sort order 0 is used for a single attached item.
        return attachItemToTag(tag, item, 0);
    }

    public boolean insertMediaToTag(TagModel tag, MediaModel media) {
        MediaTableAdapter mediaAdapter = new MediaTableAdapter(mContext);
        CategoriesToMediaTableAdapter adapter = new CategoriesToMediaTableAdapter(mContext);
        // A media insert reporting 0 rows counts as failure; the link is then not made.
        if (mediaAdapter.insertRow(media) == 0)
            return false;
        return adapter.insertRow(media.getServerId(), tag.getServerId()) >= 0;
    }

    public boolean insertUpdateItem(TagModel parentTag, ItemModel itemModel, long readerGroupId, long writerGroupId, int featureID) throws SQLException {
        // Missing input is treated as success and nothing is written.
        if (parentTag == null || itemModel == null) {
            return true;
        }
        ProductsTableDbAdapter productsTableDbAdapter = new ProductsTableDbAdapter(mContext);
        itemModel.setReaderGroupId(readerGroupId);
        itemModel.setWriterGroupId(writerGroupId);
        itemModel.setFeatureId(featureID);
        if (itemModel.getServerId() == 0) {
            productsTableDbAdapter.insertRow(itemModel);
            attachItemToTag(parentTag, itemModel);
        } else {
            productsTableDbAdapter.updateRow(itemModel);
        }
        return true;
    }

    /**
     * Same as insertUpdateItem but inside one transaction, and null input returns false.
     */
    public boolean insertUpdateItemONT(final TagModel tagModel, final ItemModel itemModel, final long readerGroupId, final long writerGroupId, final int featureID) throws SQLException {
        if (tagModel == null || itemModel == null) {
            return false;
        }

        return TransactionManager.callInTransaction(runtimeExceptionDao.getConnectionSource(),
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // insert or update the item
                        ProductsTableDbAdapter productsTableDbAdapter = new ProductsTableDbAdapter(mContext);
                        itemModel.setReaderGroupId(readerGroupId);
                        itemModel.setWriterGroupId(writerGroupId);
                        itemModel.setFeatureId(featureID);
                        if (itemModel.getServerId() == 0) {
                            productsTableDbAdapter.insertRow(itemModel);
                            attachItemToTag(tagModel, itemModel);
                        } else {
                            productsTableDbAdapter.updateRow(itemModel);
                        }
                        return true;
                    }
                });
    }


    public final boolean insertUpdateItemWithMediaONT(final TagModel tagModel, final ItemModel itemModel, final long readerGroupId, final long writerGroupId, final int featureID) throws SQLException {
        if (tagModel == null || itemModel == null) {
            return false;
        }
        return TransactionManager.callInTransaction(runtimeExceptionDao.getConnectionSource(),
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // insert or update the item
                        return insertUpdateItemWithMedia(tagModel, itemModel, readerGroupId, writerGroupId, featureID);
                    }
                });
    }

    public boolean insertUpdateItemWithMedia(TagModel tagModel, ItemModel itemModel, long readerGroupId, long writerGroupId, int featureID) throws SQLException {
        long id;
        ProductsTableDbAdapter productsTableDbAdapter = new ProductsTableDbAdapter(mContext);
        itemModel.setReaderGroupId(readerGroupId);
        itemModel.setWriterGroupId(writerGroupId);
        itemModel.setFeatureId(featureID);
        if (itemModel.getServerId() == 0) {

            id = productsTableDbAdapter.insertRow(itemModel);
            if (id == 0) {
                return false;
            }
            // The attach result is turned into 1 or 0 so the one check below covers it.
            id = attachItemToTag(tagModel, itemModel) ? 1 : 0;

            if (id == 0) {
                return false;
            }
        } else {
            id = productsTableDbAdapter.updateRow(itemModel);
            if (id == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns 0 on success, not the row id, and -1 on failure or on a logged SQLException.
     */
    public long insertFullTag(final TagModel parent, final TagModel tag, final long readerGroup, final long writerGroup, final int feature) {
        if (tag == null)
            return -1;

        long tagId = -1;
        try {
            tagId = TransactionManager.callInTransaction(runtimeExceptionDao.getConnectionSource(),
                    new Callable<Long>() {
                        @Override
                        public Long call() throws Exception {
                            if (!customInsertTagTree(parent, tag, readerGroup, writerGroup, feature))
                                return -1l;
                            return 0l;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return tagId;
    }


}
