package dk.alririo.bmp.bicore.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import dk.alririo.bmp.bicore.R;

/**
 * Contains the actions Used if no internet connection
 *
 */

public class NoInternetConnectionDialog extends DialogFragment {

	private NoInternetConnectionDialogListener callback;

	public NoInternetConnectionDialog() {
	}

	/**
	 * Creates a new dialog
	 */
	public static NoInternetConnectionDialog newInstance() {
		return new NoInternetConnectionDialog();
	}

	/**
	 * Applies the dialog theme
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		this.setStyle( DialogFragment.STYLE_NORMAL, R.style.Theme_Bmp_Dialog_Light );
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );
	}

	/**
	 * Builds the content from a layout; the buttons call the public handlers, which a layout
	 * onClick could also reach.
	 */
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View dialogView = inflater.inflate( R.layout.no_internet_menu_actions_layout, container, false );

		//setup the onClick handler for the button
		Button offlineModeButton = ( Button ) dialogView.findViewById( R.id.offlineModeButton );
		offlineModeButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				onOfflineMode( v );
			}
		} );

		Button goToSettingsButton = ( Button ) dialogView.findViewById( R.id.goToSettingsButton );
		goToSettingsButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				onSwitchInternetConnection( v );
			}
		} );

		return dialogView;
	}

	/**
	 * Uses the default dialog so the theme set in onCreate and the inflated view apply.
	 */
	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState ) {
		return super.onCreateDialog( savedInstanceState );
	}


	/**
	 * close dialog, then fires offline mode callback if any
	 *
	 * @param v
	 */
	public void onOfflineMode( View v ) {
		// Dismisses before the callback, so the callback can open another dialog without overlap.
		this.getDialog().dismiss();

		if( null != callback ) {
			callback.onOfflineMode();
		}
	}


	/**
	 * close dialog, then fires switch internet connection callback if any
	 *
	 * @param v
	 */
	public void onSwitchInternetConnection( View v ) {
		this.getDialog().dismiss();

		if( null != callback ) {
			callback.onSwitchInternetConnection();
		}
	}

	/**
	 * Sets the callback listener for the dialog actions
	 *
	 * @param callback A NoInternetConnectionDialogListener object
	 */
	public void setCallback( NoInternetConnectionDialogListener callback ) {
		this.callback = callback;
	}

	/**
	 * Contains actions used if no internet connection
	 */
	public interface NoInternetConnectionDialogListener {

		public void onOfflineMode();

		public void onSwitchInternetConnection();

	}
}
