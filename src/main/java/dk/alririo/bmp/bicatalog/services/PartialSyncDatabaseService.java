/*
 * Builds and queues a partial catalog sync for one feature. updateDatabase composes the endpoint
 * URL, reads the feature's stored last-update time and posts a DownloadDatabaseDataRunnable to the
 * worker handler. That runnable receives a request provider that creates the post body when
 * getRequest is called. The body carries local database changes, the user id, the sync timestamp
 * and the PartialSyncModel. Work comes in through onStartCommand extras or direct updateDatabase
 * calls, and clearQueue drops whatever is still waiting on the worker queue.
 */
package dk.alririo.bmp.bicatalog.services;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import dk.alririo.bmp.bicatalog.R;
import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.models.AbstractSyncServerPostDataModel;
import dk.alririo.bmp.bicatalog.models.PartialSyncModel;
import dk.alririo.bmp.bicatalog.models.PartialSyncServerPostDataModel;
import dk.alririo.bmp.bicatalog.preferences.BICatalogUserPreferences;
import dk.alririo.bmp.bicore.preferences.BICoreUserPreferences;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteException;

public class PartialSyncDatabaseService extends AbstractDatabaseUpdateService<PartialSyncDatabaseService> {

	@Override
	public void clearQueue() {
		// A null token makes removeCallbacksAndMessages drop every pending runnable and message on
		// the worker queue; a download already running on the worker thread is not interrupted.
		if (workerThreadHandler != null)
			workerThreadHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void updateDatabase(boolean brodcastWithMediaUpload, int startId, int featureId, IUpdateDatabase.SyncDirection syncDirection) {
		// Passes a null PartialSyncModel, so requests built from this overload carry no
		// partial-sync selection.
		updateDatabase(brodcastWithMediaUpload, startId, featureId, syncDirection, null);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.DONUT)
	public void updateDatabase(int startId, int featureId) {

		// Defaults to no media-upload broadcast, BOTH_DIRECTION (local changes are sent) and no
		// partial model.
		updateDatabase(false, startId, featureId, IUpdateDatabase.SyncDirection.BOTH_DIRECTION, null);

	}

	@Override
	public void updateDatabase(boolean brodcastWithMediaUpload, int startId, int featureId, IUpdateDatabase.SyncDirection syncDirection, PartialSyncModel partialSyncModel) {

		// Without a worker handler the request is dropped: nothing is queued and the flag below is
		// left unchanged.
		if (workerThreadHandler != null) {
			// This is a single service field, so each call overwrites the value set by any earlier
			// call that is still queued.
			this.brodcastWithMediaUpload = brodcastWithMediaUpload;
			BICatalogUserPreferences userPrefs = BICatalogUserPreferences.getInstance();

			// The endpoint is the running-instance base string followed by the path format filled
			// with businessId, solutionId and featureId, in that order.
			String endpoint = getString(R.string.running_instance) +
					String.format(getString(R.string.partial_sync_catalog_service_path_format), getResources()
							.getInteger(R.integer.businessId), getResources()
							.getInteger(R.integer.solutionId), featureId);

			// The last-update time is stored per feature, so syncs of different features keep
			// separate timestamps.
			long lastUpdate = userPrefs.getNewSyncLastUpdate(this, featureId);
			DownloadDatabaseDataRunnable.IRequestProvider requestProvider = getRequestProvider(syncDirection, partialSyncModel);

			// Posts run one after another on the worker thread in the order they were queued;
			// startId and featureId travel with the runnable.
			workerThreadHandler.post(new DownloadDatabaseDataRunnable(endpoint, this, requestProvider, lastUpdate, startId, featureId));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// All four extras must be present; with a null intent (as on a sticky restart) or any
		// missing key, nothing is queued but the service keeps running.
		if (intent != null && intent.hasExtra("sync_service_feature_id")
				&& intent.hasExtra("with_media_upload")
				&& intent.hasExtra("sync_direction_key")
				&& intent.hasExtra("partial_sync_key")) {

			updateDatabase(intent.getBooleanExtra("with_media_upload", false), startId, intent.getIntExtra(
					"sync_service_feature_id", 0), (IUpdateDatabase.SyncDirection) intent.getSerializableExtra("sync_direction_key"),
					(PartialSyncModel) intent.getParcelableExtra("partial_sync_key"));
		}

		// START_STICKY asks the system to recreate the service after it is killed, and that
		// restart can deliver a null intent.
		return START_STICKY;
	}

	@NonNull
	private DownloadDatabaseDataRunnable.IRequestProvider getRequestProvider(final IUpdateDatabase.SyncDirection syncDirection, final PartialSyncModel partialSyncModel) {
		return new DownloadDatabaseDataRunnable.IRequestProvider() {
			@Override
			public AbstractSyncServerPostDataModel getRequest(Context context, AtomicInteger featureId, long lastServerSyncDateAsLong) {

				SyncDatabaseUtil syncDatabaseUtil = new SyncDatabaseUtil(context, featureId);
				PartialSyncServerPostDataModel syncDataToServer = new PartialSyncServerPostDataModel();

				// Only FROM_SERVER_ONLY skips collecting local inserts, edits and deletes;
				// BOTH_DIRECTION and every other direction fill them.
				if (syncDirection != IUpdateDatabase.SyncDirection.FROM_SERVER_ONLY)
					syncDatabaseUtil.fillDBChanges(syncDataToServer);

				BICoreUserPreferences bicoreUserPreferences = BICoreUserPreferences.getInstance();

				syncDataToServer.userId = bicoreUserPreferences.getUserId(context);

				syncDataToServer.lastServerSyncDateAsLong = lastServerSyncDateAsLong;
				// Null when the request came through the four-argument or two-argument overloads.
				syncDataToServer.partialSync = partialSyncModel;

				return syncDataToServer;
			}
		};
	}

	/**
	 * Builds a quoted IN list from the top-level tag ids (ids 5 and 9 give ("5","9")), reads
	 * server_id, local_updated_timestamp and levels_updated for those BITagModel rows, and adds
	 * the mapped rows to the same list. It then zeroes the timestamp of every entry whose
	 * levelsUpdated is below the requested sub-level depth.
	 */
	private void processPartialSyncModel (PartialSyncModel partialSyncModel) {
		RawRowMapper<PartialSyncModel.IdWithTimestampModel> mapper = new RawRowMapper<PartialSyncModel.IdWithTimestampModel>() {
			@Override
			public PartialSyncModel.IdWithTimestampModel mapRow(String[] columnNames, String[] resultColumns){
				// Columns are mapped by position in the select order: id and timestamp as long,
				// levels as int.
				return new PartialSyncModel.IdWithTimestampModel(Long.parseLong(resultColumns[0]),Long.parseLong(resultColumns[1]), Integer.parseInt(resultColumns[2]));
			}
		};

		String idString = "(";
		int size = partialSyncModel.topLevelTagIds.size();
		for (int i = 0 ; i < size ; i++) {
			idString += "\"";
			idString += partialSyncModel.topLevelTagIds.get(i).id;
			idString += "\"";
			if (i == size - 1)
				idString += ")";
			else
				idString += ",";
		}

		String query = "select server_id , local_updated_timestamp , levels_updated from BITagModel where server_id in " + idString;

		try {
			GenericRawResults<PartialSyncModel.IdWithTimestampModel> results = BICatalogDbManager.getInstance().getBITagModelDao().queryRaw(query, mapper);
			// The list now holds the entries it came in with, followed by the rows read from the
			// database; the loop below visits both.
			partialSyncModel.topLevelTagIds.addAll(results.getResults());

			for (final PartialSyncModel.IdWithTimestampModel idWithTimestampModel : partialSyncModel.topLevelTagIds) {

				// With includedSubLevelsBelowTopLevelTags = 2, an entry with levelsUpdated 3 keeps
				// its timestamp, while one with levelsUpdated 1 is set to 0.
				idWithTimestampModel.timestamp = partialSyncModel.includedSubLevelsBelowTopLevelTags <= idWithTimestampModel.levelsUpdated ? idWithTimestampModel.timestamp : 0;

			}

		} catch (SQLException e) {
			// Errors are only printed; entries updated before the failure keep their changes.
			e.printStackTrace();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected PartialSyncDatabaseService getBindedService() {
		return this;
	}
}
