package dk.alririo.bmp.bicore.handlers;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Abstract {@link Handler} that has a WeakReference to the Activity where it is defined.
 * 
 * @param <D>
 *            the Activity or Fragment where it is used.
 */
public abstract class ActivityMessageHandler<D> extends Handler {
	/**
	 * A weak reference lets the Activity or Fragment be garbage-collected while messages are still
	 * queued.
	 */
	private WeakReference<D> activityReference;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            Activity or Fragment.
	 */
	public ActivityMessageHandler(D activity) {
		activityReference = new WeakReference<D>(activity);
	}

	/**
	 * Clears and drops the weak reference.
	 */
	public void clear() {
		// After clear(), getReferencedActivity() throws NullPointerException until
		// setReferencedActivity() is called again.
		if (activityReference != null) {
			activityReference.clear();
			activityReference = null;
		}
	}

	/**
	 * Getter.
	 * 
	 * @return the activity reference.
	 */
	public D getReferencedActivity() {
		// Returns null once the referenced object has been collected. Callers must check for null.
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
}
