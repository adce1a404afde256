package dk.alririo.bmp.bicore.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;
import android.util.SparseArray;

/**
 * AbstractSparseDataLoader is children of Loader which use OBSERVER pattern to implement
 * the automatic callback on Content changes.
 * 
 * @param <D>
 */
public abstract class AbstractSparseDataLoader<D> extends AsyncTaskLoader<SparseArray<D>> {
	/**
	 * data returned by Loader
	 */
	private SparseArray<D> data;

	/**
	 * Custom ContentObserver
	 */
	private CustomContentObserver mObserver;

	/**
	 * Uri pointing the data used by Loader
	 */
	private Uri observerUri;

	public AbstractSparseDataLoader(Context context) {
		super(context);
	}

	/*
	 * This function is called in a background thread and should be overridden
	 * to generate a new set of data to be delivered back to the client. The
	 * default implementation returns null.
	 */

	@Override
	public SparseArray<D> loadInBackground() {
		return null;
	}

	/* Runs on the UI thread */
	@Override
	public void deliverResult(SparseArray<D> data) {
		// if the loader is rest then ensure the data is released resource
		if (isReset()) {
			// an async query came in while the loader is stopped. We
			// don't need the result.
			if (null != this.data) {
				// If the loader was reset, the stored data is cleared before it is replaced.
				onReleaseResource(this.data);
			}
		}
		// The old reference is kept until after delivery so that the client never sees an array
		// that has already been cleared.
		SparseArray<D> oldData = this.data;
		this.data = data;
		if (isStarted()) {
			// If the Loader is in a started state, deliver the results to the
			// client. The superclass method does this for us.
			super.deliverResult(this.data);
		}
		// release the rssources associated with oldData if needed
		if (null != oldData && oldData != data) {
			// when Loader is in a started state it have a display reference
			// but now is the time to release it
			onReleaseResource(oldData);
		}
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading() {
		// Cached data is delivered at once on restart, before any reload.
		if (data != null) {
			// Deliver any previously loaded data immediately
			deliverResult(data);
		}
		// Create an observer for the observerUri and register it
		if (mObserver == null && observerUri != null) {
			// Registered once, and only when a URI has been set. Descendant URIs trigger it too.
			mObserver = new CustomContentObserver(new Handler());
			getContext().getContentResolver().registerContentObserver(
					observerUri, true, mObserver);
		}

		// A null result from loadInBackground causes a reload on every start.
		if (takeContentChanged() || data == null) {
			// When the observer detects a change, it should call
			// onContentChanged()
			// on the Loader, which will cause the next call to
			// takeContentChanged()
			// to return true. If this is ever the case (or if the current data
			// is
			// null), we force a new load.
			forceLoad();
		}
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		super.onStopLoading();
		cancelLoad();

	}

	/**
	 * Handles a request to completely reset the Loader.
	 */
	@Override
	public void onReset() {
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		// At this point we can release the resources associated with 'data'
		// if needed
		if (isReset()) {
			// Cleared and dropped, so a later start loads again.
			onReleaseResource(data);
			data = null;
		}
		// unregistering the observer
		if (mObserver != null) {
			// Unregistered and nulled so the next start registers a fresh observer.
			getContext().getContentResolver().unregisterContentObserver(
					mObserver);
			mObserver = null;
		}
	}

	/**
	 * Handles a request to cancel a load.
	 */
	@Override
	public void onCanceled(SparseArray<D> data) {
		// A canceled result is never delivered, so it is cleared here.
		super.onCanceled(data);
		// At this point we can release the resources associated with 'data'
		// if needed.
		onReleaseResource(data);
	}

	/**
	 * Helper function to release the resource associated with SparseArray
	 * &lt;D&gt; object.
	 * 
	 * @param data
	 */
	public void onReleaseResource(SparseArray<D> data) {
		// if have the data then clear all items from data
		// this will ensure releaseing inner resources from data objects
		if (null != data) {
			// clear all releatives resources associated with entities
			data.clear();
		}
	}

	/**
	 * @param observerUri
	 *            the observerUri to set
	 */
	public void setObserverUri(Uri observerUri) {
		this.observerUri = observerUri;
	}

	/**
	 * @return the observerUri
	 */
	public Uri getObserverUri() {
		return observerUri;
	}

	/**
	 * @param mObserver
	 *            the mObserver to set
	 */
	public void setObserver(CustomContentObserver mObserver) {
		this.mObserver = mObserver;
	}

	/**
	 * @return the mObserver
	 */
	public CustomContentObserver getObserver() {
		return mObserver;
	}

	/**
	 * Class custom implenting ContentObserver
	 */
    public class CustomContentObserver extends ContentObserver {
        public CustomContentObserver(Handler handler) {
            super(handler);
        }

        /**
         * Marks the content as changed. This forces a load if the loader is started, or is picked
         * up by takeContentChanged on the next start.
         */
        @Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
            // A change has been detected so fire onContentChanged()
            onContentChanged();
        }
    }

}
