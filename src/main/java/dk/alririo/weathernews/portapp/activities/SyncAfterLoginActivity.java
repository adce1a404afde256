package dk.alririo.weathernews.portapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.notifications.NotificationManagerUtils;
import dk.alririo.weathernews.portapp.preferences.NotificationPreferences;
import dk.alririo.weathernews.portapp.utils.Utils;

/**
 * Activity shown right after login. It syncs the catalog through the bound PartialSyncDatabaseService and then opens the
 * main menu. The sync carries no PartialSyncModel, so the server sends everything changed since the last sync: the whole
 * catalog on a fresh install, when there are no local tags a partial sync could ask for. Without a connection, or after a
 * failed sync, the user goes on with the data synced earlier.
 */
public class SyncAfterLoginActivity extends AbstractSyncActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen_layout);
		// The bar is shown at once, because the sync only starts after the database service
		// connects.
		findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

		// a device token waiting to be sent is registered now that a user is logged in; the calls block, so off the main thread
		final Context context = getApplicationContext();
		// The refresh runs only when one is pending and a token is stored.
		if (NotificationPreferences.getInstance().isTokenRefresh(context) && NotificationPreferences.getInstance().getDeviceToken(context) != null) {
			AsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					NotificationManagerUtils.performTokenRefresh(context);
				}
			});
		}
	}

	@Override
	protected void onDbServiceConnected() {
		// The sync waits for this callback because it goes through the bound service.
		syncCatalog();
	}

	private void syncCatalog() {
		startSync(true, getResources().getInteger(R.integer.publicCatalogFeatureId), null);
	}

	@Override
	void syncFinished() {
		// The base handling runs first, then this activity moves on.
		super.syncFinished();
		continueToMainMenu();
	}

	@Override
	void syncCanceled() {
		super.syncCanceled();
		continueToMainMenu();
	}

	@Override
	void syncError() {
		super.syncError();
		// A retry runs the same full sync again. Both ways of continuing lead to the main menu.
		Utils.checkSyncStatus(this, new Utils.CheckSyncDialog() {
			@Override
			public void tryAnotherSync() {
				syncCatalog();
			}

			@Override
			public void continueWithoutSyncData() {
				continueToMainMenu();
			}

			@Override
			public void continueWithPreviousSyncedData() {
				continueToMainMenu();
			}
		});
	}

	/**
	 * Method to advance the user to the main menu
	 */
	private void continueToMainMenu() {
		startActivity(new Intent(getBaseContext(), MainActivity.class));
		// Zero resources mean the main menu appears without an animation.
		overridePendingTransition(0, 0);
		// Finished so that back from the main menu does not return to this screen.
		finish();
	}
}
