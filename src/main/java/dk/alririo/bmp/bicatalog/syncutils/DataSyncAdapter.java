/*
 * Receives sync runs from Android's sync framework and only writes the extras bundle to the
 * verbose log, so no data is read or stored here; the key SYNC_FEATURE_ID is declared but not read
 * in this class.
 */
package dk.alririo.bmp.bicatalog.syncutils;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

public class DataSyncAdapter extends AbstractThreadedSyncAdapter {

    public static final String SYNC_FEATURE_ID = "feature_id";

    public final String TAG = "SyncAdapterDemo";

    public DataSyncAdapter(Context context, boolean autoInitialize) { super(context, autoInitialize); }

    /**
     * The allowParallelSyncs variant of the superclass constructor needs a newer API level, which
     * is why the lint warning is suppressed.
     */
    @SuppressLint("NewApi")
    public DataSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) { super(context, autoInitialize, allowParallelSyncs); }

    /**
     * Runs on the sync framework's worker thread; extras must be non-null because toString is
     * called on it.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Log.v(TAG, "Bundle content:" + extras.toString());
    }
}
