/*
 * Collects the local catalog changes that go into a sync request. fillDBChanges fills the
 * inserted, edited and deleted lists of a post model by querying tags, items and media. Rows are
 * picked by the sign of server_id and the is_deleted and is_updated flags, and by feature_id when
 * the app version code is 4 or higher. Tag and item rows are turned into sync models together with
 * their link ids from TagsToItemsModel. Media rows come with the parents of their tag and item
 * links. Query failures are printed and yield shorter or empty lists instead of exceptions.
 */
package dk.alririo.bmp.bicatalog.services;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.db.CategoriesToMediaTableAdapter;
import dk.alririo.bmp.bicatalog.db.ProductsToMediaTableAdapter;
import dk.alririo.bmp.bicatalog.models.AbstractSyncServerPostDataModel;
import dk.alririo.bmp.bicatalog.models.ItemModel;
import dk.alririo.bmp.bicatalog.models.ItemsToMediaModel;
import dk.alririo.bmp.bicatalog.models.MediaModel;
import dk.alririo.bmp.bicatalog.models.SyncItemModel;
import dk.alririo.bmp.bicatalog.models.SyncMediaModel;
import dk.alririo.bmp.bicatalog.models.SyncTagModel;
import dk.alririo.bmp.bicatalog.models.TagModel;
import dk.alririo.bmp.bicatalog.models.TagsToMediaModel;
import dk.alririo.bmp.bicatalog.utils.SyncModelParser;
import dk.alririo.bmp.bicore.BmpApplication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncDatabaseUtil {

	private final Context context;
	/**
	 * Read through get() at each query, so a feature change made by the holder of this shared
	 * counter affects the queries that follow.
	 */
	protected final AtomicInteger featureId;

	public SyncDatabaseUtil(Context c, AtomicInteger featureId) {
		this.context = c;
		this.featureId = featureId;
	}

	/**
	 * Nine separate queries run one after another with no transaction around them, so a write made
	 * in between can show up in some lists and not in others.
	 */
	public void fillDBChanges(AbstractSyncServerPostDataModel syncDataToServer) {
		Log.v("BIPersonalCatalog", "getToSyncData - start of getting current status : " + System.currentTimeMillis());

		// NEW selects rows with a negative server_id that are not deleted.
		syncDataToServer.inserted.items.addAll(fetchInsertedUpdatedItems(SelectionType.NEW));
		syncDataToServer.inserted.tags.addAll(fetchInsertedUpdatedTags(SelectionType.NEW));
		syncDataToServer.inserted.mediainfos.addAll(fetchInsertedUpdatedMedia(SelectionType.NEW));

		// UPDATE selects rows with a positive server_id, is_deleted = 0 and is_updated = 0; a row
		// with server_id 0 matches neither NEW nor UPDATE.
		syncDataToServer.edited.items.addAll(fetchInsertedUpdatedItems(SelectionType.UPDATE));
		syncDataToServer.edited.tags.addAll(fetchInsertedUpdatedTags(SelectionType.UPDATE));
		syncDataToServer.edited.mediainfos.addAll(fetchInsertedUpdatedMedia(SelectionType.UPDATE));

		// Deleted entries are sent as bare server ids, without link data.
		syncDataToServer.deleted.tags.addAll(fetchDeletedData(ModelType.TAG));
		syncDataToServer.deleted.items.addAll(fetchDeletedData(ModelType.ITEM));
		syncDataToServer.deleted.mediainfos.addAll(fetchDeletedData(ModelType.MEDIA));

		Log.v("BIPersonalCatalog", "getToSyncData - end of getting current status : " + System.currentTimeMillis());
	}

	/**
	 * Queries matching TagModel rows and, for each one, reads the linked item ids from
	 * TagsToItemsModel, then converts the tag and its ids through SyncModelParser.
	 */
	public ArrayList<SyncTagModel> fetchInsertedUpdatedTags(SelectionType type) {
		ArrayList<SyncTagModel> from = new ArrayList<>();
		int versionCode = BmpApplication.getInstance().getBmpVersionCode();
		BICatalogDbManager helper = BICatalogDbManager.getInstance();
		RuntimeExceptionDao<TagModel, Long> tagDao = helper.getBITagModelDao();
		RuntimeExceptionDao itemDao = helper.getBIItemModelDao();
		String cat_id = "cat_id";
		String prod_id = "prod_id";
		QueryBuilder<TagModel, Long> tagQb = tagDao.queryBuilder();
		Where<TagModel, Long> where = tagQb.where();

		try {
			// From version code 4 on, rows are limited to the current feature; older versions
			// select across all features.
			if (versionCode >= 4) {
				Where<TagModel, Long> innerWhere = where.eq("feature_id", featureId.get()).and();

				switch (type) {
					case NEW:
						// The selection is chained onto the feature_id condition with and(), so
						// the final filter is feature_id AND server_id < 0 AND is_deleted = 0.
						innerWhere = innerWhere.lt("server_id", 0).and().eq("is_deleted", 0);

						break;
					case UPDATE:
						innerWhere = innerWhere.gt("server_id", 0).and().eq("is_deleted", 0).and().eq("is_updated", 0);

						break;
				}

				tagQb.setWhere(innerWhere);
			} else {
				Where<TagModel, Long> innerWhere;

				switch (type) {
					case UPDATE:
						innerWhere = where.gt("server_id", 0).and().eq("is_deleted", 0).and().eq("is_updated", 0);

						break;
					// In this branch every type other than UPDATE is handled as NEW.
					default:
						innerWhere = where.lt("server_id", 0).and().eq("is_deleted", 0);

						break;
				}

				tagQb.setWhere(innerWhere);
			}

			// A SQLException from here or inside the loop skips the remaining tags, and the list
			// built so far is returned.
			List<TagModel> tempTagModels = tagQb.query();
			for (TagModel tm : tempTagModels) {
				RawRowMapper<Long> rawRowMapper = new RawRowMapper<Long>() {
					@Override
					public Long mapRow(String[] columnNames, String[] resultColumns) {
						return Long.parseLong(resultColumns[0]);
					}
				};

				// For a tag with server id 12 this runs "select prod_id from TagsToItemsModel
				// where cat_id = 12 order by sort_order", so item ids keep their sort order. The
				// item DAO is used only to run the raw SQL.
				GenericRawResults<Long> queryres = itemDao.queryRaw("select " + prod_id + " from TagsToItemsModel where " + cat_id + " = " + tm.getServerId() + " order by sort_order", rawRowMapper);
				List<Long> results = queryres.getResults();

				from.add(SyncModelParser.getInstance().toSyncTagModel(tm, results));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return from;
	}

	/**
	 * Same selection rules as for tags, applied to ItemModel rows; each item is paired with the
	 * tag ids it is linked to.
	 */
	public ArrayList<SyncItemModel> fetchInsertedUpdatedItems(SelectionType type) {
		ArrayList<SyncItemModel> from = new ArrayList<>();
		int versionCode = BmpApplication.getInstance().getBmpVersionCode();
		BICatalogDbManager helper = BICatalogDbManager.getInstance();
		RuntimeExceptionDao itemsDao = helper.getBIItemModelDao();
		String cat_id = "cat_id";
		String prod_id = "prod_id";
		QueryBuilder<ItemModel, Long> itemQb = itemsDao.queryBuilder();
		Where<ItemModel, Long> where = itemQb.where();

		try {
			Where<ItemModel, Long> innerWhere;
			if (versionCode >= 4) {
				innerWhere = where.eq("feature_id", featureId.get()).and();

				switch (type) {
					case NEW:
						innerWhere = innerWhere.lt("server_id", 0).and().eq("is_deleted", 0);

						break;
					case UPDATE:
						innerWhere = innerWhere.gt("server_id", 0).and().eq("is_deleted", 0).and().eq("is_updated", 0);

						break;
				}

				itemQb.setWhere(innerWhere);
			} else {
				switch (type) {
					case UPDATE:
						innerWhere = where.gt("server_id", 0).and().eq("is_deleted", 0).and().eq("is_updated", 0);

						break;
					default:
						innerWhere = where.lt("server_id", 0).and().eq("is_deleted", 0);

						break;
				}

				itemQb.setWhere(innerWhere);
			}

			List<ItemModel> tempItemModels = itemQb.query();
			for (ItemModel temp : tempItemModels) {
				RawRowMapper<Long> rawRowMapper = new RawRowMapper<Long>() {
					@Override
					public Long mapRow(String[] columnNames, String[] resultColumns) {
						return Long.parseLong(resultColumns[0]);
					}
				};

				// Reverse direction of the tag lookup: cat_id values where prod_id is this item's
				// server id, in no fixed order.
				GenericRawResults<Long> queryres = itemsDao.queryRaw("select " + cat_id + " from TagsToItemsModel where " + prod_id + " = " + temp.getServerId(), rawRowMapper);

				List<Long> results = queryres.getResults();
				from.add(SyncModelParser.getInstance().toSyncItemModel(temp, results));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return from;
	}

	/**
	 * Same selection rules applied to MediaModel rows. Each media row is paired with the parent
	 * ids of its tag links and item links.
	 */
	public ArrayList<SyncMediaModel> fetchInsertedUpdatedMedia(SelectionType type) {
		ArrayList<SyncMediaModel> from = new ArrayList<>();
		int versionCode = BmpApplication.getInstance().getBmpVersionCode();
		BICatalogDbManager helper = BICatalogDbManager.getInstance();
		RuntimeExceptionDao<MediaModel, Long> mediaDao = helper.getBIMediaModelDao();
		QueryBuilder<MediaModel, Long> mediaQb = mediaDao.queryBuilder();

		Where<MediaModel, Long> where = mediaQb.where();
		try {
			Where<MediaModel, Long> innerWhere;
			if (versionCode >= 4) {
				innerWhere = where.eq("feature_id", featureId.get()).and();

				switch (type) {
					case NEW:
						innerWhere = innerWhere.lt("server_id", 0).and().eq("is_deleted", 0);

						break;
					case UPDATE:
						innerWhere = innerWhere.gt("server_id", 0).and().eq("is_deleted", 0).and().eq("is_updated", 0);

						break;
				}

				mediaQb.setWhere(innerWhere);
			} else {
				switch (type) {
					case UPDATE:
						innerWhere = where.gt("server_id", 0).and().eq("is_deleted", 0).and().eq("is_updated", 0);

						break;
					default:
						innerWhere = where.lt("server_id", 0).and().eq("is_deleted", 0);

						break;
				}

				mediaQb.setWhere(innerWhere);
			}

			List<MediaModel> tempMediaModels = mediaQb.query();
			// The adapters are created once per call and reused for every media row.
			ProductsToMediaTableAdapter productsToMediaTableAdapter = new ProductsToMediaTableAdapter(context);
			CategoriesToMediaTableAdapter categoriesToMediaTableAdapter = new CategoriesToMediaTableAdapter(context);

			for (MediaModel temp : tempMediaModels) {
				// Link rows are fetched by the media's server id. Only getParent of each row is
				// kept, giving plain tag and item id lists for the parser.
				ArrayList<TagsToMediaModel> mediaTags = categoriesToMediaTableAdapter.fetchRows(null, temp.getServerId());
				ArrayList<ItemsToMediaModel> mediaItems = productsToMediaTableAdapter.fetchRows(null, temp.getServerId());

				List<Long> tags = new ArrayList<>();
				List<Long> items = new ArrayList<>();

				for (int i = 0, size = mediaTags.size(); i < size; i++) {
					tags.add(mediaTags.get(i).getParent());
				}
				for (int i = 0, size = mediaItems.size(); i < size; i++) {
					items.add(mediaItems.get(i).getParent());
				}

				from.add(SyncModelParser.getInstance().toSyncMediaModel(temp, tags, items));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return from;
	}

	/**
	 * Returns the server ids of rows flagged is_deleted = 1 in the table chosen by type, limited
	 * to the current feature from version code 4 on.
	 */
	public List<Long> fetchDeletedData(ModelType type) {
		ArrayList<Long> from = new ArrayList<>();
		String tableName = null;
		int versionCode = BmpApplication.getInstance().getBmpVersionCode();
		BICatalogDbManager helper = BICatalogDbManager.getInstance();
		RuntimeExceptionDao itemsDao = helper.getBIItemModelDao();

		switch (type) {
			case ITEM:
				tableName = "BIItemModel";
				break;
			case TAG:
				tableName = "BITagModel";
				break;
			case MEDIA:
				tableName = "BIMediaModel";
				break;
		}

		// The table name is always set here, because the switch covers all three ModelType values.
		String rawQuery;
		if (versionCode >= 4)
			rawQuery = "select server_id from " + tableName + " where is_deleted = 1 and feature_id = " + featureId.get();
		else
			rawQuery = "select server_id from " + tableName + " where is_deleted = 1";

		List<Long> tempInts = null;
		RawRowMapper<Long> rawRowMapper = new RawRowMapper<Long>() {
			@Override
			public Long mapRow(String[] columnNames, String[] resultColumns) {
				return Long.parseLong(resultColumns[0]);
			}
		};

		// The raw SQL names its own table, so the item DAO only runs it; this call sits outside
		// the try block, unlike getResults.
		GenericRawResults<Long> queryres = itemsDao.queryRaw(rawQuery, rawRowMapper);

		try {
			tempInts = queryres.getResults();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// tempInts stays null only when getResults failed, and then an empty list is returned.
		if (tempInts != null)
			from.addAll(tempInts);

		return from;
	}

	public enum ModelType {
		TAG, ITEM, MEDIA;
	}

	public enum SelectionType {
		UPDATE, NEW;
	}

}
