package dk.alririo.weathernews.portapp.utils;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader over any result type D, as {@link dk.alririo.bmp.bicore.loaders.AbstractLoader} is over a
 * list: it keeps the last result, delivers it again on restart and loads when it has none or a
 * change was flagged.
 *
 * @param <D> type of the loaded data
 */
public abstract class AbstractGeneralLoader<D> extends AsyncTaskLoader<D> {

	/**
	 * data returned by Loader
	 */
	private D data;

	public AbstractGeneralLoader(Context context) {
		super(context);
	}

	@Override
	public void deliverResult(D data) {
		// a result that comes in after a reset is not needed
		if (isReset()) {
			return;
		}
		// The result is kept even while stopped, so the next onStartLoading can deliver it without
		// loading.
		this.data = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		// Deliver any previously loaded data immediately
		if (data != null) {
			deliverResult(data);
		}
		// A null result counts as nothing loaded, so a loader that produced null loads again on
		// every start.
		if (takeContentChanged() || data == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		// The result is dropped so that the next start after a reset loads anew.
		data = null;
	}
}
