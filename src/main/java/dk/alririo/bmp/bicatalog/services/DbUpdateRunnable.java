/*
 * Base Runnable for database sync work that keeps a service and a Context and, when run, delegates
 * to a BaseSyncHandler.
 */
package dk.alririo.bmp.bicatalog.services;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import dk.alririo.bmp.bicatalog.utils.BaseSyncHandler;

public abstract class DbUpdateRunnable<D, G> implements Runnable 
{
	protected AbstractBindService service;

	protected BaseSyncHandler<D, G> syncHandler;

	protected Context c;

	@TargetApi(Build.VERSION_CODES.DONUT)
	public DbUpdateRunnable(Context context, AbstractBindService service) 
	{
		this.service = service;
		this.c = context;
	}

	@Override
	public void run() {
		// The constructor leaves syncHandler unset, so a subclass must assign it before run is
		// called.
		syncHandler.sync();
	}

}
