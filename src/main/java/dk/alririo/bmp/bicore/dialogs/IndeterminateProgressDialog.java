/*
 * Shows a spinning progress dialog with a message taken from a string resource and no progress
 * value. Each instance records itself in a static field during onCreate. getInstance therefore
 * returns the most recently created dialog, and nothing in the class resets that field.
 */
package dk.alririo.bmp.bicore.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import dk.alririo.bmp.bicore.R;

/**
 * Dialog for showing an activity status without any information
 *
 */

public class IndeterminateProgressDialog extends DialogFragment {
 private static final String TITLE_KEY = "title";
 /**
  * Most recently created dialog; null until some instance has run onCreate.
  */
 private static IndeterminateProgressDialog instance;

 public IndeterminateProgressDialog() {
 }

 /**
  * Creates a progress dialog with the given message
  *
  * @param title String resource for the dialog message
  * @return A IndeterminateProgressDialog object
  */
 public static IndeterminateProgressDialog newInstance( int title ) {
  IndeterminateProgressDialog dialog = new IndeterminateProgressDialog();
  Bundle arguments = new Bundle();
  arguments.putInt( TITLE_KEY, title );
  dialog.setArguments( arguments );
  return dialog;
 }

 @Override
 public void onCreate( Bundle savedInstanceState ) {
  super.onCreate( savedInstanceState );
  this.setStyle( DialogFragment.STYLE_NORMAL, R.style.Theme_Bmp_Dialog_Light );
  // Set here rather than in newInstance, so only a fragment that has been added and created is
  // published.
  instance = this;
 }

 @Override
 public Dialog onCreateDialog( Bundle savedInstanceState ) {
  ProgressDialog progressDialog = new ProgressDialog( getActivity() );
  // The resource id stored under the title key is shown as the dialog message.
  progressDialog.setMessage( getString( getArguments().getInt( TITLE_KEY ) ) );
  progressDialog.setIndeterminate( true );
  progressDialog.setIcon( android.R.drawable.ic_dialog_info );
  return progressDialog;
 }

 @Override
 public void onActivityCreated( Bundle savedInstanceState ) {
  super.onActivityCreated( savedInstanceState );
  getDialog().setCanceledOnTouchOutside( false );
 }

 /**
  * Returns null before any instance has been created, so callers check the result before using it.
  */
 public static IndeterminateProgressDialog getInstance() {
  return instance;
 }
}
