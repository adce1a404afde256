package dk.alririo.bmp.bicatalog.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import dk.alririo.bmp.bicatalog.R;
import dk.alririo.bmp.bicatalog.utils.SyncPersonalCatalogManager;
import dk.alririo.bmp.bicore.log.LogsHandler;
import dk.alririo.bmp.bicore.utils.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Started service that uploads media not yet synced and reports progress and completion through
 * local broadcasts; only one upload runs at a time per executor.
 */
public class UploadMediaService extends Service {

	private ExecutorService executor;
	
	public static final String UPLOAD_MEDIA_PROGRESS_BROADCAST = "bmp_media_upload_progress";
	public static final String UPLOAD_MEDIA_FINALIZED_BROADCAST = "bmp_media_upload_finalized";
	
	public static final String UPLOAD_MEDIA_PROGRESS = "upload_progress";
	
	private final class UploadMediaRunnable implements Runnable {
		
		private final Context mContext;
		private final int mServiceId;
		
		private final int businessID;
		private final int solutionID;
		
		private final int featureID;
				
		private final Intent toBroadcast;
		private final Intent finalizedBroadcast;
		// 0 leaves the priority of the thread that runs the upload as it is.
		private int mPriority;
		
		public UploadMediaRunnable(Context context, int serviceId, int featureId, int priority) {
			
			mContext = context;
			mServiceId = serviceId;
			
			businessID = mContext.getResources().getInteger(R.integer.businessId);
			solutionID = mContext.getResources().getInteger(R.integer.solutionId);
			
			featureID = featureId;
			
			this.toBroadcast = new Intent(UPLOAD_MEDIA_PROGRESS_BROADCAST);
			this.finalizedBroadcast = new Intent(UPLOAD_MEDIA_FINALIZED_BROADCAST);
			
			// The priority is set in run, on the thread that runs the upload, not on the thread
			// building the runnable.
			mPriority = priority;
		}
		
		public UploadMediaRunnable(Context context, int serviceId, int featureId) {
			
			mContext = context;
			mServiceId = serviceId;
			
			businessID = mContext.getResources().getInteger(R.integer.businessId);
			solutionID = mContext.getResources().getInteger(R.integer.solutionId);
			
			featureID = featureId;
			
			this.toBroadcast = new Intent(UPLOAD_MEDIA_PROGRESS_BROADCAST);
			this.finalizedBroadcast = new Intent(UPLOAD_MEDIA_FINALIZED_BROADCAST);
		}
		
		public void run() {
			
			// An out-of-range priority is only printed.
			if (mPriority != 0) {
				try { Thread.currentThread().setPriority(mPriority); } 
				catch (IllegalArgumentException e) { e.printStackTrace(); }
			}
			
			try {
																						
				if (!Thread.interrupted()) {
					
					SyncPersonalCatalogManager.uploadNotSyncedMedia(mContext, businessID, solutionID, featureID, new SyncPersonalCatalogManager.UploadMediaHandler() {
						
						@Override
						public void onProgressChange(int mediaSize, int mediaUploaded) {
							
							// Percent of media uploaded, e.g. 3 of 8 gives 300 / 8 = 37 in integer
							// division, so Math.round has nothing left to round. A mediaSize of 0
							// throws and is caught below.
							toBroadcast.putExtra(UPLOAD_MEDIA_PROGRESS, Math.round((mediaUploaded * 100) / mediaSize));
							sendAppBroadcast(toBroadcast);
						}
					});
					
					// Sent when the upload call returns; an exception is logged and sends it too.
					sendAppBroadcast(finalizedBroadcast);
				}
			} 
			
			catch (Exception e) { LogsHandler.logException(e); sendAppBroadcast(finalizedBroadcast); }
			
			finally { onServiceFinished(mServiceId); }
		}
	}
	
	public static final String FEATURE_ID = "feature_id";
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (Utils.getInstance().getInternetConnection(this)) {
			
			init();
			
			// A new upload starts only when none exists or the previous one has fully finished; a
			// start arriving while one is running is ignored and its start id is never stopped
			// here.
			if (executor == null || executor.isTerminated()) {
				
				executor = Executors.newSingleThreadExecutor();
				executor.execute(new UploadMediaRunnable(this, startId, intent.getIntExtra(FEATURE_ID, 0), Thread.MIN_PRIORITY));
				// shutdown lets the queued task finish and then terminates the executor, which is
				// what makes isTerminated true for the next start.
				executor.shutdown();
			}
		}
		
		else stopSelf(startId);
		
		// Asks the system to restart with the same intent if the process is killed before stopSelf
		// is called.
		return Service.START_REDELIVER_INTENT;
	}
	
	@Override
	public IBinder onBind(Intent intent) { return null; }
	
	/**
	 * Runs the upload synchronously on the calling thread with feature id -1.
	 */
	public void runOnUiThread(Context context, int startId) {
				
		init();
		new UploadMediaRunnable(context, startId, -1).run();
	}
	
	// --------------------------------- SERVICE SUBCLASS METHODS ---------------------------------------------
	
	/**
	 * Called before the upload is started.
	 */
	protected void init() { }
	
	/**
	 * Called whenever the upload thread has finished its execution. Stops the service.
	 * 
	 * @param serviceId - the serviceId to be received in the onStartCommand method.
	 */
	protected void onServiceFinished(int serviceId) { stopSelf(serviceId); }
	
	public void sendAppBroadcast(Intent intent) { LocalBroadcastManager.getInstance(UploadMediaService.this).sendBroadcast(intent); }
}
