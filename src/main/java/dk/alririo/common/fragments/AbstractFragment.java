/*
 * Base fragment that registers with a Controller host to receive actions while attached, pads an
 * empty view if its layout has one, and offers helpers for the action bar, dialogs and toasts. Its
 * performAction overloads are empty, so a subclass overrides only the actions it handles.
 */
package dk.alririo.common.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import dk.alririo.bmp.bicore.R;
import dk.alririo.weathernews.portapp.Controller;

import java.util.ArrayList;

public abstract class AbstractFragment extends Fragment implements ActionTaker {

    private static final int INTERNAL_EMPTY_LIST_ID = 16711681;

    private Toast toast;

    private Controller activityController;

    private final boolean mIsLargeLayout = true;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof Controller) {
            setActivityController((Controller) activity);
            // Registration lasts until onDetach, which unregisters and clears the reference.
            getActivityController().registerActionTaker(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int paddingNormal = getResources().getDimensionPixelSize(R.dimen.default_margin);
        int paddingResizable = getResources().getDimensionPixelSize(
                R.dimen.default_double_margin);

        View emptyView = view.findViewById(INTERNAL_EMPTY_LIST_ID);
        if (emptyView != null) {
            // Left and right get the normal margin, top and bottom the double margin; nothing
            // happens if no view has that id.
            emptyView.setPadding(paddingNormal, paddingResizable, paddingNormal,
                    paddingResizable);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (getActivityController() != null) {
            getActivityController().unregisterActionTaker(this);
        }
        setActivityController(null);
    }

    protected ActionBar getActionBar() {

        // The host must be an AppCompatActivity; the result is null if the activity has no action
        // bar.
        AppCompatActivity abstractActivity = (AppCompatActivity) getActivity();
        return abstractActivity.getSupportActionBar();

    }

    protected Controller getActivityController() {
        return activityController;
    }

    private void setActivityController(Controller activityController) {

        this.activityController = activityController;
    }

    protected void showDialog(DialogFragment dialog) {
        // Every dialog shown through here shares the tag "dialog" in the fragment manager.
        dialog.show(getFragmentManager(), "dialog");
    }

    protected void showToast(Context context, int resId) {
        // Cancels the previous toast, so rapid calls replace the message instead of queueing
        // behind it.
        if (toast != null) {
            toast.cancel();
        }

        // The string is resolved through this fragment, so it must be attached, while the toast
        // itself uses the passed context.
        toast = Toast.makeText(context, getString(resId), Toast.LENGTH_SHORT);
        toast.show();
    }

    private void refreshData() {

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
