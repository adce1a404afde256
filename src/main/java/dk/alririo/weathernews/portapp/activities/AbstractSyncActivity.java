/*
 * Keeps catalog data in sync with a server through PartialSyncDatabaseService. onCreate binds the
 * service; once it connects, DbServiceLocalConnectionClass stores it, passes it the certificate
 * and registers DBServiceHandler, which turns the service's messages into syncFinished, syncError
 * or syncInProgress, each reported through takeAction. A sync can start through the bound service
 * (startSync, also reached by acceptOperation task 11). Port data instead goes through
 * syncPortCallerData, which decides on a worker thread what is due; startPortCallerSync then
 * builds a PartialSyncModel from local tag rows and starts the service by intent. onDestroy
 * detaches the messenger and unbinds.
 */
package dk.alririo.weathernews.portapp.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;

import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.models.PartialSyncModel;
import dk.alririo.bmp.bicatalog.models.TagModel;
import dk.alririo.bmp.bicatalog.services.AbstractBindService;
import dk.alririo.bmp.bicatalog.services.AbstractDatabaseUpdateService;
import dk.alririo.bmp.bicatalog.services.IUpdateDatabase;
import dk.alririo.bmp.bicatalog.services.PartialSyncDatabaseService;
import dk.alririo.bmp.bicore.handlers.ActivityMessageHandler;
import dk.alririo.bmp.bicore.handlers.UIHandler;
import dk.alririo.bmp.bicore.utils.Utils;
import dk.alririo.bmp.bicore.log.LogsHandler;
import dk.alririo.weathernews.portapp.ApplicationController;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.preferences.UserPreferences;
import dk.alririo.weathernews.portapp.utils.WebserviceUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteException;

public abstract class AbstractSyncActivity extends AbstractActivity {

    /**
     * Minimum gap in milliseconds (300000) between forecast port fetches in syncPortCallerData,
     * compared with the stored time of the last forecast sync.
     */
    public static final int TIME_BETWEEN_SYNC = 1000 * 60 * 5; // 5 minutes
    /**
     * Minimum gap in milliseconds (60000) between storm list syncs, so storms can refresh up to
     * five times as often as forecasts.
     */
    public static final int TIME_BETWEEN_STORM_SYNC = 1000 * 60 * 1; // 1 minute

    /**
     * Set and cleared only by the connection callbacks; onDestroy unbinds only while it is true,
     * so unbindService is never called for a connection that never came up.
     */
    private boolean isDbServiceConnected = false;

    private DbServiceLocalConnectionClass dbServiceConnection;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; startDataSync does
     * nothing while it is null.
     */
    private IUpdateDatabase databaseService;

    private Bundle mSavedBundle;

    private DBServiceHandler dbServiceHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbServiceConnection = new DbServiceLocalConnectionClass(this);
        // The connection and the handler both hold the activity through a weak reference, so a
        // service that outlives the activity does not keep it in memory.
        dbServiceHandler = new DBServiceHandler(this);
        Intent intentMainService = new Intent(this, PartialSyncDatabaseService.class);
        intentMainService.putExtra("with_media_upload", false);
        // Binding is asynchronous, so databaseService stays null after onCreate returns until
        // onServiceConnected runs.
        bindService(intentMainService, dbServiceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSavedBundle != null) {
            // REFRESH_UI is handled below and only clears mSavedBundle.
            uiHandler.sendMessage(Message.obtain(null, UIHandler.REFRESH_UI));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // dettach from service if bound
        if (isDbServiceConnected && null != databaseService) {
            // The messenger is dismissed before unbinding so the service stops posting sync
            // results to this handler once the activity is going away.
            databaseService.dismissServiceMessenger(dbServiceHandler);
            unbindService(dbServiceConnection);
            isDbServiceConnected = false;
        }

        // Clearing the weak reference makes a late onServiceConnected return early instead of
        // wiring the service to a destroyed activity.
        dbServiceConnection.clear();
        dbServiceConnection = null;

        // Any exception from unregistering the observer is logged so it cannot propagate out of
        // onDestroy.
        try {
            getContentResolver().unregisterContentObserver(onDataSyncContentObserver);
        } catch (Exception e) {
            LogsHandler.logException(e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Schedule synchronisation of catalog data from the server.
     * This will run in the background.
     */
    private void startDataSync(boolean showMsg, int featureId, PartialSyncModel partialSyncModel) {
        // With no bound service the request is dropped and neither syncStarted nor syncCanceled is
        // reported. syncStarted is reported as soon as the request is handed over; completion
        // arrives later through DBServiceHandler.
        if (databaseService != null) {
            if (showMsg) {
                uiHandler.sendMessage(Message.obtain(null, UIHandler.SHOW_WAIT_DIALOG, R.string.please_wait, R.string.syncing_data_message));
            }
            databaseService.updateDatabase(true, 0, featureId, IUpdateDatabase.SyncDirection.FROM_SERVER_ONLY, partialSyncModel);
            syncStarted();
        }
    }

    /**
     * Offline, no sync is attempted and syncCanceled is reported at once; online, the request
     * still depends on startDataSync finding a bound service.
     */
    protected void startSync(boolean showProgressDialog, int featureId, PartialSyncModel partialSyncModel) {
        if (Utils.getInstance().getInternetConnection(this)) {
            startDataSync(showProgressDialog, featureId, partialSyncModel);
        } else {
            syncCanceled();
        }
    }

    @Override
    public void acceptOperation(int taskId, Parcelable result) {

        // Task 11 carries a PartialSyncModel as its result and starts a public catalog sync with
        // the wait dialog; every task, 11 included, is then passed on to the superclass.
        switch (taskId) {
            case 11:
                startSync(true, getResources().getInteger(R.integer.publicCatalogFeatureId), (PartialSyncModel) result);
                break;
        }

        super.acceptOperation(taskId, result);
    }

    @Override
    protected boolean processUIHandlerMessage(Message msg) {
        // Messages the superclass handles are left to it; otherwise REFRESH_UI is consumed here by
        // clearing the saved bundle.
        if (!super.processUIHandlerMessage(msg)) {
            switch (msg.what) {
                case UIHandler.REFRESH_UI:
                    mSavedBundle = null;
                    return true;
            }

        }
        return false;
    }

    /**
     * Called once the database service is bound, so a sync through it can start from here.
     */
    protected void onDbServiceConnected() {
    }

    /**
     * Each sync state maps to one fixed action id given to takeAction; the worker threads in this
     * class reach these methods only through runOnUiThread.
     */
    void syncCanceled() {
        takeAction(18);
    }

    void syncStarted() {
        takeAction(14);
    }

    void syncFinished() {
        takeAction(15);
    }

    void syncError() {
        takeAction(16);
    }

    void syncInProgress() {
        takeAction(17);
    }

    /**
     * Built with a null Handler, so onChange runs on the thread that delivers the change; it only
     * posts HIDE_WAIT_DIALOG, leaving the dialog work to uiHandler.
     */
    private final ContentObserver onDataSyncContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            uiHandler.sendMessage(Message.obtain(null, UIHandler.HIDE_WAIT_DIALOG));
        }
    };

    /**
     * SYNCING CODE
     */

    //establishing connection to the service
    private static class DbServiceLocalConnectionClass implements ServiceConnection {

        /**
         * Nulled by clear() in onDestroy, after which onServiceConnected returns early without
         * touching the activity.
         */
        private WeakReference<AbstractSyncActivity> activityReference;

        public DbServiceLocalConnectionClass(AbstractSyncActivity activity) {

            activityReference = new WeakReference<AbstractSyncActivity>(activity);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            if (activityReference == null)
                return;
            AbstractSyncActivity activity = activityReference.get();

            if (activity != null) {
                activity.isDbServiceConnected = true;
                // The binder must be the service's LocalBinder, so this works only for an
                // in-process service; the certificate and messenger are set before
                // onDbServiceConnected so a subclass can sync at once.
                activity.databaseService = (IUpdateDatabase) ((AbstractBindService.LocalBinder) service).getService();
                activity.databaseService.setCertificate(ApplicationController.getInstance().getCurrentCertificate());
                activity.databaseService.initServiceMessenger(activityReference.get().dbServiceHandler);
                activity.onDbServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Dropping the service reference makes startDataSync a no-op and makes onDestroy skip
            // unbinding.
            if (activityReference.get() != null) {
                activityReference.get().isDbServiceConnected = false;
                activityReference.get().databaseService = null;
            }
        }

        public void clear() {
            if (activityReference != null) {
                activityReference.clear();
                activityReference = null;
            }
        }
    }

    /* Handler class of the activity to handle the messages sent from service */
    private static class DBServiceHandler extends ActivityMessageHandler<AbstractSyncActivity> {

        public DBServiceHandler(AbstractSyncActivity activity) {

            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // Messages that arrive after the activity has been collected are dropped.
            AbstractSyncActivity activity = getReferencedActivity();
            if (activity == null)
                return;

            switch (msg.what) {

                case AbstractDatabaseUpdateService.DATABASE_UPDATED:
                    LogsHandler.logDevMessage("portapp", "AbstractSyncActivity - DATABASE_UPDATED");
                    activity.syncFinished();
                    break;
                // On error the wait dialog is hidden here; on success no HIDE_WAIT_DIALOG is sent
                // from this handler.
                case AbstractDatabaseUpdateService.DATABASE_UPDATED_ERROR:
                    LogsHandler.logDevMessage("portapp", "AbstractSyncActivity - DATABASE_UPDATED_ERROR");
                    activity.syncError();
                    activity.uiHandler.sendMessage(Message.obtain(null, UIHandler.HIDE_WAIT_DIALOG));
                    break;

                case AbstractDatabaseUpdateService.DATABASE_UPDATE_PROGRESS:
                    activity.syncInProgress();
                    break;
                case AbstractDatabaseUpdateService.SESSION_EXPIRED:
                    LogsHandler.logDevMessage("portapp", "AbstractSyncActivity - SESSION_EXPIRED");
                    activity.uiHandler.sendMessage(Message.obtain(null, UIHandler.HIDE_WAIT_DIALOG));
                    // On session expiry, HIDE_WAIT_DIALOG and SESSION_EXPIRED are sent to the UI
                    // handler before the error is reported.
                    activity.uiHandler.sendMessage(Message.obtain(null, UIHandler.SESSION_EXPIRED));
                    activity.syncError();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on a new thread because the preferred ports come from a web service call. Ports are
     * fetched only when requested and the last forecast sync is over five minutes old, and harbor
     * is added if given. Storms sync when requested and the last storm sync is over a minute old.
     * With nothing due, syncCanceled is posted to the UI thread.
     */
    protected void syncPortCallerData(final boolean syncPortCallerTableData, final boolean syncStormTracker, final String harbor) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                long currentTimeInMilliSeconds = System.currentTimeMillis();

                List<String> preferredPortCodes = new ArrayList<>();
                UserPreferences preferences = UserPreferences.getInstance();
                // Example: last forecast sync at 1000000 and now 1250000 gives 1250000 > 1300000
                // false, so no ports are fetched and only harbor or the storm list can still
                // trigger a sync.
                if (syncPortCallerTableData && currentTimeInMilliSeconds > (preferences.getLastForecastSync(getApplicationContext()) + TIME_BETWEEN_SYNC)) {
                    preferredPortCodes.addAll(WebserviceUtils.getPreferredPortsFromServer(getApplicationContext()));
                }

                // The contains check keeps harbor from being listed twice when it is already a
                // preferred port.
                if (harbor != null && !preferredPortCodes.contains(harbor)) {
                    preferredPortCodes.add(harbor);
                }

                boolean syncStorm = syncStormTracker && (currentTimeInMilliSeconds > (preferences.getLastStormSync(getApplicationContext()) + TIME_BETWEEN_STORM_SYNC));
                if (!syncStorm && preferredPortCodes.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            syncCanceled();
                        }
                    });
                    return;
                }

                boolean started = startPortCallerSync(syncStorm, preferredPortCodes);
                if (started) {
                    // The storm timestamp is stamped only when this run synced the storms, so
                    // throttled requests do not postpone the next storm sync.
                    if (syncStorm) {
                        UserPreferences.getInstance().setLastStormSync(getApplicationContext(), System.currentTimeMillis());
                    }
                    // The forecast time is stamped whenever port codes were sent, even if they
                    // came only from harbor; that postpones the next preferred-port fetch by five
                    // minutes.
                    if (!preferredPortCodes.isEmpty()) {
                        UserPreferences.getInstance().setLastForecastSync(getApplicationContext(), System.currentTimeMillis());
                    }
                }
            }
        }).start();

    }

    /**
     * synchronized serializes overlapping runs from several syncPortCallerData threads, so one
     * run's storm child deletion and service start do not interleave with another's. Returns false
     * only with neither a storm sync nor any port code; otherwise it starts the service and
     * returns true however many tag rows were found.
     */
    private synchronized boolean startPortCallerSync(boolean syncStormTracker, List<String> portCodes) {
        int publicCatalogFeatureId = getResources().getInteger(R.integer.publicCatalogFeatureId);
        // Columns are read by position in select order (server_id, local_updated_timestamp,
        // levels_updated), so both queries below must keep that order.
        RawRowMapper<PartialSyncModel.IdWithTimestampModel> rawRowMapper = new RawRowMapper<PartialSyncModel.IdWithTimestampModel>() {
            @Override
            public PartialSyncModel.IdWithTimestampModel mapRow(String[] columnNames, String[] resultColumns) {
                return new PartialSyncModel.IdWithTimestampModel(
                        Long.parseLong(resultColumns[0]),
                        Long.parseLong(resultColumns[1]),
                        Integer.parseInt(resultColumns[2]));
            }
        };

        // placeholder list "(?,?,...)"; the port codes are bound as query arguments
        String portCodesString = null;
        // Three codes give "(?,?,?)" and one gives "(?)"; a null or empty list leaves the string
        // null, which skips the port query.
        if (portCodes != null && !portCodes.isEmpty()) {
            portCodesString = "(";
            int portCodesSize = portCodes.size();
            for (int i = 0; i < portCodesSize; i++) {
                portCodesString += "?";
                //separator
                if (i == portCodesSize - 1) {
                    portCodesString += ")";
                } else {
                    portCodesString += ",";
                }
            }
        }

        if (!syncStormTracker && portCodesString == null) {
            return false;
        }

        PartialSyncModel partialSyncModel = new PartialSyncModel();
        partialSyncModel.includedSubLevelsBelowTopLevelTags = 2;

        if (portCodesString != null) {
            GenericRawResults<PartialSyncModel.IdWithTimestampModel> rawResult = null;
            try {
                String query = "select server_id , local_updated_timestamp , levels_updated from BITagModel where name in " + portCodesString;
                // The codes are bound as arguments matching the placeholders one to one, so port
                // names are never spliced into the SQL text.
                rawResult = BICatalogDbManager.getInstance().getBITagModelDao().queryRaw(query, rawRowMapper, portCodes.toArray(new String[0]));
                partialSyncModel.topLevelTagIds.addAll(rawResult.getResults());
                for (PartialSyncModel.IdWithTimestampModel idWithTimestampModel : partialSyncModel.topLevelTagIds) {
                    // A tag keeps its stored timestamp only if at least 2 levels were updated
                    // before; for example, levelsUpdated 1 gives 2 <= 1 false, so its timestamp is
                    // reset to 0.
                    idWithTimestampModel.timestamp = (partialSyncModel.includedSubLevelsBelowTopLevelTags <= idWithTimestampModel.levelsUpdated) ? idWithTimestampModel.timestamp : 0L;
                }
            } catch (SQLException | SQLiteException e) {
                // A failed query is logged and the run continues, so the sync may start with fewer
                // or no port tags.
                LogsHandler.logException(e);
            } finally {
                // Raw results hold a database cursor, so they are closed whether or not mapping
                // succeeded.
                if (rawResult != null)
                    try {
                        rawResult.close();
                    } catch (IOException e) {
                        LogsHandler.logException(e);
                    }
            }
        }


        if (syncStormTracker) {
            GenericRawResults<PartialSyncModel.IdWithTimestampModel> rawResult = null;
            try {
                String query = "select server_id , local_updated_timestamp , levels_updated from BITagModel where element_key = 'PORTAPP_STORM_LIST'";
                rawResult = BICatalogDbManager.getInstance().getBITagModelDao().queryRaw(query, rawRowMapper);
                // If no storm-list tag exists, getFirstResult returns null and there is no storm
                // list to ask for.
                PartialSyncModel.IdWithTimestampModel stormModel = rawResult.getFirstResult();
                if (stormModel != null) {
                    // The storm list tag is always sent with timestamp 0, and its current child
                    // tags are removed locally before the sync is requested.
                    stormModel.timestamp = 0L;
                    partialSyncModel.topLevelTagIds.add(stormModel);
                    Dao<TagModel, Long> dao = BICatalogDbManager.getInstance().getTagModelDao();
                    DeleteBuilder<TagModel, Long> deleteBuilder = dao.deleteBuilder();
                    deleteBuilder.where().eq("parent_tag_id", stormModel.id);
                    dao.delete(deleteBuilder.prepare());
                }
            } catch (SQLException | SQLiteException e) {
                LogsHandler.logException(e);
            } finally {
                if (rawResult != null)
                    try {
                        rawResult.close();
                    } catch (IOException e) {
                        LogsHandler.logException(e);
                    }
            }
        }


        // The sync is started with startService and the model in extras, not through
        // databaseService, so it does not depend on the binding being connected.
        Intent intentMainService = new Intent(getApplicationContext(), PartialSyncDatabaseService.class);
        intentMainService.putExtra("sync_service_feature_id", publicCatalogFeatureId);
        intentMainService.putExtra("with_media_upload", false);
        intentMainService.putExtra("sync_direction_key", IUpdateDatabase.SyncDirection.FROM_SERVER_ONLY);
        intentMainService.putExtra("partial_sync_key", partialSyncModel);
        startService(intentMainService);

        // This runs on the worker thread of syncPortCallerData, and takeAction belongs on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                syncStarted();
            }
        });
        return true;
    }
}
