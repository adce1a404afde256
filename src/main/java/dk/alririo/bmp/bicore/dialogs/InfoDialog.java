package dk.alririo.bmp.bicore.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import dk.alririo.bmp.bicore.R;

/**
 * Dialog showing an OK button and an optional negative button with user defined titles and messages
 *
 */

public class InfoDialog extends DialogFragment {
 private static final String TITLE_KEY = "title";
 private static final String MESSAGE_KEY = "message";
 private static final String ICON_KEY = "icon";
 private static final String POSITIVE_BUTTON_LABEL_KEY = "positive_button_label";
 private static final String NEGATIVE_BUTTON_LABEL_KEY = "negative_button_label";
 /**
  * Last created instance; it is not cleared on dismiss, so callers may get a closed dialog.
  */
 private static InfoDialog instance;
 private DialogInterface.OnClickListener dialogInterfaceClickListener;

 public InfoDialog() {
 }

 /**
  * Creates a dialog with the given title, message and icon and no button label
  *
  * @param title The dialog title
  * @param message The dialog text
  * @param icon Icon used for the dialog
  * @return A InfoDialog object
  */
 public static InfoDialog newInstance( String title, String message, int icon ) {
  InfoDialog dialog = new InfoDialog();
  Bundle arguments = new Bundle();
  arguments.putString( TITLE_KEY, title );
  arguments.putString( MESSAGE_KEY, message );
  arguments.putInt( ICON_KEY, icon );
  dialog.setArguments( arguments );
  return dialog;
 }

 /**
  * Creates a dialog with the given title, message, icon and button labels
  *
  * @param title The dialog title
  * @param message The dialog text
  * @param icon Icon used for the dialog
  * @param negative_button_label_res String resource for the negative button
  * @param positive_button_label_res String resource for the positive button
  * @return A InfoDialog object
  */
 public static InfoDialog newInstance( String title, String message, int icon , int negative_button_label_res  , int positive_button_label_res ) {
  InfoDialog dialog = new InfoDialog();
  Bundle arguments = new Bundle();
  arguments.putString( TITLE_KEY, title );
  arguments.putString( MESSAGE_KEY, message );
  arguments.putInt( ICON_KEY, icon );
  arguments.putInt( NEGATIVE_BUTTON_LABEL_KEY, negative_button_label_res  );
  arguments.putInt( POSITIVE_BUTTON_LABEL_KEY, positive_button_label_res );
  dialog.setArguments( arguments );
  return dialog;
 }

 /**
  * Creates a dialog with the given title and message with a standard OK button
  *
  * @param title The dialog title
  * @param message The dialog text
  * @return A InfoDialog object
  */
 public static InfoDialog newInstance( String title, String message ) {
  InfoDialog dialog = new InfoDialog();
  Bundle arguments = new Bundle();
  arguments.putString( TITLE_KEY, title );
  arguments.putString( MESSAGE_KEY, message );
  dialog.setArguments( arguments );
  return dialog;
 }

 @Override
 public void onCreate( Bundle savedInstanceState ) {
  super.onCreate( savedInstanceState );
  instance = this;
 }

 @Override
 public Dialog onCreateDialog( Bundle savedInstanceState ) {
  AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() ).setIcon( getArguments().getInt( ICON_KEY,
                                                                                                         android
          .R.drawable.ic_dialog_info ) ).setTitle( getArguments().getString
                                                                          ( TITLE_KEY, "" ) );
  if( getArguments().containsKey( MESSAGE_KEY ) ) {
   builder.setMessage( getArguments().getString( MESSAGE_KEY, "" ) );
  }

  // The positive label defaults to R.string.ok when no label was stored.
  AlertDialog.Builder builderWithPositive = builder.setPositiveButton( getArguments().getInt( POSITIVE_BUTTON_LABEL_KEY  , R.string.ok ), new DialogInterface.OnClickListener() {
   @Override
   public void onClick( DialogInterface dialog, int which ) {
    // Dismisses before calling the listener, so the listener may receive null from getDialog.
    if( getDialog() != null ) {
     getDialog().dismiss();
    }
    if( dialogInterfaceClickListener != null ) {
     dialogInterfaceClickListener.onClick( getDialog(), DialogInterface.BUTTON_POSITIVE );
    }


   }
  } );

  // A value of 0 means no resource was given; in that case the dialog has only the positive
  // button.
  int negativeBtnText = getArguments().getInt( NEGATIVE_BUTTON_LABEL_KEY);
  if( negativeBtnText != 0  ) {
   builderWithPositive.setNegativeButton( negativeBtnText
           , new DialogInterface.OnClickListener() {
    @Override
    public void onClick( DialogInterface dialog, int which ) {
     if( getDialog() != null ) {
      getDialog().dismiss();
     }
     if( dialogInterfaceClickListener != null ) {
      dialogInterfaceClickListener.onClick( getDialog(), DialogInterface.BUTTON_NEGATIVE );
     }

    }
   } );
  }
  return builderWithPositive.create();
 }

 @Override
 public void onActivityCreated( Bundle savedInstanceState ) {
  super.onActivityCreated( savedInstanceState );
  // Unlike ConfirmationDialog, tapping outside cancels it without notifying the listener.
  getDialog().setCanceledOnTouchOutside( true );
 }

 public static InfoDialog getInstance() {
  return instance;
 }

 public void setOnClickListener( DialogInterface.OnClickListener dialogInterfaceClickListener ) {
  this.dialogInterfaceClickListener = dialogInterfaceClickListener;
 }
}
