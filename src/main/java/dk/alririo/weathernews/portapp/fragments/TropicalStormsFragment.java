/*
 * Loads the stored tropical storms and lists each at its first analysis entry, nearest first when
 * a last known location is available. Opening the screen sends the operations that start a sync;
 * the result comes back through performAction, which starts or restarts the loader on finish or
 * cancel, or asks the user what to do on error. onLoadFinished refills the shared item list, sorts
 * it by location and redraws it. A tapped item is handed to the controller together with the world
 * view operation.
 */
package dk.alririo.weathernews.portapp.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dk.alririo.common.fragments.AbstractFragment;
import dk.alririo.weathernews.portapp.Controller;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.activities.AbstractActivity;
import dk.alririo.weathernews.portapp.loaders.tropicalStormListScreen.TropicalStormDataLoader;
import dk.alririo.weathernews.portapp.models.StormItemModel;
import dk.alririo.weathernews.portapp.models.StormModel;
import dk.alririo.weathernews.portapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tropical storms at their latest analysed position, nearest first when the device's
 * location is known. A storm tapped is shown on the world view.
 */
public class TropicalStormsFragment extends AbstractFragment
    implements LoaderManager.LoaderCallbacks<ArrayList<StormModel>>, TropicalStormsModelRecyclerViewAdapter.OnListFragmentInteractionListener {

    /**
     * Filled in place by onLoadFinished; this same list object is given to the adapter in
     * onCreateView, so it is never replaced.
     */
    private final List<StormItemModel> stormItems = new ArrayList<>();

    /**
     * Created in onCreateView, so a load that finishes before the view exists would have no
     * adapter to sort or notify.
     */
    private TropicalStormsModelRecyclerViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_tropical_storms, container, false);
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TropicalStormsModelRecyclerViewAdapter(stormItems, this);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.tropical_storms_navigation_title);

        // The left button belongs to the activity's layout, not this fragment's, so it is looked
        // up through getActivity() once the activity has been created.
        final ImageView leftButton = (ImageView) getActivity().findViewById(R.id.leftButton);
        leftButton.setImageResource(R.drawable.icon_goto_menu);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same operation that continueWithoutSyncData sends when a failed sync leaves
                // no data.
                getActivityController().acceptOperation(28);
            }
        });

        // the storm list is refreshed by a sync, which ends in performAction
        getActivityController().acceptOperation(31);
        // No load is started here; the list stays empty until performAction receives the end of
        // this sync.
        getActivityController().acceptOperation(11);
    }

    /**
     * Called after every sync outcome that leads to showing data. If the loader already exists,
     * initLoader would keep it and its current result, so restartLoader is used to drop it and
     * read the storms written by the latest sync.
     */
    private void startStormsDataLoader() {
        if (getLoaderManager().getLoader(0) != null) {
            getLoaderManager().restartLoader(0, null, this);
        } else {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public Loader<ArrayList<StormModel>> onCreateLoader(int id, Bundle args) {
        // A fresh loader for each create or restart, tied to the host activity as its context.
        return new TropicalStormDataLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<StormModel>> loader, ArrayList<StormModel> data) {
        // Cleared first, so a storm missing from the new result also disappears from the list.
        stormItems.clear();
        // A storm is listed at its latest analysis, the item the world view labels with its name.
        for (StormModel stormModel : data) {
            // A storm with an empty analysis list has no position to show and is left out; for
            // example, three storms with one empty list give two rows.
            if (!stormModel.analisysInfolist.isEmpty()) {
                stormItems.add(stormModel.analisysInfolist.get(0));
            }
        }
        // The location may be null when no permission is granted or no provider has a fix.
        adapter.sortByLocation(getLastKnownLocation());
        // The list was changed in place, so the adapter must be told before the view shows the new
        // rows.
        adapter.notifyDataSetChanged();
        getActivityController().acceptOperation(32);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<StormModel>> loader) {
    }

    /**
     * The last known GPS or network location, or null without a location permission or a fix.
     */
    private Location getLastKnownLocation() {
        // Returns null only when both fine and coarse location are denied; either one is enough to
        // go on.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first and network second; each call can return null, so the method can
        // still return null with a permission granted.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (null == location) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    @Override
    public void onListFragmentInteraction(StormItemModel item) {
        getActivityController().acceptOperation(Controller.GO_TO_WORLDVIEW, item);
    }

    @Override
    public void performAction(int operationId) {
        switch (operationId) {
            // A cancelled sync is handled the same way as a finished one: whatever data is stored
            // locally is loaded.
            case SYNC_FINISHED:
            case SYNC_CANCELED: {
                startStormsDataLoader();
                break;
            }
            case SYNC_ERROR: {
                // The host activity must be an AbstractActivity, or this cast throws.
                Utils.checkSyncStatus((AbstractActivity) getActivity(), new Utils.CheckSyncDialog() {
                    @Override
                    public void continueWithPreviousSyncedData() {
                        startStormsDataLoader();
                    }
                    @Override
                    public void tryAnotherSync() {
                        // The same pair of operations as in onActivityCreated, so a retry starts a
                        // sync exactly like opening the screen does.
                        getActivityController().acceptOperation(31);
                        getActivityController().acceptOperation(11);
                    }
                    @Override
                    public void continueWithoutSyncData() {
                        // Same operation as the menu button, used when there is no earlier data to
                        // show.
                        getActivityController().acceptOperation(28);
                    }
                });
                break;
            }
            default: {
                // Operations not handled here are passed on to AbstractFragment.
                super.performAction(operationId);
                break;
            }
        }
    }
}
