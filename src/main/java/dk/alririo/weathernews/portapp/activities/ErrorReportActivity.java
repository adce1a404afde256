package dk.alririo.weathernews.portapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import dk.alririo.weathernews.portapp.R;

/**
 * Activity to handle error reporting.
 *
 */
public class ErrorReportActivity extends AbstractActivity {
    
	/** Button which lets the user send the feedback */
	private Button sendFeedback;
	/** Edit text field to enter the feed back message */
	private EditText feedbackEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_report);
		initialize();
	}
	
	/**
	 * Initialize the UI attributes
	 */
	private void initialize(){
		sendFeedback = (Button) findViewById(R.id.sendFeedback);
		feedbackEditText = (EditText) findViewById(R.id.feedbackEditText);
		sendFeedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// An empty field is still returned as RESULT_OK with an empty string, because no
				// length check happens before sending.
				sendReport(feedbackEditText.getText().toString());
				
			}
		});
		
		ImageView leftButton = (ImageView) findViewById(R.id.leftButton);
		leftButton.setImageResource(R.drawable.icon_goto_menu);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancelling returns no intent, so the caller gets no "feedback" extra and must
				// not read one on RESULT_CANCELED.
				setResult(RESULT_CANCELED);
				finish();
			}
		});		
	}
	
	/**
	 * Method to return the feed back entered by the User to the calling activity
	 * @param message - feed back entered by the user
	 */
	private void sendReport(String message){
		Intent resultIntent = new Intent();
		// The caller reads the message under the key "feedback", so renaming the key here breaks
		// that lookup.
		resultIntent.putExtra("feedback", message);
		setResult(RESULT_OK, resultIntent);
		finish();
	}
}
