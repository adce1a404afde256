/*
 * Started service that, if a media directory exists and the device is online, runs one
 * FetchMediaTask on a fresh single-thread executor. The task downloads media not yet synced,
 * bounded by the screen size passed in the start intent. When it ends, it sends SYNC_FINISHED to
 * the registered handlers and stops the service with the start id it was given, where 0 stops it
 * outright. UnitTest runs the same task synchronously on the caller's thread.
 */
package dk.alririo.bmp.bicatalog.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import dk.alririo.bmp.bicatalog.utils.SyncPersonalCatalogManager;
import dk.alririo.bmp.bicore.BmpApplication;
import dk.alririo.bmp.bicore.log.LogsHandler;
import dk.alririo.bmp.bicore.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Service responsible for downloading the medias that are not synced yet.
 * 
 */
public class DownloadMediaService extends AbstractBindService implements IMediaService, Response.ErrorListener
{
	public static final int SYNC_FINISHED = 1;

	public static final String CACHE_ONLY_KEY = "cache_only";
	
	public static final String SCREEN_MAX_WIDTH = "sc_width";
	
	public static final String SCREEN_MAX_HEIGHT = "sc_height";

	public static final String IS_FROM_UNITEST_KEY = "from_unitest";
	
	@Override
	protected void init() 
	{
		if(null == workerThread){
			workerThread = new HandlerThread("DownloadMediaServiceThread");
			workerThread.start();

			workerThreadHandler = new Handler(workerThread.getLooper());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// An intent whose from_unitest extra is true only starts the service; the download is left
		// to UnitTest.
		if(intent.hasExtra(IS_FROM_UNITEST_KEY))
		{
			boolean isFromUnitest = intent.getBooleanExtra(IS_FROM_UNITEST_KEY, false);
			if(isFromUnitest)
				return START_REDELIVER_INTENT;
		}

		// Missing size extras default to 0, which goes straight to downloadNotSyncedMedia as the
		// limit.
		int maxWidth =  intent.getIntExtra(SCREEN_MAX_WIDTH, 0);
		int maxHeight =  intent.getIntExtra(SCREEN_MAX_HEIGHT, 0);
		startDownloadMedias(maxWidth, maxHeight, startId);
		
		// START_REDELIVER_INTENT has the system redeliver the intent if the process dies before
		// stopSelf is called with this start id.
		return START_REDELIVER_INTENT;
	}

	/**
	 * Starts downloading data 
	 */
	public void startDownloadMedias(int maxWidth, int maxHeight) 
	{
		// Start id 0 means the finished task calls stopSelf() and stops the service whatever other
		// starts are pending.
		startDownloadMedias(maxWidth,maxHeight, 0);
	}

	/**
	 * Starts downloading the medias on a single background thread.
	 */
	@SuppressWarnings("resource")
	private void startDownloadMedias(int maxWidth, int maxHeight, int startId) 
	{
		try{
			File mediaDirectory = BmpApplication.getInstance().getMediaFilesDirectory();

			if(null == mediaDirectory || !Utils.getInstance().getInternetConnection(this)){
				stopSelf(startId);
				return;
			}
			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.execute(new FetchMediaTask(Thread.MIN_PRIORITY, startId, maxWidth, maxHeight, this));
			// shutdown lets the queued task run to completion and then lets the thread end, since
			// this executor is never reused.
			executor.shutdown();
		}
		catch(FileNotFoundException e)
		{
			LogsHandler.logException(e);
			stopSelf(startId);
		}
		
	}

	public class FetchMediaTask implements Runnable
	{

		protected final Context c;
		private final int serviceId;
		protected final int maxWidth;
		protected final int maxHeight;
		// 0 leaves the priority of the thread that runs the task as it is.
		private int priority;

		/**
		 * @param serviceId the start id of the service, 0 stops the service entirely.
		 */
		public FetchMediaTask(int serviceId, int maxWidth, int maxHeight, Context c) 
		{
			this.serviceId = serviceId;
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
			this.c = c;
		}
		
		public FetchMediaTask(int priority, int serviceId, int maxWidth, int maxHeight, Context c)
		{
			// The priority is set in run, on the executor thread, not on the thread that builds the
			// task.
			this.priority = priority;
			this.serviceId = serviceId;
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
			this.c = c;
		}
		
		@Override
		public void run() 
		{
			// Checking and clearing the interrupt flag, the task returns without downloading if
			// its thread was already interrupted.
			if(Thread.interrupted())
				return;
			if(priority != 0)
				Thread.currentThread().setPriority(priority);
		
			SyncPersonalCatalogManager.downloadNotSyncedMedia(c, maxWidth, maxHeight);
			Message msg = Message.obtain(null, SYNC_FINISHED);
			sendMessage(msg);
			onServiceFinished(serviceId);
		}

	}

	protected void onServiceFinished(int serviceId)
	{
		// stopSelf(serviceId) stops the service only if serviceId is the latest start id: after
		// starts 1 and 2, task 1 finishing leaves the service running for task 2.
		if(0 == serviceId)
			stopSelf();
		else
			stopSelf(serviceId);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		LogsHandler.logException(error, true);
	}

	@Override
	protected Object getBindedService() {
		return this;
	}

	public final class UnitTest
	{
		private int maxWidth;

		private int maxHeight;

		public UnitTest(int maxWidth, int maxHeight){
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
		}

		public void runTest()
		{
			// Priority stays 0 and serviceId is 0, so the thread priority is left untouched and
			// the service stops itself when the task ends.
			new FetchMediaTask(0, maxWidth, maxHeight, DownloadMediaService.this).run();
		}
	}

}
