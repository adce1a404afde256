package dk.alririo.bmp.bicatalog.services;

import android.os.Handler;

import dk.alririo.bmp.bicatalog.models.PartialSyncModel;

/**
 * A service that syncs the catalog database with the server, as bound activities call it.
 */
public interface IUpdateDatabase {

	/**
	 * Which way the data goes; it travels as an Intent extra, so it is Serializable as every enum.
	 */
	enum SyncDirection {
		/** Local changes are sent and the server's are applied. */
		BOTH_DIRECTION,
		/** Only the server's changes are applied; local changes are not sent. */
		FROM_SERVER_ONLY
	}

	/**
	 * The shortest form. The overloads below add the media broadcast flag, the direction and a
	 * partial sync scope.
	 */
	void updateDatabase(int startId, int featureId);

	void updateDatabase(boolean brodcastWithMediaUpload, int startId, int featureId, SyncDirection syncDirection);

	/**
	 * partialSyncModel sets which top level tags, and how deep below them, the server answers
	 * with.
	 */
	void updateDatabase(boolean brodcastWithMediaUpload, int startId, int featureId, SyncDirection syncDirection, PartialSyncModel partialSyncModel);

	/**
	 * Drops the syncs queued and not started yet.
	 */
	void clearQueue();

	void dispatchUpdateComplete();

	/**
	 * The handler gets the service's progress, result and session messages until it is dismissed.
	 */
	void initServiceMessenger(Handler serviceMessengerHandler);

	/**
	 * Pass the same handler given to initServiceMessenger to stop its messages.
	 */
	void dismissServiceMessenger(Handler serviceMessengerHandler);

	void setCertificate(int certificate);
}
