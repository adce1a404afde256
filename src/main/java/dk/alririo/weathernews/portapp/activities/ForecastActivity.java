package dk.alririo.weathernews.portapp.activities;

import android.content.Intent;
import android.os.Bundle;

import dk.alririo.bmp.bicore.log.LogsHandler;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.fragments.ForecastFragment;
import dk.alririo.weathernews.portapp.fragments.GraphFragment;

/**
 * Activity which displays ports weather forecast. This activity is invoked from various resources in the App. It integrates listing
 * port forecast and graph rendering.
 *
 */
public class ForecastActivity extends AbstractSyncActivity {

	/** Port code extra key */
	public static final String PORT_CODE = "portCode";
	/** Started from extra key */
	public static final String STARTED_FROM = "startedFrom";
	/** Started from main menu */
	public static final int STARTED_FROM_MAIN_MENU = 0;
	/** Started from port list */
	public static final int STARTED_FROM_PORT_LIST = 1;
	/** Started from world view */
	public static final int STARTED_FROM_WORLD_VIEW = 2;
	/** Started from notification */
	public static final int STARTED_FROM_NOTIFICATION = 3;
	/**Type which handles UTC and Local Date type*/
	public enum DateType {UTC, LOCAL};
	/**Property to track started from*/
	private int startedFrom = STARTED_FROM_MAIN_MENU;//whether from maps or from list of ports
	/**Selected port code*/
	protected String selectedPortCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forecast);
		progressBar = findViewById(R.id.progressBar);
		Bundle extras = getIntent().getExtras();
		selectedPortCode = null;
		if(extras != null){
			// getInt yields 0 when the key is absent, which equals STARTED_FROM_MAIN_MENU, so a
			// missing key behaves like a main menu start.
			startedFrom = extras.getInt(STARTED_FROM);
			selectedPortCode = extras.getString(PORT_CODE);//port code
		}
		// Port list and world view open the fragment with 2 and a notification opens it with 0.
		// Without a port code, every source falls back to newInstance(0, null).
		if(startedFrom == STARTED_FROM_PORT_LIST && selectedPortCode != null){
			switchToFragment(ForecastFragment.newInstance(2, selectedPortCode), null, false, false);
		} else if(startedFrom == STARTED_FROM_WORLD_VIEW && selectedPortCode != null){
			switchToFragment(ForecastFragment.newInstance(2, selectedPortCode), null, false, false);
		} else if(startedFrom == STARTED_FROM_NOTIFICATION && selectedPortCode != null){
			switchToFragment(ForecastFragment.newInstance(0, selectedPortCode), null, false, false);
		} else{
			switchToFragment(ForecastFragment.newInstance(0, null), null, false, false);
		}
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	/**
	 * Method which is invoked on the physical back button of the device. It navigates the user to the screen this activity was started from.  
	 */
	private void goBack(){
		// Back returns to the screen the activity was started from. Main menu and notification
		// starts both go to MainActivity through customBackToActivity.
		if(startedFrom == STARTED_FROM_PORT_LIST){
			goBackWithAnimation(PortsActivity.class);
		} else if(startedFrom == STARTED_FROM_WORLD_VIEW){
			goBackWithAnimation(WorldViewActivity.class);
		} else{
			customBackToActivity();
		}
	}

	/**
	 * Method which is invoked to navigate user to the prior screen.
	 */
	@Override
	protected void customBackToActivity() {
		goBackWithAnimation(MainActivity.class);
	}

	@Override
	public void acceptOperation(int operationCode) {
		// Cases are matched by value, not by position, so GO_TO_ADD_PORTS is still reached after
		// default. Keep the break on default so unknown codes do not fall into it.
		switch (operationCode) {
		// show graph
		case GO_TO_GRAPH_VIEW: switchToFragment(GraphFragment.newInstance(0, selectedPortCode), null, false, false); break;
		// sync data
		case 11: 
				LogsHandler.logDevMessage("portapp", "syncPreferredPortsAndSelectedPort - ForecastActivity SYNC_DATA");
				// selectedPortCode can still be null here when the activity was opened without a
				// port code.
				syncPortCallerData(true, true, selectedPortCode); 
				break;
		// refresh list
		case GO_TO_FORECAST: switchToFragment(ForecastFragment.newInstance(0, selectedPortCode), null, false, false); break;
		default: super.acceptOperation(operationCode); break;
		// go to add port caller
		case GO_TO_ADD_PORTS: {
			Intent intent = new Intent(this, PortsActivity.class);
			intent.putExtra(PortsActivity.SCREEN, PortsActivity.ADD_PORTS_SCREEN);
			startActivity(intent);
			// Finishing here keeps this forecast off the back stack once PortsActivity is shown.
			finish();
			break;
		}

		}
	}
	
	@Override
	public void acceptOperation(int operationCode, String... inputData) {
		// SEND_PORT_CODE keeps only the first input, and later graph, refresh and sync operations
		// use it. An empty array leaves the current code unchanged.
		switch(operationCode){
			// forecast fragment item selected
			case SEND_PORT_CODE: if(inputData.length > 0){selectedPortCode = inputData[0];} break;
			default: super.acceptOperation(operationCode, inputData); break;
		}
	}
		
}
