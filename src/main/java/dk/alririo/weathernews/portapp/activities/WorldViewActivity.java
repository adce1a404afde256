package dk.alririo.weathernews.portapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.fragments.WorldViewFragment;
import dk.alririo.weathernews.portapp.models.PortModel;
import dk.alririo.weathernews.portapp.models.StormItemModel;
import dk.alririo.weathernews.portapp.utils.WebserviceUtils;

import java.util.Collections;

/**
 * Activity which displays the world map with the ports and the tropical storms. Started from the tropical storms list it is centred
 * on the storm passed as the extra "storm". From a port's callout it opens the port's forecast, or adds the port to the user's ports.
 *
 */
public class WorldViewActivity extends AbstractSyncActivity {

	/** Started from extra key */
	public static final String STARTED_FROM = "startedFrom";
	/** Storm to centre on extra key */
	public static final String STORM = "storm";
	/** Started from tropical storms */
	public static final int STARTED_FROM_TROPICAL_STORMS = 1;
	/**Property to track started from*/
	private int startedFrom = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_world_view);
		progressBar = findViewById(R.id.progressBar);
		// Without the extra this is 0, which counts as not started from the storms list.
		startedFrom = getIntent().getIntExtra(STARTED_FROM, 0);
		// Null when no storm was passed. The fragment receives it as given.
		StormItemModel storm = getIntent().getParcelableExtra(STORM);
		switchToFragment(WorldViewFragment.newInstance(startedFrom, storm), null, false, false);
	}

	/**
	 * Back leads to the tropical storms list when started from it, else to the main menu.
	 */
	@Override
	public void onBackPressed() {
		if(startedFrom == STARTED_FROM_TROPICAL_STORMS){
			// The storms list was left in the task, so it is brought forward instead of being
			// created again.
			goBackWithAnimation(TropicalStormsActivity.class);
		} else{
			customBackToActivity();
		}
	}

	@Override
	protected void customBackToActivity() {
		goBackWithAnimation(MainActivity.class);
	}

	/**
	 * The sync also fetches the user's ports, so the map marks them anew.
	 */
	@Override
	void syncFinished() {
		super.syncFinished();
		takeAction(11);
	}

	@Override
	public void acceptOperation(int operationCode) {
		switch (operationCode) {
		// sync the user's ports and the storms
		case 11: syncPortCallerData(true, true, null); break;
		default: super.acceptOperation(operationCode); break;
		}
	}

	@Override
	public void acceptOperation(int operationCode, String... inputData) {
		switch(operationCode){
			// port callout: show its forecast
			case GO_TO_FORECAST: {
				Intent intent = new Intent(this, ForecastActivity.class);
				intent.putExtra(ForecastActivity.STARTED_FROM, ForecastActivity.STARTED_FROM_WORLD_VIEW);
				intent.putExtra(ForecastActivity.PORT_CODE, inputData[0]);
				startActivity(intent);
				// The map is not finished, so back from the forecast returns to it.
				break;
			}
			default: super.acceptOperation(operationCode, inputData); break;
		}
	}

	/**
	 * Adds the port of the callout to the user's ports on the server off the main thread, then refreshes the map's ports and syncs
	 * the new port's data.
	 */
	@Override
	public void acceptOperation(int operationCode, Parcelable result) {
		// Operations other than adding a port go on to super.
		if(operationCode != GO_TO_ADD_PORTS){
			super.acceptOperation(operationCode, result);
			return;
		}
		// result must be a PortModel, or the cast throws. The code is read on the main thread.
		final String portCode = ((PortModel) result).getPortCode();
		// 31 shows the progress bar while the server call runs.
		acceptOperation(31);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends only this one port.
				WebserviceUtils.addPreferredPortsToServer(getApplicationContext(), Collections.singletonList(portCode));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Back on the UI thread once the server call has returned.
						takeAction(11);
						acceptOperation(11);
					}
				});
			}
		}).start();
	}
}
