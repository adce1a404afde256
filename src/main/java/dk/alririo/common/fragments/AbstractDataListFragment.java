/*
 * Base list fragment that is registered to receive actions while attached to a Controller host,
 * and that pads the list's empty view when one is found. Its performAction overloads do nothing,
 * so subclasses override the actions they handle.
 */
package dk.alririo.common.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.view.View;

import dk.alririo.bmp.bicore.R;
import dk.alririo.weathernews.portapp.Controller;
import dk.alririo.weathernews.portapp.activities.AbstractActivity;

import java.util.ArrayList;

public abstract class AbstractDataListFragment extends ListFragment implements ActionTaker {

    /**
     * View id searched for in onViewCreated; a layout without a view of this id is left unpadded.
     */
    private static final int INTERNAL_EMPTY_LIST_ID = 16711681;

    private Controller activityController;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A non-Controller host is allowed; the fragment then is not registered for actions.
        if (activity instanceof Controller) {
            setActivityController((Controller) activity);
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
            // Normal margin on the left and right, double margin on the top and bottom.
            emptyView.setPadding(paddingNormal, paddingResizable, paddingNormal,
                    paddingResizable);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Null when the host was not a Controller, in which case there is nothing to unregister.
        if (getActivityController() != null) {
            getActivityController().unregisterActionTaker(this);
        }
        setActivityController(null);
    }

    protected Controller getActivityController() {
        return activityController;
    }

    private void setActivityController(Controller activityController) {

        this.activityController = activityController;
    }

    protected ActionBar getActionBar() {

        // The host must be an AbstractActivity or this cast throws; only call it while attached,
        // when getActivity is non-null.
        AbstractActivity abstractActivity = (AbstractActivity) getActivity();
        return abstractActivity.getSupportActionBar();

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
