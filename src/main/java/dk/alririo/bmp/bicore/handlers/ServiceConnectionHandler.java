/*
 * Base ServiceConnection that holds a weakly referenced owner of type D, so a pending connection
 * does not keep an Activity or Fragment alive. Both connection callbacks are empty, and the owner
 * can be swapped through the setter.
 */
package dk.alririo.bmp.bicore.handlers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.lang.ref.WeakReference;

public abstract class ServiceConnectionHandler<D> implements ServiceConnection {
	/**
	 * Weak, so the owner can be garbage collected while the connection still exists.
	 */
	private WeakReference<D> activityReference;

	public ServiceConnectionHandler(D activity) {
		activityReference = new WeakReference<D>(activity);
	}

	/**
	 * Getter.
	 * 
	 * @return the activity reference.
	 */
	public D getReferencedActivity() {
		// Returns null once the owner has been collected, so callers must check it.
		return activityReference.get();
	}

	/**
	 * Setter.
	 * 
	 * @param monitoredActivity
	 *            the activity you would like to reference.
	 */
	public void setReferencedActivity(D monitoredActivity) {
		activityReference = new WeakReference<D>(monitoredActivity);
	}

	/*
	 * @see
	 * android.content.ServiceConnection#onServiceConnected(android.content.ComponentName
	 * , android.os.IBinder)
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
	}

	/*
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

}
