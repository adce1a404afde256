package dk.alririo.weathernews.portapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.fragments.TropicalStormsFragment;

/**
 * Activity which displays the list of tropical storms. A storm tapped opens the world view centred on it, with the storms shown.
 *
 */
public class TropicalStormsActivity extends AbstractSyncActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tropical_storms);
		// Set so that operations 31 and 32 show and hide this bar.
		progressBar = findViewById(R.id.progressBar);
		switchToFragment(new TropicalStormsFragment(), null, false, false);
	}

	@Override
	public void onBackPressed() {
		// Back always leads to the main menu.
		customBackToActivity();
	}

	@Override
	protected void customBackToActivity() {
		goBackWithAnimation(MainActivity.class);
	}

	@Override
	public void acceptOperation(int operationCode) {
		switch (operationCode) {
		// sync the storm list
		case 11: syncPortCallerData(false, true, null); break;
		default: super.acceptOperation(operationCode); break;
		}
	}

	@Override
	public void acceptOperation(int operationCode, Parcelable result) {
		switch (operationCode) {
		// storm selected: show it on the world view
		case GO_TO_WORLDVIEW: {
			Intent intent = new Intent(this, WorldViewActivity.class);
			intent.putExtra(WorldViewActivity.STARTED_FROM, WorldViewActivity.STARTED_FROM_TROPICAL_STORMS);
			intent.putExtra(WorldViewActivity.STORM, result);
			startActivity(intent);
			// This activity is not finished, so the world view's back finds it in the task and
			// brings it forward.
			break;
		}
		default: super.acceptOperation(operationCode, result); break;
		}
	}
}
