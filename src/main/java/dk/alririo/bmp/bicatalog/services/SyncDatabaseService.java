/*
 * Queues a full catalog sync for one feature. updateDatabase builds the sync-all endpoint, reads
 * the feature's last-update time and posts a DownloadDatabaseDataRunnable to the worker handler.
 * The static request provider creates a post body from local changes, the user id and the
 * timestamp when the runnable asks for it. Unlike the partial service, onStartCommand starts no
 * work, so syncs begin only through direct updateDatabase calls.
 */
package dk.alririo.bmp.bicatalog.services;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import dk.alririo.bmp.bicatalog.R;
import dk.alririo.bmp.bicatalog.models.AbstractSyncServerPostDataModel;
import dk.alririo.bmp.bicatalog.models.PartialSyncModel;
import dk.alririo.bmp.bicatalog.models.SyncServerPostDataModel;
import dk.alririo.bmp.bicatalog.preferences.BICatalogUserPreferences;
import dk.alririo.bmp.bicore.preferences.BICoreUserPreferences;

import java.util.concurrent.atomic.AtomicInteger;

public class SyncDatabaseService extends AbstractDatabaseUpdateService<SyncDatabaseService> {

	@Override
	public void clearQueue() {
		// A null token drops every pending item on the worker queue; a download already running
		// continues.
		if (workerThreadHandler != null)
			workerThreadHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void updateDatabase(boolean brodcastWithMediaUpload, int startId, int featureId, IUpdateDatabase.SyncDirection syncDirection) {
		updateDatabase(brodcastWithMediaUpload, startId, featureId, syncDirection, null);
	}

	@Override
	public void updateDatabase(boolean brodcastWithMediaUpload, int startId, int featureId, IUpdateDatabase.SyncDirection syncDirection, PartialSyncModel model) {
		// Stored before the handler check, so the flag changes even when nothing gets queued.
		this.brodcastWithMediaUpload = brodcastWithMediaUpload;

		if (workerThreadHandler != null) {
			BICatalogUserPreferences userPrefs = BICatalogUserPreferences.getInstance();

			// Same composition as the partial service but with the sync-all path format: base
			// string, then businessId, solutionId and featureId.
			String endpoint = getString(R.string.running_instance) +
					String.format(getString(R.string.sync_all_catalog_service_path_format), getResources().
							getInteger(R.integer.businessId), getResources().
							getInteger(R.integer.solutionId), featureId);

			long lastUpdate = userPrefs.getNewSyncLastUpdate(this, featureId);

			// The PartialSyncModel argument is ignored; full-sync requests carry no partial
			// selection.
			DownloadDatabaseDataRunnable.IRequestProvider requestProvider = getRequestProvider(syncDirection);

			workerThreadHandler.post(new DownloadDatabaseDataRunnable(endpoint, this, requestProvider, lastUpdate, startId, featureId));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is not read, so starting this service queues nothing; START_STICKY only keeps
		// it alive for bound callers.
		return START_STICKY;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.DONUT)
	public void updateDatabase(int startId, int featureId) {

		// Defaults to no media-upload broadcast and BOTH_DIRECTION.
		updateDatabase(false, startId, featureId, IUpdateDatabase.SyncDirection.BOTH_DIRECTION, null);

	}

	@NonNull
	public static DownloadDatabaseDataRunnable.IRequestProvider getRequestProvider(final IUpdateDatabase.SyncDirection syncDirection) {
		return new DownloadDatabaseDataRunnable.IRequestProvider() {
			@Override
			public AbstractSyncServerPostDataModel getRequest(Context context, AtomicInteger featureId, long lastServerSyncDateAsLong) {

				SyncDatabaseUtil syncDatabaseUtil = new SyncDatabaseUtil(context, featureId);
				SyncServerPostDataModel syncDataToServer = new SyncServerPostDataModel();

				// FROM_SERVER_ONLY sends an empty change set; every other direction collects
				// inserted, edited and deleted rows.
				if (syncDirection != IUpdateDatabase.SyncDirection.FROM_SERVER_ONLY)
					syncDatabaseUtil.fillDBChanges(syncDataToServer);

				BICoreUserPreferences bicoreUserPreferences = BICoreUserPreferences.getInstance();

				syncDataToServer.userId = bicoreUserPreferences.getUserId(context);

				syncDataToServer.lastServerSyncDateAsLong = lastServerSyncDateAsLong;

				return syncDataToServer;
			}
		};
	}

	@Override
	protected SyncDatabaseService getBindedService() {
		return this;
	}
}
