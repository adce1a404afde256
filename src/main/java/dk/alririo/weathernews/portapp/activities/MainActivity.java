package dk.alririo.weathernews.portapp.activities;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import dk.alririo.bmp.bicore.BIActionTaker;
import dk.alririo.weathernews.portapp.Constants;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.fragments.MainMenuFragment;

/**
 * Activities which handles displaying of main menu fragment. On tap of options from main menu, it invokes the appropriate activity of the
 * option i.e. it displays list of all ports, displays all ports weather forecast information on tap of ports forecast, it displays all 
 * tropical storms. This activity invokes the appropriate activity based on what option user selected.
 *
 */
public class MainActivity extends AbstractActivity {

	private BIActionTaker mainMenuFragment;
	/**
	 * Static, so it survives recreation of this activity within the process. Its initial value of
	 * 0 means the first press always shows the toast.
	 */
	private static long back_pressed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Fragment currentFragment = getCurrentFragment(); 
		// The menu fragment is added only when none is present, so a fragment restored after
		// recreation is kept.
		if(currentFragment == null){
			switchToFragment(Fragment.instantiate(getBaseContext(), MainMenuFragment.class.getName()), null, false, false);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pending messages are dropped on stop, so none are handled while the activity is hidden
		// or after it is destroyed.
		uiHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		uiHandler.pause();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes later getIntent calls return the newest one rather than the
		// launch intent.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHandler.resume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void registerActionTaker(BIActionTaker actionTaker) {
		super.registerActionTaker(actionTaker);
		if(actionTaker instanceof MainMenuFragment){
			mainMenuFragment = actionTaker;
		}
	}
	
	@Override
	public void unregisterActionTaker(BIActionTaker actionTaker) {
		super.unregisterActionTaker(actionTaker);
		if(mainMenuFragment == actionTaker){
			mainMenuFragment = null;
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void acceptOperation(int operationCode) {
		// The superclass sees every code first. Only the four navigation codes below are handled
		// here in addition.
		super.acceptOperation(operationCode);
		switch(operationCode){
		// ports list
		case GO_TO_MYPORTS : { goToActivity(PortsActivity.class); break;}
		// port forecast
		case GO_TO_FORECAST : { goToActivity(ForecastActivity.class); break;}
		// tropical storms
		case GO_TO_TROPICAL_STORMS : { goToActivity(TropicalStormsActivity.class); break;}
		// world markers view
		case GO_TO_WORLDVIEW : { goToActivity(WorldViewActivity.class); break;}
		}
	}
	
	@SuppressLint("NewApi")
	private void goToActivity(@SuppressWarnings("rawtypes") Class clazz){
		Intent startActivityIntent = new Intent(this, clazz);
		// ActivityOptions needs Jelly Bean or later. Older versions override the transition right
		// after startActivity instead.
		if(Constants.SUPPORTS_JELLYBEAN){
			startActivity(startActivityIntent, ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_right, R.anim.slide_out_left).toBundle());
		} else {
			startActivity(startActivityIntent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		// The menu finishes itself, so back from the target activity does not return to it through
		// the back stack.
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// A second press within 2000 ms exits; for example, presses at 10000 and 11500 ms close
		// every activity in the task via finishAffinity. Otherwise the toast is shown and the
		// window restarts.
		if (back_pressed + 2000 > System.currentTimeMillis()) {
			finishAffinity();
		} else {
			Toast.makeText(getBaseContext(), R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
			back_pressed = System.currentTimeMillis();
		}
	}


}
