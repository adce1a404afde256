package dk.alririo.weathernews.portapp.activities;

import android.content.Intent;
import android.os.Bundle;

import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.fragments.AddPortsListFragment;
import dk.alririo.weathernews.portapp.fragments.PortsListFragment;
import dk.alririo.weathernews.portapp.models.PortModel;
import dk.alririo.weathernews.portapp.utils.WebserviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity which displays the user's ports list, or the add ports screen when started with the extra "screen" = "addPortsScreen".
 * Ports added or removed on the add ports screen are saved to the server before going back to the list.
 *
 */
public class PortsActivity extends AbstractActivity {

	/** Screen extra key */
	public static final String SCREEN = "screen";
	/** Add ports screen */
	public static final String ADD_PORTS_SCREEN = "addPortsScreen";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ports);
		// Set so that operations 31 and 32 show and hide this bar.
		progressBar = findViewById(R.id.progressBar);
		Bundle extras = getIntent().getExtras();
		// The extras are null when the activity is started without any. Calling equals on the
		// constant also covers a missing "screen" key.
		if(extras != null && ADD_PORTS_SCREEN.equals(extras.getString(SCREEN))){
			switchToFragment(AddPortsListFragment.newInstance(), null, false, false);
		} else{
			switchToFragment(new PortsListFragment(), null, false, false);
		}
	}

	/**
	 * Back from the add ports screen leads to the ports list, back from the list to the main menu.
	 */
	@Override
	public void onBackPressed() {
		// Back from the add ports screen stays in this activity and shows the list again.
		if(getCurrentFragment() instanceof AddPortsListFragment){
			switchToFragment(new PortsListFragment(), null, false, false);
		} else{
			customBackToActivity();
		}
	}

	@Override
	protected void customBackToActivity() {
		goBackWithAnimation(MainActivity.class);
	}

	@Override
	public void acceptOperation(int operationCode) {
		switch (operationCode) {
		// go to add ports
		case GO_TO_ADD_PORTS: switchToFragment(AddPortsListFragment.newInstance(), null, false, false); break;
		default: super.acceptOperation(operationCode); break;
		}
	}

	@Override
	public void acceptOperation(int operationCode, String... inputData) {
		switch(operationCode){
			// port selected: show its forecast
			case GO_TO_FORECAST: {
				Intent intent = new Intent(this, ForecastActivity.class);
				intent.putExtra(ForecastActivity.STARTED_FROM, ForecastActivity.STARTED_FROM_PORT_LIST);
				// inputData must hold at least the port code; an empty array throws.
				intent.putExtra(ForecastActivity.PORT_CODE, inputData[0]);
				startActivity(intent);
				// The list activity is finished, so back from the forecast does not lead here.
				finish();
				break;
			}
			default: super.acceptOperation(operationCode, inputData); break;
		}
	}

	/**
	 * Saves the added and removed ports to the server off the main thread, then shows the ports list.
	 */
	@Override
	public void acceptOperation(int operationCode, List<PortModel> added, List<PortModel> removed) {
		// Other operations are ignored and are not passed to super.
		if(operationCode != SAVE_ADDED_PORTS){
			return;
		}
		// The codes are copied on the main thread, so the worker never reads the lists it was
		// given.
		final List<String> addedCodes = getPortCodes(added);
		final List<String> removedCodes = getPortCodes(removed);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Empty lists skip their server call. Additions are always sent before removals.
				if(!addedCodes.isEmpty()){
					WebserviceUtils.addPreferredPortsToServer(getApplicationContext(), addedCodes);
				}
				if(!removedCodes.isEmpty()){
					WebserviceUtils.removePreferredPortsToServer(getApplicationContext(), removedCodes);
				}
				// The progress bar and the fragment switch touch views, so they must run on the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 32 hides the activity progress.
						acceptOperation(32);
						switchToFragment(new PortsListFragment(), null, false, false);
					}
				});
			}
		}).start();
	}

	/**
	 * An empty list gives an empty list. Codes keep the order of the models.
	 */
	private static List<String> getPortCodes(List<PortModel> portModels) {
		List<String> portCodes = new ArrayList<String>();
		for(PortModel portModel : portModels){
			portCodes.add(portModel.getPortCode());
		}
		return portCodes;
	}
}
