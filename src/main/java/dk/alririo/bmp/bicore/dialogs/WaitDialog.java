/*
 * Shows a non-cancelable, indeterminate progress dialog with a message taken from its fragment
 * arguments. Both factories store the title and message in the arguments bundle and record the new
 * fragment in a static field. onCreate records it again, so getInstance returns whichever
 * WaitDialog was created or re-created most recently, or null before any exists.
 */
package dk.alririo.bmp.bicore.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import dk.alririo.bmp.bicore.R;

public class WaitDialog extends DialogFragment {
    private static final String TITLE_KEY = "title";
    private static final String MESSAGE_KEY = "message";

    /**
     * Shared across the process and overwritten by both factories and onCreate, so only the latest
     * dialog is reachable through it.
     */
    private static WaitDialog instance;

    /**
     * Creates a wait dialog with the given title and an empty message.
     *
     * @param title the dialog title.
     * @return instance.
     */
    public static WaitDialog newInstance(String title) {

        WaitDialog f = new WaitDialog();

        // Supply input as an argument.
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putString(MESSAGE_KEY, "");

        f.setArguments(args);
        // Recorded here so a caller can reach the fragment through getInstance before the
        // framework has called onCreate.
        instance = f;
        return f;
    }

    public static WaitDialog newInstance(String title, String message) {

        WaitDialog f = new WaitDialog();

        // Supply input as an argument.
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putString(MESSAGE_KEY, message);

        f.setArguments(args);
        instance = f;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Bmp_Dialog_Light);
        // Set again because the framework can re-create the fragment from its arguments without
        // going through newInstance.
        instance = this;
        // The user cannot dismiss it with back or an outside touch, so some code must dismiss it
        // explicitly.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // Falls back to an empty message when the key is absent.
        dialog.setMessage(getArguments().getString(MESSAGE_KEY, ""));
        return dialog;
    }

    public static WaitDialog getInstance() {
        return instance;
    }

}
