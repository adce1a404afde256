package dk.alririo.bmp.bicore.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import dk.alririo.bmp.bicore.R;

/**
 * Used for showing alert dialogs with yes or no answer
 *
 */

public class ConfirmationDialog extends DialogFragment {
	/**
	 * Argument keys live in the fragment's Bundle, so the values survive when the system recreates
	 * the fragment.
	 */
	private static final String TITLE_KEY = "title";
	private static final String MESSAGE_KEY = "message";
	private static final String ICON_KEY = "icon";
	private static final String POSITIVE_BTN_KEY = "positiveBtn";
	private static final String NEGATIVE_BTN_KEY = "negativeBtn";
	private DialogInterface.OnClickListener dialogInterfaceClickListener;

	/**
	 * A public no-argument constructor is required so the framework can re-instantiate the
	 * fragment; configuration goes through newInstance.
	 */
	public ConfirmationDialog() {
	}

	/**
	 * Creates a dialog with the given title, message and buttons
	 *
	 * @param title               The dialog title
	 * @param message             The dialog text
	 * @param icon                Icon used in dialog
	 * @param positiveButtonLabel String resource for the button for positive response
	 * @param negativeButtonLabel String resource for button for negative response
	 * @return A ConfirmationDialog object
	 */
	public static ConfirmationDialog newInstance( String title, String message, int icon,
	                                              int positiveButtonLabel, int negativeButtonLabel ) {
		ConfirmationDialog dialog = new ConfirmationDialog();
		Bundle arguments = new Bundle();
		arguments.putString( TITLE_KEY, title );
		arguments.putString( MESSAGE_KEY, message );
		arguments.putInt( ICON_KEY, icon );
		arguments.putInt( POSITIVE_BTN_KEY, positiveButtonLabel );
		arguments.putInt( NEGATIVE_BTN_KEY, negativeButtonLabel );
		dialog.setArguments( arguments );
		return dialog;
	}

	/**
	 * Creates a dialog with the given title, message and icon with standard yes/no buttons
	 *
	 * @param title   The dialog title
	 * @param message The dialog text
	 * @param icon    Icon used in dialog
	 * @return A ConfirmationDialog object
	 */
	public static ConfirmationDialog newInstance( String title, String message, int icon ) {
		ConfirmationDialog dialog = new ConfirmationDialog();
		Bundle arguments = new Bundle();
		arguments.putString( TITLE_KEY, title );
		arguments.putString( MESSAGE_KEY, message );
		arguments.putInt( ICON_KEY, icon );
		arguments.putInt( POSITIVE_BTN_KEY, R.string.yes );
		arguments.putInt( NEGATIVE_BTN_KEY, R.string.no );
		dialog.setArguments( arguments );
		return dialog;
	}

	/**
	 * Creates a dialog with the given title and message with standard yes/no buttons
	 *
	 * @param title   The dialog title
	 * @param message The dialog text
	 * @return A ConfirmationDialog object
	 */
	public static ConfirmationDialog newInstance( String title, String message ) {
		ConfirmationDialog dialog = new ConfirmationDialog();
		Bundle arguments = new Bundle();
		arguments.putString( TITLE_KEY, title );
		arguments.putString( MESSAGE_KEY, message );
		arguments.putInt( POSITIVE_BTN_KEY, R.string.yes );
		arguments.putInt( NEGATIVE_BTN_KEY, R.string.no );
		dialog.setArguments( arguments );
		return dialog;
	}

	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState ) {
		// Title defaults to an empty string when none was stored.
		AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() ).setIcon( getArguments().getInt( ICON_KEY,
				android.R.drawable.ic_dialog_info ) ).setTitle( getArguments().getString
				( TITLE_KEY, "" ) );
		// The message is set only when its key is present, so a null message passed to newInstance
		// still counts as present.
		if( getArguments().containsKey( MESSAGE_KEY ) ) {
			builder.setMessage( getArguments().getString( MESSAGE_KEY, "" ) );
		}

		builder.setPositiveButton( getArguments().getInt( POSITIVE_BTN_KEY ), new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				if( dialogInterfaceClickListener != null ) {
					// Listeners receive the dialog and a BUTTON_ constant, not the button's
					// resource id.
					dialogInterfaceClickListener.onClick( getDialog(), DialogInterface.BUTTON_POSITIVE );
				}

				// Dismisses after the listener runs, so the listener still sees a showing dialog.
				getDialog().dismiss();
			}
		} ).setNegativeButton( getArguments().getInt( NEGATIVE_BTN_KEY ), new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				if( dialogInterfaceClickListener != null ) {
					dialogInterfaceClickListener.onClick( getDialog(), DialogInterface.BUTTON_NEGATIVE );
				}

				getDialog().dismiss();
			}
		} );
		return builder.create();
	}

	/**
	 * Empty on purpose, without calling super: no state is saved across recreation, and the click
	 * listener is never restored anyway.
	 */
	@Override
	public void onSaveInstanceState( Bundle outState ) {
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );
		// Touching outside does not close it, so the user has to answer with a button.
		getDialog().setCanceledOnTouchOutside( false );
	}

	/**
	 * The listener is an instance field and is lost when the fragment is recreated; set it again
	 * after any restore.
	 */
	public void setOnClickListener( DialogInterface.OnClickListener dialogInterfaceOKClickListener ) {
		this.dialogInterfaceClickListener = dialogInterfaceOKClickListener;
	}
}
