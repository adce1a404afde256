/*
 * Shows the world map screen, where loaders fetch the map outline, the ports and the storms, and
 * each result is kept in a field and pushed into the map view. The map loader starts when the
 * activity is created. Ports and storms load only after a sync finishes, is cancelled, or its
 * error dialog chooses the previously synced data. Once all three data sets have arrived, the
 * controller is sent operation 32. Two buttons toggle storm display and the user's position; the
 * position path checks that a provider is on, asks for location permission, subscribes to GPS
 * updates and centres the map on the last known fix.
 */
package dk.alririo.weathernews.portapp.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dk.alririo.common.fragments.AbstractFragment;
import dk.alririo.bmp.bicore.log.LogsHandler;
import dk.alririo.weathernews.portapp.Controller;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.activities.AbstractActivity;
import dk.alririo.weathernews.portapp.activities.WorldViewActivity;
import dk.alririo.weathernews.portapp.loaders.worldViewScreen.MapDataLoader;
import dk.alririo.weathernews.portapp.loaders.worldViewScreen.PortsDataLoader;
import dk.alririo.weathernews.portapp.loaders.worldViewScreen.StormDataLoader;
import dk.alririo.weathernews.portapp.models.PortModel;
import dk.alririo.weathernews.portapp.models.StormItemModel;
import dk.alririo.weathernews.portapp.models.StormModel;
import dk.alririo.weathernews.portapp.utils.Utils;
import dk.alririo.weathernews.portapp.widgets.worldView.IZoomLayout;

import java.util.ArrayList;

/**
 * Fragment in charge of show the world view screen
 */
public class WorldViewFragment extends AbstractFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, LocationListener, IWorldView.IWorldViewListener {

    /**
     * Zoom level used when the screen opens centred on a selected storm.
     */
    public static final int STORM_ZOOM = 10;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private IWorldView worldView;
    /**
     * Cached loader results, applied to the view again in onResume; each stays null until its
     * loader finishes.
     */
    private ArrayList<double[]> geoJSONPoints;
    private ArrayList<PortModel> portModels;
    /**
     * Whether the user's position is shown; the location button flips it, and it is cleared when
     * no fix is found.
     */
    private boolean locationActivated = false;
    /**
     * Whether storms are drawn; starts true only when the screen is opened from the tropical
     * storms screen.
     */
    private boolean tropicalStormsActivated = false;
    /**
     * A value of 0 gives the menu icon on the top left button, and any other value gives a back
     * arrow.
     */
    private int startedFrom = 0;
    private ImageView locationButton;
    private ImageView tropicalStormsButton;
    /**
     * Each flag is set when its loader reports and is never cleared, so once all three are set,
     * every later load also sends operation 32.
     */
    private boolean mapLoaded = false;
    private boolean portsLoaded = false;
    private boolean stormsLoaded = false;

    private ArrayList<StormModel> stormModels;

    // loaders constants
    private static final int MAP_LOADER = 0;
    /**
     * Loader ids; any id other than ports or storms creates the map loader.
     */
    private static final int PORTS_LOADER = 1;
    private static final int STORM_LOADER = 2;

    private IZoomLayout zoomLayout;
    private LocationManager locationManager;
    /**
     * Storm to centre on, taken from the fragment arguments; may be null.
     */
    private StormItemModel selectedStorm;


    /**
     * The arguments are read back in onCreate under the same keys.
     */
    public static WorldViewFragment newInstance(int startedFrom, StormItemModel stormItemModel) {
        WorldViewFragment fragment = new WorldViewFragment();
        Bundle args = new Bundle();
        args.putInt("startedFrom", startedFrom);
        args.putParcelable("stormItemModel", stormItemModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            startedFrom = bundle.getInt("startedFrom");
            selectedStorm = bundle.getParcelable("stormItemModel");
        }
        tropicalStormsActivated = startedFrom == WorldViewActivity.STARTED_FROM_TROPICAL_STORMS ? true : false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_world_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        worldView = (IWorldView) view.findViewById(R.id.worldView);
        worldView.setWorldViewListener(this);
        // The root layout itself does the zooming and centring.
        zoomLayout = (IZoomLayout) view;

        if(null != selectedStorm) {
            // Centres on the storm at STORM_ZOOM before the buttons are set up.
            zoomLayout.centerPoint(STORM_ZOOM, selectedStorm.location.getLongitude(), selectedStorm.location.getLatitude());
        }

        locationButton = (ImageView) view.findViewById(R.id.locationButton);
        tropicalStormsButton = (ImageView) view.findViewById(R.id.tropicalStormsButton);
        // At this point locationActivated is still false, so this call also clears any GPS marker
        // and listener.
        refreshLocationButton();
        tropicalStormsButton.setImageResource(tropicalStormsActivated ? R.drawable.icon_tropical_storms_active : R.drawable.icon_tropicalstorms);
        locationButton.setOnClickListener(this);
        tropicalStormsButton.setOnClickListener(this);
    }

    private void refreshLocationButton() {
        locationButton.setImageResource(locationActivated ? R.drawable.icon_location_active : R.drawable.icon_location);
        // Turning location off clears the marker and stops updates; turning it on leaves the rest
        // to checkLocationProviderAndLocateCurrentPosition.
        if(!locationActivated) {
            worldView.setGpsLocation(null);
            removeGpsListener();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivityController().acceptOperation(31);
        getActivityController().acceptOperation(11);

        // setting title
        getActivity().setTitle(R.string.worldview_navigation_title);

        // prepare top left button
        ImageView leftButton = (ImageView) getActivity().findViewById(R.id.leftButton);

        if (startedFrom == 0) {
            leftButton.setImageResource(R.drawable.icon_goto_menu);
        } else {
            leftButton.setImageResource(R.drawable.icon_back_arrow);
        }
        // showing top left button
        leftButton.setVisibility(View.VISIBLE);
        // call controller's operation to manage the event
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivityController().acceptOperation(28);
            }
        });

        getActivityController().acceptOperation(31);
        // load geo-map
        startMapDataLoader();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If no loader has finished yet, these fields are still null and null is passed to the
        // view.
        worldView.initMap(geoJSONPoints);
        worldView.setPortModels(portModels);
        worldView.setStormModels(tropicalStormsActivated ? stormModels : null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops GPS updates when the fragment is destroyed.
        removeGpsListener();
    }

    private void startMapDataLoader() {
        startDataLoader(MAP_LOADER);
    }

    private void startPortsDataLoader() {
        startDataLoader(PORTS_LOADER);
    }

    private void startStormsDataLoader() {
        startDataLoader(STORM_LOADER);
    }
    /**
     * An existing loader is restarted so that it loads again instead of handing back its earlier
     * result; otherwise the loader is created. Each call passes an empty bundle.
     */
    private synchronized void startDataLoader(int LOADER_ID) {
        // Bundle to pass to the loader.
        Bundle queryBundle = new Bundle();
        Loader loader = getLoaderManager().getLoader(LOADER_ID);
        if (loader != null) {
            getLoaderManager().restartLoader(LOADER_ID, queryBundle, this);
        } else {
            getLoaderManager().initLoader(LOADER_ID, queryBundle, this);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case PORTS_LOADER: {
                return new PortsDataLoader(getActivity());
            }case STORM_LOADER: {
                return new StormDataLoader(getActivity());
            }
            // Covers MAP_LOADER and any unknown id.
            default: {
                return new MapDataLoader(getActivity());
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        LogsHandler.logDevMessage("portapp", "WorldViewFragment - onLoadFinished");
        // The loader id decides which type the untyped data is cast to; any id other than ports or
        // storms is treated as map points.
        switch (loader.getId()) {
            case PORTS_LOADER: {
                portModels = (ArrayList<PortModel>) data;
                worldView.setPortModels(portModels);
                portsLoaded = true;
                break;
            }
            case STORM_LOADER: {
                stormModels = (ArrayList<StormModel>) data;
                // Storms are kept even while hidden, so the storm button can show them later
                // without another load.
                worldView.setStormModels(tropicalStormsActivated ? stormModels : null);
                stormsLoaded = true;
                break;
            }
            default: {
                geoJSONPoints = (ArrayList<double[]>) data;
                worldView.initMap(geoJSONPoints);
                mapLoaded = true;
            }
        }
        // Sends operation 32 only after all three data sets have arrived, whatever order the
        // loaders finish in.
        if(mapLoaded && portsLoaded && stormsLoaded) {
            getActivityController().acceptOperation(32);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onPortSelected(PortModel portModel) {
        // not used
    }

    @Override
    public void onForecastPort(PortModel portModel) {
        getActivityController().acceptOperation(Controller.GO_TO_FORECAST, new String[]{portModel.getPortCode()});
    }

    @Override
    public void onAddPort(PortModel portModel) {
        getActivityController().acceptOperation(Controller.GO_TO_ADD_PORTS, portModel);
    }

    @Override
    public void performAction(int operationId) {
        // Sync outcomes decide when ports and storms load; operations not handled here go to the
        // parent class.
        switch (operationId) {
            case SYNC_FINISHED:
            case SYNC_CANCELED: {
                startPortsDataLoader();
                startStormsDataLoader();
                break;
            }
            case SYNC_ERROR: {
                // After a sync error, the user picks one of three paths: load what was synced
                // before, send the same operations as at start-up to sync again, or leave through
                // operation 28 as the top left button does.
                Utils.checkSyncStatus((AbstractActivity) getActivity(), new Utils.CheckSyncDialog() {
                    @Override
                    public void continueWithPreviousSyncedData() {
                        startPortsDataLoader();
                        startStormsDataLoader();
                    }
                    @Override
                    public void tryAnotherSync() {
                        getActivityController().acceptOperation(31);
                        getActivityController().acceptOperation(11);
                    }
                    @Override
                    public void continueWithoutSyncData() {
                        getActivityController().acceptOperation(28);
                    }
                });
                break;
            }
            case SYNC_IN_PROGRESS: {
                // no need to add any code here
                break;
            }
            case REFRESH_DATA:{
                // The view is refreshed before the parent handles the same operation.
                worldView.refresh();
                super.performAction(operationId);
                break;
            }
            default: {
                super.performAction(operationId);
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.locationButton: {
                // Each tap flips the flag, and when it turns on, the provider check and the
                // location fix follow.
                locationActivated = !locationActivated;
                refreshLocationButton();
                if(locationActivated) {
                    checkLocationProviderAndLocateCurrentPosition();
                }
                break;
            }
            case R.id.tropicalStormsButton: {
                tropicalStormsActivated = !tropicalStormsActivated;
                tropicalStormsButton.setImageResource(tropicalStormsActivated ? R.drawable.icon_tropical_storms_active : R.drawable.icon_tropicalstorms);
                // stormModels may still be null if the storm loader has not finished;
                // onLoadFinished applies the flag once it has.
                worldView.setStormModels(tropicalStormsActivated ? stormModels : null);
            }
        }
    }

    private void getGPSLocation() {
        // Acquire a reference to the system Location Manager
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // GPS updates need the fine location permission. Without it, or without the coarse one,
        // this only asks once, when no rationale is due, and returns; the grant callback then
        // calls back in.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return;
        }
        // Asks for updates with no minimum time or distance; each update goes to
        // onLocationChanged.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        // The last GPS fix is preferred, then the last network fix.
        if(null == gpsLocation) {
            gpsLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // With no fix from either provider, the location toggle is switched back off.
        if(null == gpsLocation) {
            locationActivated = false;
            refreshLocationButton();
        } else {
            // Centres without a zoom level here, unlike the storm case, which passes STORM_ZOOM.
            zoomLayout.centerPoint(gpsLocation.getLongitude(), gpsLocation.getLatitude());
            worldView.setGpsLocation(gpsLocation);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // Only the first result is checked, which is the fine location permission since it
                // is requested first; a grant retries getGPSLocation.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getGPSLocation();
                }
            }
        }
    }

    private void removeGpsListener() {
        // Returns early only when both location permissions are denied.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // locationManager stays null until a location lookup has run, so nothing is removed before
        // then.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i("onLocationChanged", "location:" + location.getLongitude() + ", " + location.getLatitude() + ", extras:" + location.getExtras());
        if(locationActivated) {
            // only update the location position if it is still active
            worldView.setGpsLocation(location);
        }
    }

    /**
     * The provider callbacks below only log.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i("onStatusChanged", "provider:" + provider + "; status:" + status + "; extras:" + extras);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i("onProviderEnabled", "provider:" + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i("onProviderDisabled", "provider:" + provider);
    }

    private void checkLocationProviderAndLocateCurrentPosition() {
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        // Check if GPS enabled
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (gps_enabled) {
            getGPSLocation();
        } else {
            // Show alert to ask for turning GPS on
            showLocationSettingsAlert();
        }
    }

    private void showLocationSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle("Location and GPS Settings");

        // Setting Dialog Message
        alertDialog.setMessage("This app uses location services. Do you wish to turn the location and GPS on?");

        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The request code brings the result back to onActivityResult, which retries the
                // fix.
                startActivityForResult(intent, Controller.LOCATION_SETTINGS_BACK);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling still calls getGPSLocation, which may ask for permission, show a last
                // known fix, or turn the toggle off.
                dialog.cancel();
                getGPSLocation();
            }
        });

        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)
        {
            // The request code used when opening location settings; a fix is attempted on
            // return whatever the result.
            case Controller.LOCATION_SETTINGS_BACK:
                getGPSLocation();
                break;
        }
    }
}
