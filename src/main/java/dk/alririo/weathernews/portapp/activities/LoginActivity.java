/*
 * Logs the user in, either against the server through PortAppUserService or, with no internet
 * connection, against the credentials last stored as validated. onCreate reads the auto-login
 * switch and any notification payload from the extras. onPostCreate binds the views, restores the
 * user and posts refreshFields and then init to unpausedHandler. init wires the buttons and, when
 * automatic login is on and the stored validated user has login "ok", hides the form and retries
 * those credentials. Service results reach processUntreatedMessage, and a successful login passes
 * through loggedIn, which may show terms of use before advanceToNextActivity.
 */
package dk.alririo.weathernews.portapp.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import dk.alririo.bmp.biauthentication.models.UserModel;
import dk.alririo.bmp.bicore.BmpConstants;
import dk.alririo.bmp.bicore.handlers.UIHandler;
import dk.alririo.bmp.bicore.utils.Utils;
import dk.alririo.customauth.models.ValidatedUserModel;
import dk.alririo.customauth.preferences.BIAuthenticationUserPreferences;
import dk.alririo.weathernews.portapp.ApplicationController;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.notifications.activities.NotificationWithSyncHandlerActivity;
import dk.alririo.weathernews.portapp.preferences.UserPreferences;
import dk.alririo.weathernews.portapp.services.PortAppUserService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity which lets the user log in to the App. It also handles automatic login. If the user has already logged in,
 * the user is able to continue using the App even when there is no internet connection.
 *
 */
public class LoginActivity extends AbstractActivity {

	/** Key to automatically login */
	public static final String AUTOMATICALLY_LOGIN_KEY = "AUTOMATICALLY_LOGIN_KEY";
	/** Automatically login switch */
	private boolean automaticallyLogin = true;
	/** Login user service instance */
	private PortAppUserService userServices;

	/** User name edit text field */
	private EditText usernameField;
	/** Password edit text field */
	private EditText passwordField;
	/** Email edit text field */
	private EditText emailField;
	/** Button for login */
	private Button loginButton;
	/** Button to support user to retrieve forgot password */
	private View forgotPasswordButton;
	/** User model holds user credentials and other related property */
	private UserModel user;
	/** Credentials of the login under way; stored as the validated user once the server accepts them */
	private ValidatedUserModel enteredUserModel;
	/** Container for all login activity views */
	private View loginContainer;
	/** Extra key - used to save user  */
	private final String SAVED_USER_KEY = "saved_user";
	/** Text view displaying application info */
	private TextView appInfoField;

	/**
	 * Handler on which field setup and login attempts are posted; it is separate from the
	 * inherited uiHandler that is handed to the user service.
	 */
	private final Handler unpausedHandler = new UIHandler();
	/**
	 * Payload of a tapped notification, forwarded to NotificationWithSyncHandlerActivity after
	 * login; null means a normal start.
	 */
	private Serializable notificationData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_layout);
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// Defaults to true when the extra is absent, so only an explicit false turns automatic
			// login off.
			automaticallyLogin = extras.getBoolean(AUTOMATICALLY_LOGIN_KEY, true);
			if(extras.containsKey("NOTIFICATION_DATA_KEY")){
				notificationData = extras.getSerializable("NOTIFICATION_DATA_KEY");
			}
		}


	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		loginContainer = findViewById(R.id.loginContainer);
		usernameField = (EditText) findViewById(R.id.text1);
		passwordField = (EditText) findViewById(R.id.text2);
		emailField = (EditText) findViewById(R.id.text3);
		loginButton = (Button) findViewById(R.id.button1);
		forgotPasswordButton = findViewById(R.id.button2);

		appInfoField = (TextView) findViewById(R.id.appInfoField);
		// The app info text is visible only in debug mode; refreshFields still fills it because
		// the view reference is kept either way.
		if(!BmpConstants.DEBUG_MODE){
			appInfoField.setVisibility(View.GONE);
		}

		// Restores the user saved in onSaveInstanceState, so a recreated activity refills the
		// fields with the last entered credentials instead of starting empty.
		if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_USER_KEY)) {
			user = savedInstanceState.getParcelable(SAVED_USER_KEY);
		} else {
			user = new UserModel();
		}
		// Posting runs these after onPostCreate returns, and because the handler keeps posting
		// order, refreshFields always runs before init.
		unpausedHandler.post(new Runnable() {
			@Override
			public void run() {
				refreshFields();
			}
		});

		unpausedHandler.post(new Runnable() {
			@Override
			public void run() {
				init();
			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (user != null)
			outState.putParcelable(SAVED_USER_KEY, user);
	}

	/**
	 * Marks the session as active and continues to terms of use or the next activity
	 */
	private void loggedIn() {

		// Both the online and the offline login paths end here, so the session flag is set
		// whichever way the user got in.
		UserPreferences.getInstance().setHasActiveSession(this, true);

		if(UserPreferences.getInstance().showTermsOfUse(getApplicationContext())){
			Intent intent = new Intent(getBaseContext(), TermsOfUseActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// Request code 0 is answered in onActivityResult: cancelling the terms finishes this
			// activity, accepting them advances.
			startActivityForResult(intent, 0);
		} else {
			advanceToNextActivity();
		}
	}

	/**
	 * Method to advance the user to next activity
	 */
	@Override
	protected void advanceToNextActivity() {

		Intent nextActivityIntent;
		if(notificationData == null){
			nextActivityIntent = new Intent(getBaseContext(),SyncAfterLoginActivity.class);
		} else {
			nextActivityIntent = new Intent(getBaseContext(),NotificationWithSyncHandlerActivity.class);
			nextActivityIntent.putExtra("DATA_KEY", notificationData);
		}
		// NEW_TASK with CLEAR_TASK starts the next screen in a fresh task, so back does not return
		// to the login screen.
		nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
		overridePendingTransition(0, 0);
		startActivity(nextActivityIntent);
	}

	@Override
	protected void enableUI(){
		super.enableUI();
		// Closes the wait dialog opened by tryLastLogin or onLoginPressed once a login attempt is
		// refused.
		removeDialog(BmpConstants.DialogType.WAIT);
		if(loginButton != null){
			loginButton.setEnabled(true);
		}
		// a refused automatic login leaves the fields to the user
		if(loginContainer != null){
			loginContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pre populate the last successful logged in user credentials before devolving to login
	 */
	private void refreshFields() {

		if (user != null) {
			if (user.getUsername() != null && !TextUtils.isEmpty(user.getUsername()))
				usernameField.setText(user.getUsername());
			if (user.getPassword() != null && !TextUtils.isEmpty(user.getPassword()))
				passwordField.setText(user.getPassword());
		}
		if (appInfoField != null) {

			String currentVersion = ApplicationController.getInstance().getAppVersionName();
			String displayedText = getString(R.string.displayed_running_instance);
			String appVersionText = getString(R.string.app_version_text, currentVersion);
			// For example, the version text followed by the running-instance note in parentheses
			// on a second line.
			String infoText = appVersionText+"\n("+displayedText+")";

			appInfoField.setText(infoText);

		}


	}

	/**
	 * Initialize the login UI attributes
	 */
	private void init() {
		// The service reports through uiHandler, and its results are handled as messages in
		// processUntreatedMessage.
		userServices = new PortAppUserService(getBaseContext(), uiHandler);
		if (loginButton != null) {
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The click only posts the login, so the attempt runs on unpausedHandler like
					// the rest of the setup.
					unpausedHandler.post(new Runnable() {
						@Override
						public void run() {
							onLoginPressed();
						}
					});
				}
			});
		}

		if (emailField != null) {
			emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
					// The Done key on the email field, the last field, acts like the login button;
					// returning true consumes the action.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						unpausedHandler.post(new Runnable() {
							@Override
							public void run() {
								onLoginPressed();
							}
						});
						return true;
					}
					return false;
				}
			});
		}

		forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendEmail(getString(R.string.support_email), "", "", null, "message/rfc822");
			}
		});
		ValidatedUserModel userModel = BIAuthenticationUserPreferences.getInstance().getValidatedUserModel(this);

		// The stored login is "ok" only after processUntreatedMessage marked a server-accepted
		// login, so a first run or a refused login shows the form.
		if (automaticallyLogin && userModel != null && userModel.getLogin().equals("ok")) {
			// INVISIBLE hides the form but keeps its layout during the automatic attempt; enableUI
			// makes it visible again if the attempt is refused.
			loginContainer.setVisibility(View.INVISIBLE);
			tryLastLogin(userModel);
		} else {
			loginContainer.setVisibility(View.VISIBLE);
		}
	}

	private void tryLastLogin(ValidatedUserModel userModel){
		String userName = userModel.getUserName();
		String password = userModel.getPassword();
		String email = userModel.getEmail();
		// With a connection the stored credentials are validated again on the server; without one
		// the stored login is accepted as is, so the App stays usable offline.
		if (Utils.getInstance().getInternetConnection(getApplicationContext())) {
			showDialog("WAIT", R.string.btn_text_login, R.string.automatically_login);
			validateUserAndLogin(userName, password, email);
		} else {
			loggedIn();
		}
	}

	/**
	 * Method which is triggered on tap of login button
	 */
	private void onLoginPressed() {
		// Stops on an invalid form; validateForm has already shown the matching error dialog.
		if (user == null || !validateForm()) {
			return;
		}
		String userName = usernameField.getText().toString();
		String password = passwordField.getText().toString();
		String email = emailField.getText().toString();

		if (Utils.getInstance().getInternetConnection(getApplicationContext())) {
			showDialog("WAIT", R.string.btn_text_login, R.string.please_wait);
			// Disabled to block repeated taps while the request runs; enableUI turns it back on.
			loginButton.setEnabled(false); 
			validateUserAndLogin(userName, password, email);
		} else {
			ValidatedUserModel validatedUserModel = BIAuthenticationUserPreferences.getInstance().getValidatedUserModel(this);

			if ( validatedUserModel != null) {

				// The user name match ignores case but the password must match exactly, e.g.
				// "Captain" matches a stored "captain" only if the password is identical.
				boolean isUserNameMatching = validatedUserModel.getUserName().equalsIgnoreCase(userName);
				boolean isPasswordMatching =  validatedUserModel.getPassword().equals(password);
				boolean isLoggedIn =  validatedUserModel.getLogin().equals("ok");

				if(isUserNameMatching && isPasswordMatching && isLoggedIn){
					loggedIn();
				} else{
					// Offline credentials that do not match the stored validated user get the same
					// no-connection error as having no stored user at all.
					uiHandler.sendMessage(Message.obtain(null, UIHandler.SHOW_ERROR_DIALOG,
							R.string.general_error,
							R.string.first_time_load_view_error_message_no_internet_connection));
				}

			}else{
				uiHandler.sendMessage(Message.obtain(null, UIHandler.SHOW_ERROR_DIALOG,
						R.string.general_error,
						R.string.first_time_load_view_error_message_no_internet_connection));

			}

		}
	}

	/**
	 * Keeps the entered user credentials and logs in with them; the stored user changes only when the login succeeds.
	 */
	private void validateUserAndLogin(String userName, String password, String email) {
		ValidatedUserModel userModel = new ValidatedUserModel();
		userModel.setUserName(userName);
		userModel.setPassword(password);
		userModel.setEmail(email);
		// Kept so that processUntreatedMessage can store or reuse exactly these credentials when
		// the service replies.
		enteredUserModel = userModel;
		loginUser(userModel);

	}

	/**
	 * Method which to login with validated user details
	 */
	private void loginUser(ValidatedUserModel validUser) {
		user.setUsername(validUser.getUserName());
		user.setPassword(validUser.getPassword());
		user.setEmail(validUser.getEmail());
		// The entered credentials are saved as the user before the server answers; the validated
		// user is replaced only in message 19.
		BIAuthenticationUserPreferences.getInstance().setUser(this, user);
		userServices.loginUser(user);
	}

	/**
	 * Validate the user entered credentials fields. It shows the field which has invalid values if user provided values are not not valid
	 */
	private boolean validateForm() {
		// Checks username, password, then email and stops at the first empty one, so one error
		// dialog is shown at a time.
		if (TextUtils.isEmpty(usernameField.getText())) {
			showDialog("INFO_ERROR", R.string.general_error, R.string.login_view_text_field_placeholder_enter_username);
			return false;
		} else if (TextUtils.isEmpty(passwordField.getText())) {
			showDialog("INFO_ERROR", R.string.general_error, R.string.password_required_message);
			return false;
		} else if (TextUtils.isEmpty(emailField.getText())) {
			showDialog("INFO_ERROR", R.string.general_error, R.string.email_required_message);
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		// Result of the terms of use screen; any other request code goes to the base class.
		case 0: {
			if(resultCode == RESULT_CANCELED){
				finish();
			} else if(resultCode == RESULT_OK){
				advanceToNextActivity();				
			}
			break;
		}
		default: super.onActivityResult(requestCode, resultCode, data);break;
		}
	}

	/**
	 * Method to choose the email apps to send email. 
	 */
	private void sendEmail(String email, String subject, String body, Uri imageUri, String type) {

		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		// The chooser is started with request code 1, which falls to the default branch of
		// onActivityResult.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		i.putExtra(android.content.Intent.EXTRA_TEXT, body);
		i.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
		i.setType(type);
		startActivityForResult(Intent.createChooser(i,"Choose an email application..."),1);

	}


	@SuppressWarnings("unused")
	private void sendEmail() {
		List<Intent> intents = createEmailIntent();

		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_TITLE, getString(R.string.share_popup_chooser_title));
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));

		startActivity(chooser);

	}

	private List<Intent> createEmailIntent() {

		List<Intent> targetShareIntents = new ArrayList<Intent>();


		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
		List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);

		for (ResolveInfo info : resolveInfo) {
			Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
			targetedShareIntent.setPackage(info.activityInfo.packageName);
			targetedShareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Forget Password");
			targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

			targetShareIntents.add(targetedShareIntent);
		}

		return targetShareIntents;
	}

	@Override
	protected void processUntreatedMessage(Message msg) {
		switch (msg.what) {

		// update user: store the entered user as logged in, then falls through to the default handling
		case 19:
			// Marks the entered credentials as logged in so the next start can log in
			// automatically, or offline.
			enteredUserModel.setLogin("ok");
			BIAuthenticationUserPreferences.getInstance().setValidatedUser(this, enteredUserModel);
			loggedIn();
		default:
			super.processUntreatedMessage(msg);
			break;
		// validate user success
		case 20: {
			// The stored user is brought in line with the entered credentials before the login
			// request is sent with them.
			user.setUsername(enteredUserModel.getUserName());
			user.setPassword(enteredUserModel.getPassword());
			user.setEmail(enteredUserModel.getEmail());
			loginUser(enteredUserModel);
			break;
		}
		// validate email error
		case 21:
			// Brings the form back and re-enables the button before showing the invalid email
			// message.
			enableUI();
			acceptOperation(27, R.string.general_error, R.string.email_not_valid);
			break;
		}
	}

}
