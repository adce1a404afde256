/*
 * Checks for a client update off the main thread and hands the result to an IClientUpdate.
 * doInBackground ignores its string parameters and asks ClientUpdateManager using the version from
 * clientUpdate. onPostExecute runs on the UI thread and marks the check done. It stores the
 * result, even a null one, before any callback runs, so the callback sees both.
 */
package dk.alririo.bmp.biclientupdate;

import android.content.Context;
import android.os.AsyncTask;

import dk.alririo.bmp.biclientupdate.models.ClientInfoToReceiveModel;
import dk.alririo.bmp.bicore.log.LogsHandler;

public class CheckClientUpdateTask extends AsyncTask<String, Void, ClientInfoToReceiveModel> {

    private final Context context;
    private final IClientUpdate clientUpdate;

    public CheckClientUpdateTask(Context context, IClientUpdate clientUpdate) {
        super();
        this.context = context;
        this.clientUpdate = clientUpdate;
    }

    @Override
    protected ClientInfoToReceiveModel doInBackground(String... strings) {
        if (isCancelled())
            return null;

        return ClientUpdateManager.checkClientUpdate(context, clientUpdate.getAppVersion());
    }

    @Override
    protected void onPostExecute(ClientInfoToReceiveModel clientInfoModelToReveive) {
        super.onPostExecute(clientInfoModelToReveive);
        if (isCancelled())
            return;

        if (clientUpdate == null)
            return;

        clientUpdate.setClientVersionChecked(true);
        clientUpdate.setClientInfoModel(clientInfoModelToReveive);

        // In the background the result is only stored; logging a null result and
        // clientVersionCallback happen only in the foreground.
        if (!clientUpdate.isInBackground()) {

            if (clientInfoModelToReveive == null){
                LogsHandler.logException(new Exception("A null message was returned by the ClientUpdateService"));
            }

            clientUpdate.clientVersionCallback();
        }
    }
}
