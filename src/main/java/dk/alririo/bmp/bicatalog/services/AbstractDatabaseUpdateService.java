package dk.alririo.bmp.bicatalog.services;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Base for services that update the database on a worker thread and report the result through
 * Messages and local broadcasts.
 */
public abstract class AbstractDatabaseUpdateService<D> extends AbstractBindService<D> implements
		IUpdateDatabase {
	/**
	 * Key set on Intents to specify if sync will be partial or full.
	 */
	public static final String PARTIAL_SYNC_KEY = "partial_sync_key";

	public static final String BAD_SESSION_BROADCAST = "bad_session_key";

	/**
	 * Intent extra telling if the update is broadcast together with a media upload.
	 */
	public static final String UPDATE_WITH_MEDIA_UPLOAD = "with_media_upload";

	/**
	 * Tells if the update broadcast is sent with a media upload.
	 */
	protected boolean brodcastWithMediaUpload = false;


	/**
	 * Intent flag that the data base was updated.
	 */
	public static final String DATABASE_UPDATED_BROADCAST = "dk.alririo.platforms.bmp.database_updated";

	/**
	 * what values of the Message sent to registered handlers.
	 */
	public static final int DATABASE_UPDATED_ERROR = 0;

	public static final int DATABASE_UPDATED = 1;
	
	public static final int DATABASE_UPDATE_PROGRESS = 2;
	
	public static final int SESSION_EXPIRED = 3;


	/**
	 * Key set on Intents to define the server to which the sync applies.
	 */
	public static final String SYNC_SERVICE_SOLUTION_ID = "sync_service_solution_id";

	/**
	 * Key set on Intents to define the feature to which the sync applies.
	 */
	public static final String SYNC_SERVICE_FEATURE_ID = "sync_service_feature_id";

	/**
	 * Key set on Intents to define the business id which the sync applies.
	 */
	public static final String SYNC_SERVICE_BUSINESS_ID = "sync_service_business_id";
	
	/**
	 * Key set on Intents to define the sync direction.
	 */
	public static final String SYNC_DIRECTION_KEY = "sync_direction_key";
	
	/**
	 * Notifies the registered handlers that the database update completed.
	 */
	@Override
	public void dispatchUpdateComplete() {
		sendMessage(Message.obtain(null, DATABASE_UPDATED));
	}

	public boolean isBrodcastWithMediaUpload() {
		return brodcastWithMediaUpload;
	}

	/**
	 * Sends Intents as broadcasts.
	 */
	public void sendAppBroadcast(Intent intent){
		// The broadcast stays inside this app's process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	protected void init() {
		// Creates the thread only once, so repeated init calls reuse it.
		if(null == workerThread){
			workerThread = new HandlerThread("UpdateDatabaseServiceThread");
			workerThread.start();
			workerThreadHandler = new Handler(workerThread.getLooper());
		}
	}

	public static final class UpdateDatabaseInfo{

		public final int progress;
		public final String categoryInProgress;
		
		public UpdateDatabaseInfo(int progress, String categoryInProgress ){
			this.progress = progress;
			this.categoryInProgress = categoryInProgress;
		}
	}
}
