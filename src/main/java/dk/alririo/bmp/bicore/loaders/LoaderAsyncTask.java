/*
 * AsyncTask base that keeps its given object only through a WeakReference; doInBackground returns
 * null unless a subclass overrides it.
 */
package dk.alririo.bmp.bicore.loaders;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class LoaderAsyncTask<D, Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	/**
	 * activity
	 */
	protected WeakReference<D> activityReference;

	public LoaderAsyncTask(D activity) {
		activityReference = new WeakReference<D>(activity);
	} 

	@Override
	protected Result doInBackground(Params... params) {
		return null;
	}

	
}
