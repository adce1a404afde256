/*
 * Shows a horizontal progress bar dialog titled from a string resource stored in the fragment's
 * arguments. newInstance stores the resource id, onCreateDialog builds the ProgressDialog and
 * keeps it in a field, and setDialogProgress updates its title and bar through that field. The
 * field is cleared when the view is destroyed or the dialog dismissed. Progress calls made before
 * onCreateDialog or after that are ignored instead of failing.
 */
package dk.alririo.bmp.bicore.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import dk.alririo.bmp.bicore.R;

/**
 * Progress dialog showing a progress bar. It does not
 * handle a callback when the progress reaches 100 percent
 *
 */

public class DeterminateProgressDialog extends DialogFragment {
 private static final String TITLE_KEY = "title";

 private ProgressDialog progressDialog;

 public DeterminateProgressDialog() {
 }

 /**
  * Creates a progress dialog with the given title
  *
  * @param title String resource for the dialog title
  * @return A DeterminateProgressDialog object
  */
 public static DeterminateProgressDialog newInstance( int title ) {
  DeterminateProgressDialog dialog = new DeterminateProgressDialog();
  Bundle arguments = new Bundle();
  // Kept in the arguments bundle so the title survives the fragment being recreated.
  arguments.putInt( TITLE_KEY, title );
  dialog.setArguments( arguments );
  return dialog;
 }

 @Override
 public void onCreate( Bundle savedInstanceState ) {
  super.onCreate( savedInstanceState );
  this.setStyle( DialogFragment.STYLE_NORMAL, R.style.Theme_Bmp_Dialog_Light );
 }

 @Override
 public Dialog onCreateDialog( Bundle savedInstanceState ) {
  progressDialog = new ProgressDialog( getActivity() );
  progressDialog.setIndeterminate( false );
  progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
  // Starts at 10 on the default 0 to 100 scale, so the bar already shows some fill before the
  // first update.
  progressDialog.setProgress( 10 );
  progressDialog.setTitle( getString( getArguments().getInt( TITLE_KEY ) ) );
  progressDialog.setIcon( android.R.drawable.ic_dialog_info );
  return progressDialog;
 }

 @Override
 public void onActivityCreated( Bundle savedInstanceState ) {
  super.onActivityCreated( savedInstanceState );
  getDialog().setCanceledOnTouchOutside( false );
 }

 @Override
 public void onDestroyView() {
  super.onDestroyView();
  progressDialog = null;
 }

 @Override
 public void onDismiss( DialogInterface dialog ) {
  super.onDismiss( dialog );
  progressDialog = null;
 }

 public void setDialogProgress( int procentProgress , String progressInfoText ) {
  if( progressDialog != null ) {
   // Each update replaces the title, not the message, with the info text.
   progressDialog.setTitle( progressInfoText );
   // Expects a percentage on the default 0 to 100 range; 45, for example, fills the bar to 45
   // percent.
   progressDialog.setProgress( procentProgress );
  }
 }
}
