/*
 * Base for bound Android services whose subclass init sets up a background HandlerThread and its
 * handler, and which push Messages to every registered Handler through that Handler's Messenger.
 * onCreate builds the LocalBinder and calls init. onUnbind quits the thread and returns true so
 * that onRebind calls init again, and onDestroy drops the thread, binder, handler and Messenger
 * map.
 */
package dk.alririo.bmp.bicatalog.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import java.util.HashMap;

public abstract class AbstractBindService<D> extends Service 
{
	
	protected Binder binder;

	private int certificate;

	/**
	 * Background thread on which the service does its work.
	 */
	protected HandlerThread workerThread;

	public Handler workerThreadHandler;

	/**
	 * Handlers which receive the Messages sent by this service.
	 */
	protected HashMap<Handler, Messenger> serviceMessenger = new HashMap<Handler,Messenger>();

	@Override
	public void onCreate() 
	{
		super.onCreate();
		binder = new LocalBinder();
		init();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// START_STICKY has the system recreate the service after it is killed, calling
		// onStartCommand again with a null intent.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		if(null == binder)
			binder = new LocalBinder();
		return binder;
	}

	@Override
	public void onRebind(Intent intent) 
	{
		super.onRebind(intent);
		init();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();

		if(null != workerThread)
		{
			workerThread.quit();
			workerThread = null;
		}

		if(null != binder)
			binder = null;

		workerThreadHandler = null;
		serviceMessenger = null;
	}

	/**
	 * Stops the worker thread on unbind; a later bind without a new onCreate starts it again in
	 * onRebind.
	 */
	@Override
	public boolean onUnbind(Intent intent) 
	{
		super.onUnbind(intent);

		if(null != workerThread)
		{
			workerThread.quit();
			workerThread = null;
		}

		workerThreadHandler = null;

		// Returning true has onRebind called for later binds.
		return true;
	}

	public void initServiceMessenger(Handler serviceMessengerHandler)
	{
		// The map is keyed by Handler, so registering the same Handler twice replaces its
		// Messenger; this must be called before onDestroy, which sets the map to null.
		serviceMessenger.put(serviceMessengerHandler, new Messenger(serviceMessengerHandler));
	}

	public void dismissServiceMessenger(Handler serviceMessengerHandler)
	{
		serviceMessenger.remove(serviceMessengerHandler);

	}

	public void sendMessage(Message msg)
	{
		// The map is null after onDestroy, so messages sent then are dropped.
		if(null == serviceMessenger)
			return;

		for(Messenger messenger : serviceMessenger.values())
		{
			try 
			{
				// Each target gets its own copy because a Message cannot be sent twice; a failed
				// send is printed and the loop goes on to the next one.
				Message message = Message.obtain(msg);
				messenger.send(message);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	protected abstract void init();

	protected abstract D getBindedService();
	
	public class LocalBinder extends Binder 
	{
		/**
		 * Lets a client in the same process get the object chosen by the subclass's
		 * getBindedService.
		 */
		public D getService() 
		{
			return getBindedService();
		}
	}

	public HandlerThread getWorkerThread() 
	{
		return workerThread;
	}

	public int getCertificate() 
	{
		return certificate;
	}

	public void setCertificate(int certificate) 
	{
		this.certificate = certificate;
	}
}
