package dk.alririo.bmp.biclientupdate;

import dk.alririo.bmp.biclientupdate.models.ClientInfoToReceiveModel;

/**
 * The screen that asks for the client update check; CheckClientUpdateTask reads the app version
 * from it and hands the result back to it.
 */
public interface IClientUpdate {

    String getAppVersion();

    int getCertificate();

    boolean isInBackground();

    /**
     * The task records here whether the version check has been done.
     */
    void setClientVersionChecked(boolean clientVersionChecked);

    void setClientInfoModel(ClientInfoToReceiveModel clientInfoModel);

    void clientVersionCallback();
}
