package dk.alririo.bmp.bicore.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Fragment dialog for selecting a date. Make sure to post a callback listener otherwise the dialog will
 * close without further actions After date set
 *
 */

public class DatePickerFragmentDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private DatePickerDialog.OnDateSetListener listener;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
	}

	/**
	 * The picker always opens on today's date.
	 */
	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState ) {
		// Use the current date as the default date in the picker
		final Calendar c = Calendar.getInstance();
		int year = c.get( Calendar.YEAR );
		int month = c.get( Calendar.MONTH );
		int day = c.get( Calendar.DAY_OF_MONTH );

		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog( getActivity(), this, year, month, day );
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );
		getDialog().setCanceledOnTouchOutside( true );
	}

	/**
	 * Month is zero-based, as Calendar gives it to the picker.
	 */
	public void onDateSet( DatePicker view, int year, int month, int day ) {
		if( listener != null ) {
			listener.onDateSet( view, year, month, day );
		}
		// Closes the dialog even without a listener, so the chosen date is then dropped.
		getDialog().dismiss();
	}

	/**
	 * Not kept across recreation; set it again after the fragment is rebuilt.
	 */
	public void setOnDateSetListener( DatePickerDialog.OnDateSetListener listener ) {
		this.listener = listener;
	}
}
