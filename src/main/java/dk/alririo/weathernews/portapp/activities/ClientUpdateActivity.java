/*
 * A splash screen that checks the installed client version against server values before moving on
 * to LoginActivity. When online, onResume starts a CheckClientUpdateTask; offline, it skips
 * straight ahead. The task reports back through the IClientUpdate setters and
 * clientVersionCallback. That callback continues, forces an update dialog for a required version,
 * or offers an optional update for a recommended one. The received model is kept in the instance
 * state so a recreated activity reuses it instead of checking again.
 */
package dk.alririo.weathernews.portapp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.ImageView;

import dk.alririo.bmp.biclientupdate.CheckClientUpdateTask;
import dk.alririo.bmp.biclientupdate.IClientUpdate;
import dk.alririo.bmp.biclientupdate.models.ClientInfoToReceiveModel;
import dk.alririo.bmp.bicore.BmpConstants;
import dk.alririo.bmp.bicore.dialogs.ConfirmationDialog;
import dk.alririo.bmp.bicore.dialogs.InfoDialog;
import dk.alririo.weathernews.portapp.ApplicationController;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.utils.Utils;

public class ClientUpdateActivity extends AbstractActivity implements IClientUpdate {

    /**
     * The presence of this key in the saved state also marks the version check as done.
     */
    private final String CLIENT_INFO_KEY = "client_info";

    protected boolean clientVersionChecked = false;
    protected ClientInfoToReceiveModel clientInfoModel = null;

    private CheckClientUpdateTask clientUpdateTask;

    private ImageView imageContainer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen_layout);

        imageContainer = (ImageView) findViewById(R.id.imageContainer);


        // Only a saved model counts as a finished check; if the check ended with no model, nothing
        // was saved and it runs again after recreation.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CLIENT_INFO_KEY)) {
                clientVersionChecked = true;
                clientInfoModel = savedInstanceState.getParcelable(CLIENT_INFO_KEY);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs on every return to the activity, so a completed check replays the callback
        // and shows its dialog again, for example after the user comes back from the update link.
        if (clientVersionChecked) {
            clientVersionCallback();
        } else {
            //first step is to check client version
            checkClientVersion();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (imageContainer != null) {
            if (imageContainer.getDrawingCache() != null)
                imageContainer.getDrawingCache().recycle();
            imageContainer.setImageDrawable(null);
        }
        imageContainer = null;

        // cancel(true) asks the task to stop and interrupts its thread if it is running.
        if (clientUpdateTask != null) {
            clientUpdateTask.cancel(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (clientInfoModel != null) {
            outState.putParcelable(CLIENT_INFO_KEY, clientInfoModel);
        }
    }

    protected void checkClientVersion() {
        // Without internet the check is skipped and the app advances as if no update were needed.
        Utils.checkInternetConnection(this, new Utils.CheckInternetDialog() {
            @Override
            public void continueWithInternet() {
                // A new task starts only when none exists or the previous one is not RUNNING; an
                // AsyncTask can execute once, so a finished one is replaced.
                if (clientUpdateTask == null || !clientUpdateTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    clientUpdateTask = new CheckClientUpdateTask(ClientUpdateActivity.this, ClientUpdateActivity.this);
                    clientUpdateTask.execute();
                }
            }

            @Override
            public void continueWithoutInternet() {
                advanceToNextActivity();
            }
        });
    }

    @Override
    public int getCertificate() {
        return ApplicationController.getInstance().getCurrentCertificate();
    }

    @Override
    public void setClientVersionChecked(boolean clientVersionChecked) {
        this.clientVersionChecked = clientVersionChecked;
    }

    @Override
    public void setClientInfoModel(ClientInfoToReceiveModel clientInfoModel) {
        this.clientInfoModel = clientInfoModel;
    }

    @Override
    public void clientVersionCallback() {

        // With no model or no UI handler there is nothing to compare, so the flow continues at
        // once.
        if (clientInfoModel != null && uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                    String appVersion = getAppVersion();
                    String recommendedVersion = clientInfoModel.getRecommendedVersion();

                    // TextUtils.isEmpty treats null as empty, so the second test also covers the
                    // first; with both versions null or empty no dialog is shown.
                    if (((recommendedVersion == null && clientInfoModel.getRequiredVersion() == null)) || (TextUtils.isEmpty(recommendedVersion) && TextUtils.isEmpty(clientInfoModel.getRequiredVersion()))) {
                        nextAfterClientVersionCheck();
                    } else if (clientInfoModel.getRequiredVersion() != null && !TextUtils.isEmpty(clientInfoModel.getRequiredVersion())) {

                        // A non-empty required version takes precedence over any recommended one;
                        // for example, required "3.1" with recommended "3.0" shows only this
                        // dialog, whose negative button closes the task's activities through
                        // finishAffinity.
                        ConfirmationDialog dialog = ConfirmationDialog.newInstance(getString(R.string.update_required_title), getString(R.string.alert_message_client_update_feature_update_required, appVersion, clientInfoModel.getRequiredVersion(), getString(R.string.app_name), getString(R.string.update_now), getString(R.string.close_button_label)), android.R.drawable.ic_dialog_info, R.string.update_now,
                                R.string.close_button_label);

                        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which != DialogInterface.BUTTON_POSITIVE) {
                                    finishAffinity();
                                } else {
                                    // Update now
                                    String updateLink = clientInfoModel.getUpdateLink();
                                    if (!updateLink.startsWith("http://") && !updateLink.startsWith("https://")) {
                                        updateLink = "http://" + updateLink;
                                    }
                                    Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateLink));
                                    startActivity(updateIntent);
                                }

                            }
                        });
                        showDialog(dialog);
                    } else if (recommendedVersion != null && !TextUtils.isEmpty(recommendedVersion)) {

                        // Reached only with an empty required version and a non-empty recommended
                        // one; declining continues to the next screen, so this update is optional.
                        ConfirmationDialog dialog = ConfirmationDialog.newInstance(getString(R.string.alert_title_client_update_feature_update_recommended), getString(R.string.alert_message_client_update_feature_update_recommended, getString(R.string.app_name), appVersion, recommendedVersion, getString(R.string.update_now), getString(R.string.continue_button_label)),
                                android.R.drawable.ic_dialog_info, R.string.update_now, R.string.continue_button_label);

                        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which != DialogInterface.BUTTON_POSITIVE) {
                                    nextAfterClientVersionCheck();
                                } else {
                                    // Update now
                                    String updateLink = clientInfoModel.getUpdateLink();
                                    if (!updateLink.startsWith("http://") && !updateLink.startsWith("https://")) {
                                        updateLink = "http://" + updateLink;
                                    }
                                    Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateLink));
                                    startActivity(updateIntent);

                                }
                            }
                        });
                        showDialog(dialog);
                    }
                }
            });
        } else {
            nextAfterClientVersionCheck();
        }
    }

    @Override
    public String getAppVersion() {

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // For example, versionName "2.4" with versionCode 17 gives "2.4.17"; if the package
            // lookup fails the version is "", which then shows blank in the dialog texts.
            return pInfo.versionName + "." + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void showDialog(BmpConstants.DialogType dialogType, InfoDialog dialog) {
        // Any dialog already shown under the same type tag is removed in the same transaction, so
        // at most one dialog per type is on screen.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prevFragment = getSupportFragmentManager().findFragmentByTag(dialogType.toString());
        if (prevFragment != null) {
            ft.remove(prevFragment);
        }
        dialog.show(ft, dialogType.toString());
    }

    /**
     * Subclasses can override this to add steps between the version check and the login screen.
     */
    protected void nextAfterClientVersionCheck() {
        advanceToNextActivity();
    }

    @Override
    protected void advanceToNextActivity() {
        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
        // The no-animation flag together with overridePendingTransition(0, 0) after finish
        // suppresses both transition animations, so the splash screen gives way to login without a
        // visible switch.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();

        overridePendingTransition(0, 0);
    }
}
