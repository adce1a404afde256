package dk.alririo.bmp.bicore.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;

/**
 * <H1>BMPLoader</H1>
 * <p>
 * AbstractLoader is children of Loader which use OBSERVER pattern to implement
 * the automatic callback on Content changes.
 * </p>
 *
 * @param <D>
 */
public abstract class AbstractLoader<D> extends AsyncTaskLoader<ArrayList<D>> {
	/**
	 * data returned by Loader
	 */
	private ArrayList<D> data;

	/**
	 * Custom ContentObserver
	 */
	private CustomContentObserver mObserver;

	/**
	 * Uri pointing the data used by Loader
	 */
	private Uri observerUri;

	public AbstractLoader(Context context) {
		super(context);
	}

	/**
	 * If the loader was reset, the stored data is cleared before it is replaced. The new data is
	 * delivered only while the loader is started. The previous list is cleared afterwards unless
	 * it is the same instance that was just delivered.
	 */
	@Override
	public void deliverResult(ArrayList<D> data) {
		// if the loader is rest then ensure the data is released resource
		if (isReset()) {
			// an async query came in while the loader is stopped. We
			// don't need the result.
			if (null != this.data) {
				onReleaseResource(this.data);
			}
		}
		// The old reference is kept until after delivery so that the client never sees a list that
		// has already been cleared.
		ArrayList<D> oldData = this.data;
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
	 * method called to load the data in background; subclasses override it,
	 * the default implementation returns null
	 *
	 * @return {@link ArrayList} of loaded items
	 *
	 */
	@Override
	public ArrayList<D> loadInBackground() {
		return null;
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading() {
		// Cached data is delivered at once on restart, so the client has something to show while a
		// reload may still be running.
		if (data != null) {
			// Deliver any previously loaded data immediately
			deliverResult(data);
		}
		// Create an observer for the observerUri and register it
		if (mObserver == null && observerUri != null) {
			// The observer is created and registered only once, and only when a URI has been set.
			// Setting the URI after the loader starts has no effect until the next start.
			mObserver = new CustomContentObserver(new
					Handler());
			getContext().getContentResolver().registerContentObserver(
					observerUri, true, mObserver);
		}

		// A new load is forced only when a change was flagged or nothing has been loaded yet. A
		// null result from loadInBackground therefore causes a reload on every start.
		if (takeContentChanged() || data == null) {
			// When the observer detects a change, it should call onContentChanged()
			// on the Loader, which will cause the next call to takeContentChanged()
			// to return true. If this is ever the case (or if the current data is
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
			// The observer is unregistered on reset so the content resolver no longer holds this
			// loader. It is also nulled so the next start registers a fresh one.
			getContext().getContentResolver().unregisterContentObserver(
					mObserver);
			mObserver = null;
		}
	}

	/**
	 * Handles a request to cancel a load.
	 */
	@Override
	public void onCanceled(ArrayList<D> data) {
		// A canceled load's result is never delivered, so it is cleared here instead.
		super.onCanceled(data);
		// At this point we can release the resources associated with 'data'
		// if needed.
		onReleaseResource(data);
	}

	/**
	 * Helper function to release the resource associated with {@link ArrayList} &lt;D&gt; object.
	 *
	 * @param data
	 */
	public void onReleaseResource(ArrayList<D> data) {
		// if have the data then clear all items from data
		// this will ensure releaseing inner resources from data objects
		if (null != data) {
			// clear all releatives resources associated with entities
			data.clear();
		}
	}

	/**
	 * @param observerUri the observerUri to set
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
	 * @param mObserver the mObserver to set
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
	 * Class custom implementing ContentObserver
	 * in order to call onContentChanged at each UI notification
	 *
	 */
    public class CustomContentObserver extends ContentObserver {
        public CustomContentObserver(Handler handler) {
            super(handler);
        }

        /**
         * Runs on the Handler created in onStartLoading, which means the thread that started the
         * loader. Every change below the URI counts, because registration passes true for
         * descendants.
         */
        @Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
            // A change has been detected so fire onContentChanged()
            onContentChanged();
        }
    }

}
