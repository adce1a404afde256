package dk.alririo.bmp.bicatalog.database;

import android.content.Context;
import android.support.annotation.Nullable;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import dk.alririo.bmp.bicatalog.db.CategoriesTableDbAdapter;
import dk.alririo.bmp.bicatalog.db.CategoriesToMediaTableAdapter;
import dk.alririo.bmp.bicatalog.db.MediaTableAdapter;
import dk.alririo.bmp.bicatalog.db.ProductsTableDbAdapter;
import dk.alririo.bmp.bicatalog.db.ProductsToCategoriesTableAdapter;
import dk.alririo.bmp.bicatalog.db.ProductsToMediaTableAdapter;
import dk.alririo.bmp.bicatalog.models.ItemModel;
import dk.alririo.bmp.bicatalog.models.ItemsToMediaModel;
import dk.alririo.bmp.bicatalog.models.MediaModel;
import dk.alririo.bmp.bicatalog.models.TagModel;
import dk.alririo.bmp.bicatalog.models.TagsToItemsModel;
import dk.alririo.bmp.bicatalog.models.TagsToMediaModel;
import dk.alririo.bmp.bicore.log.LogsHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CatalogManager {
	/**
	 * Retrieve TagModel based on server id.<br>
	 *
	 * @param serverId Tag Server Id
	 *
	 * @return TagModel for corresponding server id. Null if nothing is found
	 */
	public static TagModel getTagByServerId(long serverId) {
		// server_id is expected to be unique, but if there are duplicates, the first row returned
		// wins.
		List
				<TagModel> tags = BICatalogDbManager.getInstance().getBITagModelDao().queryForEq("server_id", serverId);
		if (tags != null && !tags.isEmpty()) {
			return tags.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Retrieves TagModel for corresponding element key
	 *
	 * @param elementKey the unique key stored on the tag
	 *
	 * @return TagModel for corresponding element key. Null if nothing is found
	 */
	public static TagModel getTagByElementKey(String elementKey) throws SQLException {
		QueryBuilder
				<TagModel, Long> queryBuilder = BICatalogDbManager.getInstance().getBITagModelDao().queryBuilder();
		Where<TagModel, Long> where = queryBuilder.where();
		where.eq("element_key", elementKey);
		// This returns null when no tag has the key.
		return queryBuilder.queryForFirst();
	}


	/**
	 * Retrieves the first child Tag from the given Tag, the parameter Tag has to have children or it will return a null value.<br>
	 *
	 * @param primaryTag TagModel to be used as parent
	 * @param sortBy     Column to sort the results by, must be a DB column
	 * @param ascending  Specifies if the column should be sorted ascending
	 * @param refresh    unused
	 *
	 * @return Returns the first Tag found as a child of the parent Tag
	 */
	public static TagModel getFirstChildTag(TagModel primaryTag, String sortBy, boolean ascending, boolean refresh) {
		if (primaryTag == null) {
			return null;
		} else {
			RuntimeExceptionDao
					<TagModel, Long> categoryDao = BICatalogDbManager.getInstance().getBITagModelDao();
			try {
				// Children are matched by the parent's server id, not its local id. The refresh
				// parameter is not read. A query error is printed and yields null.
				return categoryDao.queryBuilder().orderBy(sortBy, ascending).where().eq
						("parent_tag_id", primaryTag.getServerId()).queryForFirst();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Retrieves the children Tags of the given Tag. Returns an empty list if the given Tag is null or the query fails.<br>
	 *
	 * @param primaryTag TagModel to be used as parent
	 * @param sortBy     Column to sort the results by, must be a DB column
	 * @param ascending  Specifies if the column should be sorted ascending
	 *
	 * @return Returns children found as a List of Tags
	 */
	public static List<TagModel> getChildrenTags(TagModel primaryTag, String sortBy, boolean ascending) {
		ArrayList<TagModel> tagModels = new ArrayList<>();
		if (primaryTag == null) {
			return tagModels;
		} else {
			RuntimeExceptionDao
					<TagModel, Long> categoryDao = BICatalogDbManager.getInstance().getBITagModelDao();
			try {
				// A query error is printed and yields an empty list, not null.
				return categoryDao.queryBuilder().orderBy(sortBy, ascending).where().eq
						("parent_tag_id", primaryTag.getServerId()).query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return tagModels;
	}

	/**
	 * Retrieve MediaModel based on server id<br>
	 *
	 * @param context  Context for retrieval
	 * @param serverId MediaModel Server Id
	 *
	 * @return MediaModel for corresponding server id. Null if nothing is found
	 */
	@Nullable
	public static MediaModel getMediaModelByServerId(Context context, long serverId) {
		MediaTableAdapter mediaTableAdapter = new MediaTableAdapter(context);
		MediaModel mediaModel = null;
		try {
			// This returns null if fetchRow fails. An unmatched id gives whatever fetchRow
			// returns.
			mediaModel = mediaTableAdapter.fetchRow(serverId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mediaModel;
	}

	/**
	 * Retrieve ItemModel based on server id<br>
	 *
	 * @param serverId Item Server Id
	 *
	 * @return ItemModel for corresponding server id. Null if nothing is found
	 */
	public static ItemModel getItemByServerId(long serverId){
		List<ItemModel> products = BICatalogDbManager.getInstance().getBIItemModelDao().queryForEq("server_id", serverId);
		if (products != null && !products.isEmpty()) {
			return products.get(0);
		}
		return null;
	}

	/**
	 * Retrieves MediaModel(s) from specified Item<br>
	 *
	 * @param item the ItemModel to lookup Media models for
	 *
	 * @return List of MediaModel (s) found for item
	 *
	 * @throws SQLException
	 */
	public static List<MediaModel> getMediaForItem(ItemModel item) throws SQLException {
		QueryBuilder<ItemsToMediaModel, Long> itemsToMediaQueryBuilder =
				BICatalogDbManager.getInstance().getBIItemsToMediaModelDao().queryBuilder();
		// This subquery selects only child_id, so the IN clause compares media server ids to
		// linked child ids. item must be non-null.
		itemsToMediaQueryBuilder.selectColumns("child_id");
		itemsToMediaQueryBuilder.where().eq("parent_id", item.getServerId());
		return BICatalogDbManager.getInstance().getBIMediaModelDao().queryBuilder()
								 .where().in("server_id", itemsToMediaQueryBuilder).query();
	}

	/**
	 * Retrieves MediaModel(s) from specified Tag<br>
	 *
	 * @param tag the TagModel to lookup MediaModels for
	 *
	 * @return List of MediaModel (s) found for Tag
	 *
	 * @throws SQLException
	 */
	public static List<MediaModel> getMediaForTag(TagModel tag) throws SQLException {
		QueryBuilder<TagsToMediaModel, Long> tagsToMediaQueryBuilder =
				BICatalogDbManager.getInstance().getTagsToMediaModelDao().queryBuilder();
		// The same subquery pattern is used with the tag-to-media link table. tag must be
		// non-null.
		tagsToMediaQueryBuilder.selectColumns("child_id");
		tagsToMediaQueryBuilder.where().eq("parent_id", tag.getServerId());
		return BICatalogDbManager.getInstance().getBIMediaModelDao().queryBuilder()
								 .where().in("server_id", tagsToMediaQueryBuilder).query();
	}

	/**
	 * Retrieves Items from specified Tag, with medias loaded into the field as well, based on column name and ascending order<br>
	 *
	 * @param catId the server id of the Tag
	 * @param sortBy the column to sort the results by
	 * @param ascending true if sort should be ascending
	 *
	 * @return List of ItemModels found for specified tag
	 *
	 * @throws SQLException
	 */
	public static List<ItemModel> getItemsWithMedia(long catId, String sortBy, boolean ascending) throws SQLException {
		List<ItemModel> items = getItemsForTag(catId, sortBy, ascending);
		// This runs one media query per item. Any SQLException aborts the whole call.
		for (ItemModel item : items) {
			item.addMediaAll(getMediaForItem(item));
		}
		return items;
	}

	/**
	 * Retrieves the first child Tag from the given Tag, the parameter Tag has to have children or it will return a null value.<br>
	 *
	 * @param primaryTag TagModel to be used as parent
	 * @param sortBy     Column to sort the results by, must be a DB column
	 * @param ascending  Specifies if the column should be sorted ascending
	 * @param readerId   unused
	 *
	 * @return Returns the first Tag found as a child of the parent Tag
	 */
	public static TagModel getFirstChildTag(TagModel primaryTag, String sortBy, boolean ascending, Long readerId) {
		if (primaryTag == null) {
			return null;
		}
		RuntimeExceptionDao<TagModel, Long> categoryDao = BICatalogDbManager.getInstance().getBITagModelDao();
		try {
			// readerId is not used. This behaves the same as the overload taking a boolean
			// refresh.
			return categoryDao.queryBuilder().orderBy(sortBy, ascending).where().eq("parent_tag_id", primaryTag.getServerId()).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Retrieves children Tags from the given Tag. Returns an empty list if the given Tag is null or the query fails.<br>
	 *
	 * @param tag        TagModel to be used as parent
	 * @param sortBy     Column to sort the results by, must be a DB column
	 * @param ascending  Specifies if the column should be sorted ascending
	 * @param readerId   Specifies the id of the reader on the primary tag
	 * @param page       number of rows to skip (used as query offset)
	 * @param pageSize   max number of tags to retrieve (used as query limit)
	 *
	 * @return Returns children found as a List of Tags
	 */
	public static List<TagModel> getChildrenTags(TagModel tag, String sortBy, boolean ascending, Long readerId, int page, int pageSize) {
		List<TagModel> categories = new ArrayList<>();
		if (tag == null) {
			return categories;
		}
		RuntimeExceptionDao<TagModel, Long> categoryDao = BICatalogDbManager.getInstance().getBITagModelDao();
		try {
			// page is passed straight to offset as a row count, not a page index. For example,
			// page 20 with pageSize 10 returns rows 21 to 30.
			Where<TagModel, Long> where = categoryDao.queryBuilder().limit((long) pageSize).offset((long) page).orderBy(sortBy, ascending).where().eq("parent_tag_id", tag.getServerId());
			// A null readerId leaves the reader group unfiltered.
			if (readerId != null) {
				where.and().eq("reader_group_id", readerId);
			}
			return where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return categories;
	}

	/**
	 * Retrieves children Tags from the given Tag. Returns an empty list if the given Tag is null or the query fails.<br>
	 *
	 * @param tag        TagModel to be used as parent
	 * @param sortBy     Column to sort the results by, must be a DB column
	 * @param ascending  Specifies if the column should be sorted ascending
	 * @param writerId   Specifies the id of the writer on the primary tag
	 *
	 * @return Returns children found as a List of Tags
	 */
	public static List<TagModel> getChildrenTags(TagModel tag, String sortBy, boolean ascending, Long writerId) {
		List<TagModel> categories = new ArrayList<>();
		if (tag == null) {
			return categories;
		}
		RuntimeExceptionDao<TagModel, Long> categoryDao = BICatalogDbManager.getInstance().getBITagModelDao();
		try {
			Where<TagModel, Long> where = categoryDao.queryBuilder().orderBy(sortBy, ascending).where().eq("parent_tag_id", tag.getServerId());
			// A null writerId leaves the writer group unfiltered.
			if (writerId != null) {
				where.and().eq("writer_group_id", writerId);
			}
			return where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return categories;
	}

	/**
	 * Retrieves Items for specified Tag using sort<br>
	 *
	 * @param catId the server id of the Tag
	 * @param sortBy the column to sort the results by
	 * @param ascending true if sort should be ascending
	 *
	 * @return List of ItemModels found for specified tag
	 *
	 * @throws SQLException
	 */
	public static List<ItemModel> getItemsForTag(long catId, String sortBy, boolean ascending) throws SQLException {
		return getItemsForTagQuery(catId, new String[]{sortBy}, new boolean[]{ascending}).query();
	}

	/**
	 * Retrieves Items for specified Tag using sort<br>
	 *
	 * @param catId the server id of the Tag
	 * @param sortBy the columns to sort the results by
	 * @param ascending true if sort should be ascending using sortBy columns
	 *
	 * @return List of ItemModels found for specified tag
	 *
	 * @throws SQLException
	 */
	public static List<ItemModel> getItemsForTag(long catId, String[] sortBy, boolean[] ascending) throws SQLException {
		return getItemsForTagQuery(catId, sortBy, ascending).query();
	}

	/**
	 * Retrieves Items for specified Tag using sort and date range<br>
	 *
	 * @param catId the server id of the Tag
	 * @param sortBy the column to sort the results by
	 * @param ascending true if sort should be ascending
	 * @param gtDate lower bound (inclusive) of the items' created timestamp
	 * @param ltDate upper bound (inclusive) of the items' created timestamp
	 *
	 * @return List of ItemModels found for specified tag
	 *
	 * @throws SQLException
	 */
	public static List<ItemModel> getItemsForTag(long catId, String sortBy, boolean ascending, long gtDate, long ltDate) throws SQLException {
		// A limit of 0L means no limit.
		return getItemsForTagQuery(catId, new String[]{sortBy}, new boolean[]{ascending}, gtDate,
				ltDate, 0L).query();
	}

	/**
	 * Retrieves Items for specified Tag using sort and date range<br>
	 *
	 * @param catId the server id of the Tag
	 * @param sortBy the columns to sort the results by
	 * @param ascending true if sort should be ascending using sortBy columns
	 * @param gtDate lower bound (inclusive) of the items' created timestamp
	 * @param ltDate upper bound (inclusive) of the items' created timestamp
	 *
	 * @return List of ItemModels found for specified tag
	 *
	 * @throws SQLException
	 */
	public static List<ItemModel> getItemsForTag(long catId, String[] sortBy, boolean[] ascending, long gtDate, long ltDate) throws SQLException {
		return getItemsForTagQuery(catId, sortBy, ascending, gtDate,
				ltDate, 0L).query();
	}

	/**
	 * Retrieves Items for specified Tag<br>
	 *
	 * @param catId the server id of the Tag
	 * @param sortBy the column to sort the results by
	 * @param ascending true if sort should be ascending
	 *
	 * @return WHERE ItemModels found for specified tag based on supplied parameters
	 *
	 * @throws SQLException
	 */
	public static Where<ItemModel, Long> getItemsForTagQuery(long catId, String[] sortBy, boolean[] ascending)
			throws java.sql.SQLException {
		// Passing null for both dates means only the is_deleted filter is applied.
		return getItemsForTagQuery(catId, sortBy, ascending, null, null);
	}

	/**
	 * Retrieves Items for specified Tag using sort and date range<br>
	 *
	 * @param catId the server id of the Tag
	 * @param sortBy the column to sort the results by
	 * @param ascending true if sort should be ascending
	 * @param gtDate items with dates greater than or equal to this will be included in the WHERE query
	 * @param ltDate items with dates less than or equal to this will be included in the WHERE query
	 *
	 * @return WHERE ItemModels found for specified tag based on supplied parameters
	 *
	 * @throws SQLException
	 */
	public static Where<ItemModel, Long> getItemsForTagQuery(long catId, String sortBy, boolean ascending, Long gtDate, Long ltDate)
			throws SQLException {
		return getItemsForTagQuery(catId, new String[]{sortBy}, new boolean[]{ascending}, gtDate, ltDate, 0L);
	}

	/**
	 * Retrieves Items for specified Tag using multiple sort and date range<br>
	 *
	 * @param catId the server id of the Tag
	 * @param sortBy the column to sort the results by
	 * @param ascending true if sort should be ascending
	 * @param gtDate items with dates greater than or equal to this will be included in the WHERE query
	 * @param ltDate items with dates less than or equal to this will be included in the WHERE query
	 *
	 * @return WHERE ItemModels found for specified tag based on supplied parameters
	 *
	 * @throws SQLException
	 */
	public static Where<ItemModel, Long> getItemsForTagQuery(long catId, String[] sortBy, boolean[] ascending, Long gtDate, Long ltDate)
			throws SQLException {
		return getItemsForTagQuery(catId, sortBy, ascending, gtDate, ltDate, 0L);
	}

	/**
	 * Retrieves Items for specified Tag using multiple sort, date range and limit.<br>
	 *
	 * @param catId the server id of the Tag
	 * @param sortBy the column to sort the results by
	 * @param ascending true if sort should be ascending
	 * @param gtDate items with dates greater than or equal to this will be included in the WHERE query
	 * @param ltDate items with dates less than or equal to this will be included in the WHERE query
	 * @param limit the limit of how many items to request at most. If less than 1, will be ignored
	 *
	 * @return WHERE ItemModels found for specified tag based on supplied parameters
	 *
	 * @throws SQLException
	 */
	public static Where<ItemModel, Long> getItemsForTagQuery(long catId, String[] sortBy, boolean[] ascending, Long gtDate,
															 Long ltDate, Long limit)
			throws java.sql.SQLException {
		// The join table is filtered to cat_id before joining, so only items linked to this tag
		// appear. Ordering and limit are set on the joined builder.
		QueryBuilder
				<TagsToItemsModel, Long> tagsToItemModelQueryBuilder =
				BICatalogDbManager.getInstance().getBITagsToItemsModelDao().queryBuilder();
		Where<TagsToItemsModel, Long> where = tagsToItemModelQueryBuilder.where();
		where.eq("cat_id", catId);
		//ItemModel items
		QueryBuilder<ItemModel, Long> queryBuilder = BICatalogDbManager.getInstance().getBIItemModelDao().queryBuilder();
		QueryBuilder<ItemModel, Long> join = queryBuilder.join("server_id",
				"prod_id", tagsToItemModelQueryBuilder);
		// sortBy and ascending are read by the same index, so ascending must be at least as long
		// as sortBy.
		for (int i = 0; i < sortBy.length; i++) {
			if ("sort_order".equals(sortBy[i])) {
				// A "sort_order" column is ordered by the join table's sort_order first, so that
				// per-tag order takes precedence. The loop below then adds every column again
				// against the item table, which acts as a tie-breaker.
				join.orderByRaw("TagsToItemsModel.sort_order" + (ascending[i] ? " " : " DESC"));
			}
        }
        for (int i = 0; i < sortBy.length; i++) {
            join.orderBy(sortBy[i], ascending[i]);
        }
        // limit is unboxed here, so callers must pass a non-null Long. A value of 0 or below adds
        // no LIMIT clause.
        if(limit > 0){
			join.limit(limit);
		}
		// Deleted items (is_deleted != 0) are always excluded. Each date bound is applied only
		// when it is non-null, and both bounds are inclusive.
		Where<ItemModel, Long> itemWhere = join.where();
		if (gtDate == null && ltDate == null) {
			return itemWhere.eq("is_deleted", 0);
		} else
		if (gtDate != null && ltDate == null) {
			return itemWhere.eq("is_deleted", 0).and().ge("created_timestamp", gtDate);
		} else
		if (gtDate == null && ltDate != null) {
			return itemWhere.eq("is_deleted", 0).and().le("created_timestamp", ltDate);
		} else {
			return itemWhere.eq("is_deleted", 0).and().ge("created_timestamp", gtDate).and().le("created_timestamp", ltDate);
		}
	}

	/**
	 * Retrieves children Tags of specified Tag using multiple sort bys. Allows absolute sorting control.<br>
	 *
	 * @param tag the parent Tag to retrieve children for
	 * @param sortBy array of columns to sort by, must be database columns
	 * @param ascending array of bools specifying if the associated sortBy should be sorted ascending
	 *
	 * @return List of children Tags for specified parent
	 */
	public static List<TagModel> getChildrenTags(TagModel tag, String[] sortBy, boolean[] ascending) {
		List<TagModel> tagModel = new ArrayList<>();
		if (tag == null) {
			return tagModel;
		} else {
			QueryBuilder
					<TagModel, Long> queryBuilder = BICatalogDbManager.getInstance().getBITagModelDao().queryBuilder();
			try {
				// Ordering is applied only when both arrays are non-null. Unlike the other
				// getChildrenTags overloads, this one also excludes deleted tags.
				if (sortBy != null && ascending != null) {
					for (int i = 0; i < sortBy.length; i++) {
						queryBuilder = queryBuilder.orderBy(sortBy[i], ascending[i]);
					}
				}
				return queryBuilder.where().eq("parent_tag_id", tag.getServerId()).and().eq(
						"is_deleted", 0).query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return tagModel;
	}

	/**
	 * Updates the media on a specified Tag and also adds media relations (to the specified Tag) to the media, also adds the media to the db if not found<br>
	 *
	 * @param context the context for the db retrieval
	 * @param tag the TagModel to add the media relationships to
	 *
	 * @throws SQLException
	 */
	public static void updateMediaOnTag(Context context, TagModel tag) throws SQLException {
		MediaTableAdapter mediaTableAdapter = new MediaTableAdapter(context);
		CategoriesToMediaTableAdapter tagsToMediaTableAdapter = new CategoriesToMediaTableAdapter(context);
		List<Long> mIds = new ArrayList<>();
		//media without a server id is inserted and linked to the Tag; ids of all media on the Tag are collected
		if (tag.getMediaSize() > 0) {
			for (MediaModel mediaModel : tag.getMedia()) {
				if (mediaModel.getServerId() == 0) {
					mediaTableAdapter.insertRow(mediaModel);
					tagsToMediaTableAdapter.insertRow(mediaModel.getServerId(), tag.getServerId());
				}
				mIds.add(mediaModel.getServerId());
			}
		}
		//removes any other media from the specified Tag
		List<TagsToMediaModel> tagsToMediaModels = null;
		try {
			QueryBuilder<TagModel, Long> categoryQueryBuilder =
					BICatalogDbManager.getInstance().getBITagModelDao().queryBuilder();
			Where<TagModel, Long> where = categoryQueryBuilder.where();
			where.eq("server_id", tag.getServerId());
			// This finds link rows of this tag whose media is no longer on the tag. If the query
			// fails, the error is only logged, mediaIds stays empty, and nothing is unlinked.
			tagsToMediaModels =
					BICatalogDbManager.getInstance().getBITagsToMediaModelDao().queryBuilder().join
							("parent_id", "server_id", categoryQueryBuilder).where
							().notIn("child_id", mIds).query();
		} catch (SQLException e) {
			LogsHandler.logException(e);
		}
		List<Long> mediaIds = new ArrayList<>();
		if (tagsToMediaModels != null) {
			for (TagsToMediaModel tagsToMediaModel : tagsToMediaModels) {
				mediaIds.add(tagsToMediaModel.getChild());
			}
		}
		DeleteBuilder<TagsToMediaModel, Long> deleteBuilder =
				BICatalogDbManager.getInstance().getTagsToMediaModelDao().deleteBuilder();
		Where<TagsToMediaModel, Long> where = deleteBuilder.where();
		where.eq("parent_id", tag.getServerId()).and().in("child_id", mediaIds);
		// The link rows are deleted before the orphan check below, so that check sees the reduced
		// counts.
		deleteBuilder.delete();
		//cleanup media
		List<MediaModel> models = BICatalogDbManager.getInstance().getBIMediaModelDao().queryBuilder().where().in
				("server_id", mediaIds).query();
		for (MediaModel media : models) {
			//check if the media has relations to products or categories
			int itemSize = BICatalogDbManager.getInstance().getBIItemsToMediaModelDao().queryForEq
					("child_id", media.getServerId()).size();
			int tagSize = BICatalogDbManager.getInstance().getTagsToMediaModelDao().queryForEq
					("child_id", media.getServerId()).size();
			// Media with no remaining link to any item or tag is orphaned. Media with a positive
			// server id is soft-deleted by flag, while any other media row is removed outright.
			if (itemSize == 0 && tagSize == 0) {
				if(media.getServerId() > 0){
					media.setDeleted(1);
					mediaTableAdapter.updateRow(media);
				} else {
					mediaTableAdapter.deleteRow(media.getServerId());
				}
			}
		}
	}

	/**
	 * Updates the media on a specified Item and also adds media relations (to the specified Item) to the media, also adds the media to the db if not found<br>
	 *
	 * @param context the context for the db retrieval
	 * @param item the ItemModel to add the media relationships to
	 *
	 * @throws SQLException
	 */
	public static void updateMediaOnItem(Context context, ItemModel item) throws SQLException {
		MediaTableAdapter mediaTableAdapter = new MediaTableAdapter(context);
		ProductsToMediaTableAdapter itemsToMediaTableAdapter = new ProductsToMediaTableAdapter(context);
		List<Long> mIds = new ArrayList<>();
		//media without a server id is inserted and linked to the Item; ids of all media on the Item are collected
		if (item.getMediaSize() > 0) {
			for (MediaModel imageModel : item.getMedia()) {
				// This has the same flow as updateMediaOnTag, but uses the item-to-media link
				// table. See the notes there on insertion, unlinking and orphan cleanup.
				if (imageModel.getServerId() == 0) {
					mediaTableAdapter.insertRow(imageModel);
					itemsToMediaTableAdapter.insertRow(imageModel.getServerId(), item.getServerId());
				}
				mIds.add(imageModel.getServerId());
			}
		}
		//removes any other media from the specified Item
		List<ItemsToMediaModel> itemsToMediaModels = null;
		try {
			QueryBuilder<ItemModel, Long> itemQueryBuilder =
					BICatalogDbManager.getInstance().getBIItemModelDao().queryBuilder();
			Where<ItemModel, Long> where = itemQueryBuilder.where();
			where.eq("server_id", item.getServerId());
			itemsToMediaModels =
					BICatalogDbManager.getInstance().getBIItemsToMediaModelDao().queryBuilder().join
							("parent_id", "server_id", itemQueryBuilder).where
							().notIn("child_id", mIds).query();
		} catch (SQLException e) {
			LogsHandler.logException(e);
		}
		List<Long> mediaIds = new ArrayList<>();
		if (itemsToMediaModels != null) {
			for (ItemsToMediaModel imagesToProductModel : itemsToMediaModels) {
				mediaIds.add(imagesToProductModel.getChild());
			}
		}
		DeleteBuilder<ItemsToMediaModel, Long> deleteBuilder =
				BICatalogDbManager.getInstance().getBIItemsToMediaModelDao().deleteBuilder();
		Where<ItemsToMediaModel, Long> where = deleteBuilder.where();
		where.eq("parent_id", item.getServerId()).and().in("child_id", mediaIds);
		// The link rows are deleted before the orphan check, so the counts below exclude the links
		// just removed.
		deleteBuilder.delete();
		//cleanup media
		List<MediaModel> imageModels = BICatalogDbManager.getInstance().getBIMediaModelDao().queryBuilder().where().in
				("server_id", mediaIds).query();
		for (MediaModel imageModel : imageModels) {
			//check if the media has relations to products or categories
			int itemSize = BICatalogDbManager.getInstance().getBIItemsToMediaModelDao().queryForEq
					("child_id", imageModel.getServerId()).size();
			int tagSize = BICatalogDbManager.getInstance().getTagsToMediaModelDao().queryForEq
					("child_id", imageModel.getServerId()).size();
			// Media still linked from any tag or any item is kept. Unlinked media with a positive
			// id is flagged deleted, and any other unlinked media is removed.
			if (itemSize == 0 && tagSize == 0) {
				if(imageModel.getServerId() > 0){
					imageModel.setDeleted(1);
					mediaTableAdapter.updateRow(imageModel);
				} else {
					mediaTableAdapter.deleteRow(imageModel.getServerId());
				}
			}
		}
	}

	/**
	 * Fetches server ids of the parent Tag for specified Item<br>
	 *
	 * @param serverId Item Server id
	 *
	 * @return the server ids of the parent Tag for specified Item
	 */
	public static List<Long> getParentTagIds(long serverId) {
		List<Long> parentTagIds = null;
		RuntimeExceptionDao<ItemModel, Long> productModelDao = BICatalogDbManager.getInstance().getBIItemModelDao();
		RawRowMapper<Long> mapper = new RawRowMapper<Long>() {

			@Override
			public Long mapRow(String[] columnNames,
					String[] resultColumns) {
				// Only the first column (cat_id) is read. The value is parsed as a long, which
				// throws on a null value.
				return Long.parseLong(resultColumns[0]);
			}

		};
		// serverId is a long, so concatenating it into the SQL text cannot inject anything other
		// than digits and a sign.
		GenericRawResults<Long> rawResults = productModelDao.queryRaw("select cat_id from TagsToItemsModel where prod_id = "
				+ serverId, mapper);
		try {
			parentTagIds = rawResults.getResults();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// This returns null, not an empty list, when reading the results fails.
		return parentTagIds;
	}

	/**
	 * Marks Item as deleted in the database using server_id as identification <br>
	 *
	 * @param context  Context
	 * @param itemServerId  Item server_id
	 *
	 * @return Returns true if marked as deleted other wise false
	 */
	public static boolean markItemForDelete(Context context, long itemServerId) {
		ProductsTableDbAdapter productsTableDbAdapter = new ProductsTableDbAdapter(context);
		boolean status = true;
		try {
			// If no row exists, fetchRow's result is dereferenced unchecked. Only a SQLException
			// sets the status to false.
			ItemModel itemModel = productsTableDbAdapter.fetchRow(itemServerId);
			// Setting updated to 0 together with deleted 1 is written in one updateRow call.
			itemModel.setUpdated(0);
			itemModel.setDeleted(1);
			productsTableDbAdapter.updateRow(itemModel);
		} catch (SQLException e) {
			status = false;
			LogsHandler.logException(e);
		}
		return status;
	}
	/**
	 * Removes Item from Tag. The Item will still exist in the database but no relationship to the specified Tag will be obtainable<br>
	 *
	 * @param context  Context
	 * @param categoryModel  Tag to remove from the item product
	 * @param productServerId  product to be removed from Tag
	 *
	 * @return True if item removed from Tag, otherwise false.
	 */
	public static boolean removeItemFromTag(Context context, TagModel categoryModel, long productServerId) {
		CategoriesTableDbAdapter categoriesTableDbAdapter = new CategoriesTableDbAdapter(context);
		ProductsTableDbAdapter productsTableDbAdapter = new ProductsTableDbAdapter(context);
		ProductsToCategoriesTableAdapter productsToCategoriesTableAdapter = new ProductsToCategoriesTableAdapter(context);
		boolean status = false;
		try {
			// The tag and the product are both rewritten with updated 0 before the link is
			// deleted. This happens even if the link does not exist, in which case the method
			// returns false.
			categoryModel.setUpdated(0);
			categoriesTableDbAdapter.updateRow(categoryModel);
			ItemModel productModel = productsTableDbAdapter.fetchRow(productServerId);
			productModel.setUpdated(0);
			productsTableDbAdapter.updateRow(productModel);
			// The method succeeds only when at least one link row was actually deleted.
			if (productsToCategoriesTableAdapter
					.deleteRow(categoryModel.getServerId(), productModel.getServerId()) > 0) {
				status = true;
			}
		} catch (SQLException e) {
			LogsHandler.logException(e);
		}
		return status;
	}
	/**
	 * Updates List of Tags<br>
	 *
	 * @param context  Context
	 * @param response  List of Tags needed to be updated
	 * @param instanceId  Instance Id
	 *
	 * @return Returns true if the last Tag in the list was updated in local database otherwise false
	 */
	public static boolean updateTagsSortOrder(Context context, List<? extends TagModel> response, long instanceId) {
		boolean status = true;
		CategoriesTableDbAdapter categoriesDbAdapter = new CategoriesTableDbAdapter(context);
		// An instanceId of 0 is rejected before any row is touched.
		if(instanceId == 0){
			return false;
		}
		try {
			// Null entries are skipped. status is overwritten on each row, so only the last
			// non-null row decides the result. With an empty list it stays true.
			for(TagModel categoryModel : response){
				if(categoryModel != null) {
					categoryModel.setUpdated(0);
					categoryModel.setReaderGroupId(instanceId);
					categoryModel.setWriterGroupId(instanceId);
					if (categoriesDbAdapter.updateRow(categoryModel) > 0) {
						status = true;
					} else {
						status = false;
					}
				}
			}
		}catch (Exception e){
			LogsHandler.logException(e);
			status = false;
		}
		return status;
	}
	/**
	 * Updates List of Items associated with a specific Tag<br>
	 *
	 * @param context  Context
	 * @param response  List of Items needed to be updated
	 * @param parentCategory  Tag that has the Items
	 * @param instanceId  Instance Id
	 *
	 * @return Returns true if the last Item in the list was updated in local database otherwise false
	 */
	public static boolean updateItemsSortOrder(Context context, List<? extends ItemModel> response, TagModel parentCategory, long instanceId){
		ProductsTableDbAdapter productsTableDbAdapter = new ProductsTableDbAdapter(context);
		ProductsToCategoriesTableAdapter productsToCategoriesTableAdapter = new ProductsToCategoriesTableAdapter(context);
		CategoriesTableDbAdapter categoriesTableDbAdapter = new CategoriesTableDbAdapter(context);
		boolean status = true;
		// An instanceId of 0 is rejected up front, and nothing is written.
		if(instanceId == 0){
			return false;
		}
		try {
			for(ItemModel productModel : response){
				if(productModel != null) {
					productModel.setUpdated(0);
					productModel.setReaderGroupId(instanceId);
					productModel.setWriterGroupId(instanceId);
					// Only the last non-null item's updateRow result decides the returned status.
					if (productsTableDbAdapter.updateRow(productModel) > 0) {
						status = true;
					} else {
						status = false;
					}
					// Each item's sort order is copied into its link row for the parent tag. This
					// is skipped when there is no parent.
					if(parentCategory != null) {
						productsToCategoriesTableAdapter.updateSortOrder(parentCategory.getServerId(), productModel.getServerId(), productModel.getSortOrder());
					}
				}
			}
			// The parent tag is rewritten with updated 0 once, after all items have been
			// processed.
			if(parentCategory != null) {
				parentCategory.setUpdated(0);
				categoriesTableDbAdapter.updateRow(parentCategory);
			}
		}catch (Exception e){
			LogsHandler.logException(e);
			status = false;
		}
		return status;
	}
	/**
	 * Determines if a specific Item is assigned to a specific Tag<br>
	 *
	 * @param elementKey  String key for the tag
	 * @param productServerId  Item Server id
	 *
	 * @return True if item exists in specified tag, otherwise false.
	 */
	public static boolean isItemInTag(String elementKey, long productServerId){
		QueryBuilder
				<TagModel, Long> queryBuilder = BICatalogDbManager.getInstance().getBITagModelDao().queryBuilder();
		TagsToItemsModel tagsToItemsModel = null;
		try {
			Where<TagModel, Long> where = queryBuilder.where();
			where.eq("element_key", elementKey);
			// The join restricts link rows to tags with this element key. Any matching row means
			// the item is in the tag.
			tagsToItemsModel = BICatalogDbManager.getInstance().getBITagsToItemsModelDao().queryBuilder().join("cat_id", "server_id", queryBuilder).where().eq("prod_id", productServerId).queryForFirst();
		} catch (SQLException e) {
			LogsHandler.logException(e);
		}
		if(tagsToItemsModel != null){
			return true;
		}
		return false;
	}

}
