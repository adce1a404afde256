/*
 * Base dialog fragment that, when its host activity is a Controller, registers itself to receive
 * actions while attached and unregisters on detach. It shows a title-less dialog in a light
 * AppCompat theme and forwards dismissal to an optional DialogListener. The performAction
 * overloads are empty, so subclasses react only to the actions they override.
 */
package dk.alririo.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.R;
import android.support.v4.app.DialogFragment;
import android.view.Window;

import dk.alririo.common.fragments.ActionTaker;
import dk.alririo.weathernews.portapp.Controller;

import java.util.ArrayList;

public class AbstractDialogFragment extends DialogFragment implements ActionTaker {

    private DialogListener dialogListener;

    private Controller activityController;

    /**
     * Callbacks for a dialog's owner; of these, this base class invokes only onDismiss, after the
     * framework's own dismiss handling.
     */
    public interface DialogListener {

        void onSave(DialogFragment dialog, Object data);

        void onCancel(DialogFragment dialog);

        void onDismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that is not a Controller leaves the controller null, which callers of
        // getActivityController must allow for.
        if (activity instanceof Controller) {
            setActivityController((Controller) activity);
            getActivityController().registerActionTaker(this);
        }
    }

    protected Controller getActivityController() {
        return activityController;
    }

    private void setActivityController(Controller activityController) {

        this.activityController = activityController;

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Unregisters before clearing the reference, so the Controller stops delivering actions to
        // a detached fragment.
        if (getActivityController() != null) {
            getActivityController().unregisterActionTaker(this);
        }
        setActivityController(null);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style has to be set before onCreateDialog builds the dialog, which is why it is set
        // in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Light);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dialogListener != null) {
            dialogListener.onDismiss();
        }
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void performAction(int action) {

    }

    @Override
    public void performAction(int action, Bundle data) {

    }

    @Override
    public void performAction(int action, Parcelable data) {

    }

    @Override
    public void performAction(int action, ArrayList<?> data) {

    }
}
