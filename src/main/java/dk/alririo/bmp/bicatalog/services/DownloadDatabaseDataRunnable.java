package dk.alririo.bmp.bicatalog.services;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;

import dk.alririo.bmp.bicatalog.models.AbstractSyncServerPostDataModel;
import dk.alririo.bmp.bicatalog.utils.SyncPersonalCatalogManager;
import dk.alririo.bmp.bicore.httpclient.HTTPException;
import dk.alririo.bmp.bicore.log.LogsHandler;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runnable that syncs the catalog data of a feature with the server and broadcasts when the database was updated.
 */
public class DownloadDatabaseDataRunnable implements Runnable 
{
	/**
	 * The server path from which the required item of the service will be fetched.
	 */
	private final String serverPath;

	/**
	 * Used to communicate with the Android Service.
	 */
	private AbstractDatabaseUpdateService service;

	private Context context;

	/**
	 * The start id of the service that started the runnable.
	 */
	private final int serviceId;

	/**
	 * The feature to sync.
	 */
	protected final AtomicInteger featureId;

	/**
	 * Date of the last sync with the server.
	 */
	private final long lastServerSyncDateAsLong;
	
	private final IRequestProvider requestProvider;

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public DownloadDatabaseDataRunnable(String serverPath, AbstractDatabaseUpdateService service,  IRequestProvider requestProvider, long lastServerSyncDate, int serviceId, int feature) 
	{
		// The service doubles as the Context for the request and sync calls.
		this.context = service;
		this.serverPath = serverPath;
		this.serviceId = serviceId;
		this.featureId = new AtomicInteger(feature);
		this.lastServerSyncDateAsLong = lastServerSyncDate;
		this.service = service;
		this.requestProvider = requestProvider;
	}
	
	@Override
	public void run() {

		Message msg = Message.obtain(null, AbstractDatabaseUpdateService.DATABASE_UPDATED_ERROR);
		try {
			
			AbstractSyncServerPostDataModel postDataRequest = requestProvider.getRequest(context, featureId, lastServerSyncDateAsLong);
			SyncPersonalCatalogManager.syncCatalog(context, this.service, serverPath, featureId, postDataRequest,false);
			// Finished.
			service.workerThreadHandler.post(new Runnable() 
			{
				@Override
				public void run() {
					Intent intent = new Intent(AbstractDatabaseUpdateService.DATABASE_UPDATED_BROADCAST);
					intent.putExtra(AbstractDatabaseUpdateService.UPDATE_WITH_MEDIA_UPLOAD, service.isBrodcastWithMediaUpload());
					service.sendAppBroadcast(intent);
					stopService();
				}
			});

		} catch (HTTPException exception) {
			// The 401 status is found only by searching the exception's text; any other HTTP
			// failure is reported as DATABASE_UPDATED_ERROR.
			if(exception.toString().contains("401")){
				exception.printStackTrace();
				// The session expired branches do not stop the service.
				SyncPersonalCatalogManager.treatSessionExpired(service);
			}
			else{
				service.sendMessage(msg);
			}
		} catch (IllegalArgumentException exception) {
			exception.printStackTrace();
			SyncPersonalCatalogManager.treatSessionExpired(service);
		} catch (Exception e) {
			service.sendMessage(msg);
			LogsHandler.logException(e);
			stopService();
		}
		
	}

	private void stopService() {
		// A serviceId of 0 means the runnable was not tied to a start request, so the whole
		// service is stopped.
		if(0 != serviceId){
			service.stopSelf(serviceId);
		}else{
			service.stopSelf();
		}
	}
	
	public interface IRequestProvider{

		AbstractSyncServerPostDataModel getRequest(Context c, AtomicInteger featureId, long lastSyncDate);
		
	}

}
