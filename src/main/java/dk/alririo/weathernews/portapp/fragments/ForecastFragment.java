/*
 * Shows a port's weather forecast as a table with a legend column, loading the user's ports first
 * and then the forecast of the chosen port through two loaders. Loading the port list picks a
 * port, which starts the forecast loader; a date-type toggle, pinch, port choice or end of a sync
 * restarts it with new arguments. Double tap switches between two size sets held in static fields,
 * and onZoom applies the active set to the legend and the forecast widget. Toggle states and the
 * port list survive recreation through the saved bundle. The share button captures toolbar, legend
 * and chart into one PNG and offers it to email apps.
 */
package dk.alririo.weathernews.portapp.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.alririo.common.fragments.AbstractFragment;
import dk.alririo.bmp.bicore.log.LogsHandler;
import dk.alririo.weathernews.portapp.ApplicationController;
import dk.alririo.weathernews.portapp.Controller;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.activities.AbstractActivity;
import dk.alririo.weathernews.portapp.activities.ForecastActivity;
import dk.alririo.weathernews.portapp.dialogs.SelectPortZoneDialog;
import dk.alririo.weathernews.portapp.loaders.forecastScreen.ForecastDataLoader;
import dk.alririo.weathernews.portapp.loaders.forecastScreen.PortDataLoader;
import dk.alririo.weathernews.portapp.models.PortModel;
import dk.alririo.weathernews.portapp.models.ThresholdModel;
import dk.alririo.weathernews.portapp.preferences.UserPreferences;
import dk.alririo.weathernews.portapp.utils.Utils;
import dk.alririo.weathernews.portapp.widgets.ForecastGroupWidget;
import dk.alririo.weathernews.portapp.widgets.ForecastItemWidget2;
import dk.alririo.weathernews.portapp.widgets.ForecastWidget;
import dk.alririo.weathernews.portapp.widgets.HorizontalScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Handles its own touch, pinch, click and loader callbacks, and through performAction reacts to
 * sync events so the progress indicator and forecast reload follow the sync state.
 */
public class ForecastFragment extends AbstractFragment implements LoaderManager.LoaderCallbacks, View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener, View.OnClickListener, IForecastFragment {

    private static final String TAG = "ForecastTouchEvent";
    /**
     * Loader ids; onCreateLoader makes a forecast loader only for FORECAST_DATA_LOADER and a port
     * loader for any other id.
     */
    private static final int FORECAST_DATA_LOADER = 0;
    private static final int PORTS_DATA_LOADER = 1;

    /**
     * Port code from the arguments; when set, that port is chosen after the port list loads and
     * the left toolbar button shows a back arrow instead of the menu icon.
     */
    private String preselectedPortCode;
    private GestureDetector gestureDetector;

    private ForecastActivity.DateType dateType = ForecastActivity.DateType.LOCAL;
    private int windType = 10; // toggles between 10 and 50
    private boolean showWarnings = false;
    /**
     * Forecast type values sent to the forecast loader; currentForecastTypeIndex picks one and
     * must stay in 0..2, which onScaleEnd enforces.
     */
    private final int[] forecastTypes = new int[]{2, 5, 7};
    private int currentForecastTypeIndex = 0;
    private ArrayList<PortModel> portModels;
    private ThresholdModel portThresholdData;
    private PortModel selectedPort;

    /**
     * The unsuffixed statics hold the active zoom set and are copied from the 1 or 2 variants by
     * initZoom; being static, they and zoomLevel keep their values across instances of this
     * fragment within the process.
     */
    public static int warningsContainerHeight = 50;
    /**
     * Warnings heights are in dp and converted to pixels in onZoom.
     */
    private static final int warningsContainerHeight1 = 50;
    private static final int warningsContainerHeight2 = 70;
    private static int zoomLevel = 1;
    public static int fontSizeZoom = 14;
    private static int fontSizeZoom1 = 14;
    private static int fontSizeZoom2 = 22;
    public static int valueMinWidthZoom = 40;
    private static int valueMinWidthZoom1 = 40;
    private static int valueMinWidthZoom2 = 60;
    /**
     * Legend widths are pixel widths from Paint.measureText, applied as layout width directly.
     */
    private static int legendMinWidthZoom = 110;
    private static int legendMinWidthZoom1 = 110;
    private static int legendMinWidthZoom2 = 160;
    private static int textValueHeight1 = 50;
    private static int textValueHeight2 = 100;
    public static int textValueHeight = textValueHeight1;
    /**
     * Multiplier that turns each level 1 size into its level 2 size in onCreateView.
     */
    private static float ZOOM_FACTOR = 1.6f;

    private View dateContainer;
    private TextView dateTextView;
    private TextView localTimeTextView;
    private TextView localtimeA;
    private View warningsContainer;
    private View legendContainer;
    private TextView weatherLegendText;
    private TextView visibilityValueLegendText;
    private TextView visibilityUnitLegendText;
    private TextView stormIceWarningLegendText;
    private TextView windLegendText;
    private TextView windValueLegendText;
    private TextView meanLegendText;
    private TextView meanUnitLegendText;
    private TextView gustLegendText;
    private TextView gustUnitLegendText;
    private TextView confidenceLegendText;
    private TextView waveLegendText;
    private TextView seaLegendText;
    private TextView seaUnitLegendText;
    private TextView swellLegendText;
    private TextView swellUnitLegendText;
    private TextView portLabel;
    private ForecastGroupWidget forecastGroupWidget;
    private ImageView showWarningsBtn;

    private Toolbar toolbar;
    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public ForecastFragment() {

    }

    /**
     * The forecastType argument is read back in onCreate as currentForecastTypeIndex, so callers
     * pass an index into forecastTypes, not a forecast type value.
     */
    public static ForecastFragment newInstance(int forecastType, String portCode) {
        ForecastFragment fragment = new ForecastFragment();
        Bundle args = new Bundle();
        args.putInt("forecastType", forecastType);
        args.putString("portCode", portCode);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the index stays 0 and no port is preselected, so the first loaded
            // port is used.
            currentForecastTypeIndex = args.getInt("forecastType");
            preselectedPortCode = args.getString("portCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forecast_view, container, false);
        legendContainer = view.findViewById(R.id.legendContainer);
        HorizontalScrollView scrollView = view.findViewById(R.id.scrollView);
        dateContainer = view.findViewById(R.id.dateContainer);
        dateTextView = view.findViewById(R.id.dateLegendText);
        localTimeTextView = view.findViewById(R.id.localTimeLegendText);
        localtimeA = view.findViewById(R.id.localtimeA);
        warningsContainer = view.findViewById(R.id.warningsContainer);

        weatherLegendText = view.findViewById(R.id.weatherLegendText);
        visibilityValueLegendText = view.findViewById(R.id.visibilityValueLegendText);
        visibilityUnitLegendText = view.findViewById(R.id.visibilityUnitLegendText);
        stormIceWarningLegendText = view.findViewById(R.id.stormIceWarningLegendText);
        windLegendText = view.findViewById(R.id.windLegendText);
        windValueLegendText = view.findViewById(R.id.windValueLegendText);
        meanLegendText = view.findViewById(R.id.meanLegendText);
        meanUnitLegendText = view.findViewById(R.id.meanUnitLegendText);
        gustLegendText = view.findViewById(R.id.gustLegendText);
        gustUnitLegendText = view.findViewById(R.id.gustUnitLegendText);
        confidenceLegendText = view.findViewById(R.id.confidenceLegendText);
        waveLegendText = view.findViewById(R.id.waveLegendText);
        seaLegendText = view.findViewById(R.id.seaLegendText);
        seaUnitLegendText = view.findViewById(R.id.seaUnitLegendText);
        swellLegendText = view.findViewById(R.id.swellLegendText);
        swellUnitLegendText = view.findViewById(R.id.swellUnitLegendText);

        // Tapping either date label toggles between local and UTC time.
        dateTextView.setOnClickListener(this);
        localTimeTextView.setOnClickListener(this);

        windValueLegendText.setText(getResources().getString(R.string.wind_type_legend, windType));
        // Any of the three wind labels toggles windType between 10 and 50.
        gustLegendText.setOnClickListener(this);
        meanLegendText.setOnClickListener(this);
        windLegendText.setOnClickListener(this);

        forecastGroupWidget = view.findViewById(R.id.forecastGroupWidget);
        forecastGroupWidget.setWindType(windType);
        forecastGroupWidget.setShowWarnings(showWarnings);

        // Both the root view and the scroll view feed onTouch, so pinch and double tap work over
        // the scrolling table as well.
        view.setOnTouchListener(this);
        scrollView.setOnTouchListener(this);

        scaleDetector = new ScaleGestureDetector(getContext(), this);
        gestureDetector = new GestureDetector(getContext(), new GestureListener());

        // The help dialog appears until it is dismissed once; the preference is cleared only while
        // the fragment still has a context.
        if (UserPreferences.getInstance().showForecastHelp(getActivity())) {
            HelpDialogFragment dialog = HelpDialogFragment.newInstance(HelpDialogFragment.ScreenType.FORECAST);
            dialog.setDialogListener(new HelpDialogFragment.DialogListener() {
                @Override
                public void onDismiss() {
                    if (getContext() != null) {
                        UserPreferences.getInstance().setShowForecastHelp(getContext(), false);
                    }

                }
            });
            showDialog(dialog);
        }

        // Level 1 row height splits the screen height left after the action bar and 121dp of
        // padding into eight rows; for example a 1920px screen with a 168px bar at 3x density
        // (121dp = 363px) gives (1920 - 168 - 363) / 8 = 173px.
        int[] screenSize = Utils.getScreenDimensions(getActivity());
        int containerPadding = Utils.pxFromDp(getContext(), 121.0f);
        textValueHeight1 = (screenSize[1] - Utils.getActionBarHeight(getActivity()) - containerPadding) / 8;

        // Text height is the row height minus 4dp, capped at 16dp; with the example above 173 - 12
        // = 161px is capped to 48px, which is then converted to sp for the font size.
        int textElementHeight = textValueHeight1 - Utils.pxFromDp(getContext(), 4);
        int maxTextSize = Utils.pxFromDp(getContext(), 16);
        textElementHeight = textElementHeight > maxTextSize ? maxTextSize : textElementHeight;
        fontSizeZoom1 = Utils.spFromPx(getContext(), textElementHeight);
        Paint paint = new Paint();
        paint.setTextSize(textElementHeight);
        // Value column width is the width of three wide glyphs converted to dp plus 4; the legend
        // width stays in pixels.
        valueMinWidthZoom1 = Utils.dpFromPx(getContext(), paint.measureText("MMM")) + 4;
        legendMinWidthZoom1 = (int) paint.measureText("MMLocalMtimeMM");

        // Level 2 sizes are the level 1 sizes times ZOOM_FACTOR, truncated to int; 173px rows
        // become 276px.
        fontSizeZoom2 = (int) (fontSizeZoom1 * ZOOM_FACTOR);
        textValueHeight2 = (int) (textValueHeight1 * ZOOM_FACTOR);
        valueMinWidthZoom2 = (int) (valueMinWidthZoom1 * ZOOM_FACTOR);
        legendMinWidthZoom2 = (int) (legendMinWidthZoom1 * ZOOM_FACTOR);

        // initZoom must run before onZoom so the active set reflects the current zoomLevel.
        initZoom();
        onZoom(view);

        return view;
    }

    /**
     * Applies the active zoom set: text sizes in sp, legend width in px, warnings height from dp,
     * and date and legend row heights in px, then lets the forecast widget resize; progress is
     * shown around the work with operations 31 and 32.
     */
    private void onZoom(View view) {
        // Called with getView(), which is null once the view is gone, so nothing is resized then.
        if (view == null) return;
        LogsHandler.logDevMessage("portapp", "showProgress - onZoom");
        getActivityController().acceptOperation(31); // show progress
        legendContainer.getLayoutParams().width = legendMinWidthZoom;
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeZoom);
        localTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeZoom);
        localtimeA.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeZoom);
        warningsContainer.getLayoutParams().height = Utils.pxFromDp(getContext(), warningsContainerHeight);
        weatherLegendText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeZoom);
        visibilityValueLegendText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeZoom);
        visibilityUnitLegendText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeZoom);
        stormIceWarningLegendText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeZoom);
        windLegendText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeZoom);
        windValueLegendText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeZoom);
        meanLegendText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeZoom);
        meanUnitLegendText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeZoom);
        gustLegendText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeZoom);
        gustUnitLegendText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeZoom);
        confidenceLegendText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeZoom);
        waveLegendText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeZoom);
        seaLegendText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeZoom);
        seaUnitLegendText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeZoom);
        swellLegendText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeZoom);
        swellUnitLegendText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeZoom);
        dateContainer.getLayoutParams().height = textValueHeight;
        windLegendText.setHeight(textValueHeight);
        meanLegendText.setHeight(textValueHeight);
        gustLegendText.setHeight(textValueHeight);
        waveLegendText.setHeight(textValueHeight);
        seaLegendText.setHeight(textValueHeight);
        swellLegendText.setHeight(textValueHeight);
        confidenceLegendText.setHeight(textValueHeight);

        forecastGroupWidget.onZoom();
        LogsHandler.logDevMessage("portapp", "hideProgress - onZoom");
        getActivityController().acceptOperation(32);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On restore, the port list is not loaded again: the port list and the selection come back
        // from the saved state, and the forecast of the selection is loaded once the port label is
        // found below. If no port was saved but ports exist, the first port becomes the selection.
        if (savedInstanceState != null) {
            portModels = (ArrayList<PortModel>) savedInstanceState.getSerializable("portModels");
            selectedPort = savedInstanceState.getParcelable("selectedPort");
            if (selectedPort == null && portModels != null && !portModels.isEmpty()) {
                selectedPort = portModels.get(0);
            }

            zoomLevel = savedInstanceState.getInt("zoomLevel");
            dateType = (ForecastActivity.DateType)savedInstanceState.getSerializable("dateType");
            windType = savedInstanceState.getInt("windType");
            showWarnings = savedInstanceState.getBoolean("showWarnings");
            currentForecastTypeIndex = savedInstanceState.getInt("currentForecastTypeIndex");
            // onCreateView set up the views before these values came back, so they get them now.
            windValueLegendText.setText(getResources().getString(R.string.wind_type_legend, windType));
            forecastGroupWidget.setWindType(windType);
            stormIceWarningLegendText.setVisibility(showWarnings ? View.VISIBLE : View.GONE);
            localTimeTextView.setText(dateType == ForecastActivity.DateType.UTC ? "UTC time" : "Local time");
            initZoom();
            onZoom(getView());


        }else{
            LogsHandler.logDevMessage("portapp", "showProgress - onActivityCreated");
            getActivityController().acceptOperation(31);
            // On first creation only the port list is loaded; its completion in onLoadFinished
            // starts the forecast loader.
            getLoaderManager().initLoader(PORTS_DATA_LOADER, null, this);
        }

        // The toolbar and its buttons belong to the activity, so their icons and listeners are set
        // here each time the fragment attaches.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        getActivity().setTitle(R.string.forecast_navigation_title);

        ImageView leftButton = (ImageView) getActivity().findViewById(R.id.leftButton);
        if (preselectedPortCode == null) {
            leftButton.setImageResource(R.drawable.icon_goto_menu);
        } else {
            leftButton.setImageResource(R.drawable.icon_back_arrow);
        }
        leftButton.setVisibility(View.VISIBLE);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivityController().acceptOperation(28);
            }
        });


        portLabel = (TextView) getActivity().findViewById(R.id.spinner);
        portLabel.setOnClickListener(this);
        // Only on restore is the forecast started here, because the port loader is not run in that
        // case.
        if (savedInstanceState != null && selectedPort != null) {
            portLabel.setText(MessageFormat.format("{0} {1}, {2}", selectedPort.getPortName(), selectedPort.getRegion(), selectedPort.getCountry()));
            startForecastLoader();
        }

        // The warnings icon reflects showWarnings, which may have come back from the saved state.
        showWarningsBtn = (ImageView) getActivity().findViewById(R.id.showWarningsBtn);
        showWarningsBtn.setVisibility(View.VISIBLE);
        showWarningsBtn.setOnClickListener(this);
        showWarningsBtn.setImageResource(showWarnings ? R.drawable.icon_ice_storm_active : R.drawable.icon_ice_storm_deactivated);

        ImageView showNormalBtn = (ImageView) getActivity().findViewById(R.id.showNormalBtn);
        showNormalBtn.setOnClickListener(this);

        ImageView showGraphBtn = (ImageView) getActivity().findViewById(R.id.showGraphBtn);
        showGraphBtn.setOnClickListener(this);
        showGraphBtn.setImageResource(R.drawable.icon_graph);
        // The tabular icon is shown as chosen and the graph icon as not, since this fragment is
        // the tabular view.
        showNormalBtn.setImageResource(R.drawable.icon_tabular_chosen);

        View shareBtn = getActivity().findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(this);

        getActivityController().acceptOperation(11);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The port list and selection are saved so a restore needs no new port load.
        outState.putSerializable("portModels", portModels);
        outState.putParcelable("selectedPort", selectedPort);

        outState.putInt("zoomLevel", zoomLevel);
        outState.putSerializable("dateType", dateType);
        outState.putInt("windType", windType);
        outState.putBoolean("showWarnings", showWarnings);
        outState.putInt("currentForecastTypeIndex", currentForecastTypeIndex);
    }

    /**
     * Shows progress and loads the forecast for the current date type, forecast type and selected
     * port; progress is hidden in onLoadFinished or by the sync handlers.
     */
    private void startForecastLoader() {
        LogsHandler.logDevMessage("portapp", "showProgress - startForecastLoader");
        getActivityController().acceptOperation(31);

        Bundle bundle = new Bundle();
        bundle.putSerializable("dateType", dateType);
        bundle.putInt("forecastType", forecastTypes[currentForecastTypeIndex]);
        bundle.putParcelable("portModel", selectedPort);

        // restartLoader is used once the loader exists because initLoader with an existing id
        // keeps the old arguments and would not reload with the new bundle.
        Loader dataLoader = getLoaderManager().getLoader(FORECAST_DATA_LOADER);
        if (dataLoader != null) {
            getLoaderManager().restartLoader(FORECAST_DATA_LOADER, bundle, this);
        } else {
            getLoaderManager().initLoader(FORECAST_DATA_LOADER, bundle, this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Gestures with two or more pointers go to the scale detector; single-pointer events go to
        // the gesture detector, which handles double tap.
        if (event.getPointerCount() > 1) {
            return scaleDetector.onTouchEvent(event);
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Toggles between the two zoom levels on double tap.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        // event when double tap occurs
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();

            Log.d("Double Tap", "Tapped at: (" + x + "," + y + ")");

            // Any level other than 2 becomes 2, so the level always alternates between 1 and 2.
            if (zoomLevel == 2) {
                zoomLevel = 1;
            } else {
                zoomLevel = 2;
            }
            initZoom();
            onZoom(getView());

            return true;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The port loader is created from initLoader with null args, so country and region stay
        // null there.
        if (id != FORECAST_DATA_LOADER) {
            String country = null;
            String region = null;
            if (args != null){
                country = args.getString("country");
                region = args.getString("region");
            }

            return new PortDataLoader(ApplicationController.getInstance(), country, region, preselectedPortCode);
        } else {
            // Forecast args always come from startForecastLoader, which puts all three keys; the
            // time zone is resolved here from the date type in the bundle.
            return new ForecastDataLoader(ApplicationController.getInstance(), this, args.getInt("forecastType"),
                    getTimezone((ForecastActivity.DateType) args.getSerializable("dateType")), (PortModel) args.getParcelable("portModel"));
        }
    }

    /**
     * Local time uses the selected port's time zone id, and UTC is used when the type is UTC or no
     * port is chosen; Java's TimeZone.getTimeZone returns GMT for an id it does not recognize.
     */
    private TimeZone getTimezone(ForecastActivity.DateType dateType) {
        if (dateType == ForecastActivity.DateType.LOCAL && selectedPort != null) {
            return TimeZone.getTimeZone(selectedPort.getTimezone());
        } else {
            return TimeZone.getTimeZone("UTC");
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        switch (loader.getId()) {

            // A null or empty port list leaves the label and the forecast unchanged.
            case PORTS_DATA_LOADER:
                portModels = (ArrayList<PortModel>) data;

                if (portModels != null && !portModels.isEmpty()) {

                    // The preselected code is matched against each port's code and the first match
                    // wins; if none matches, the first port is used below.
                    if (preselectedPortCode != null) {
                        for (PortModel model : portModels) {
                            if (preselectedPortCode.equals(model.getPortCode())) {
                                selectedPort = model;
                                break;
                            }
                        }
                    }

                    if (selectedPort == null) {
                        selectedPort = portModels.get(0);
                    }

                    String portLabelStr = MessageFormat.format("{0} {1}, {2}", selectedPort.getPortName(), selectedPort.getRegion(), selectedPort.getCountry());
                    portLabel.setText(portLabelStr);
                    startForecastLoader();
                }

                break;

            // The widget gets the latest threshold from setThreshold together with the forecast
            // type value, warnings flag and the time zone of the current date type.
            case FORECAST_DATA_LOADER:
                // forecast data received
                forecastGroupWidget.setData(portThresholdData,
                        forecastTypes[currentForecastTypeIndex],
                        showWarnings,
                        getTimezone(dateType),
                        (HashMap) data);

                // While a sync runs the progress indicator stays up; SYNC_FINISHED, SYNC_CANCELED
                // or the error dialog hides it instead.
                if (!syncInProgress) {
                    LogsHandler.logDevMessage("portapp", "hideProgress - loadFinished");
                    if (getActivityController() != null) {
                        getActivityController().acceptOperation(32);
                    }
                }

                // The widget is given the data before the empty check, so an empty result clears
                // the table and a toast explains why.
                if (data == null || ((HashMap) data).isEmpty()) {
                    showToast(getContext(), R.string.no_forecast_data);
                }

                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }


    /**
     * scale is the product of the pinch factors since onScaleBegin; lastScaleFactor is 0 at the
     * first factor after construction or after the else branch of onScale.
     */
    private float scale = 1.0f;
    private float lastScaleFactor = 0.0f;
    private ScaleGestureDetector scaleDetector;

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        float scaleFactor = scaleDetector.getScaleFactor();

        Log.i(TAG, "onScale" + scaleFactor);

        // A factor is multiplied in at the first step or when its sign matches the last one;
        // factors 0.9 then 0.8 give scale 0.72.
        if (lastScaleFactor == 0 || (Math.signum(scaleFactor) == Math.signum(lastScaleFactor))) {
            scale *= scaleFactor;
            lastScaleFactor = scaleFactor;
        } else {
            lastScaleFactor = 0;
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Each gesture starts from 1.0 so only that gesture's factors decide the step in
        // onScaleEnd.
        scale = 1.0f;
        Log.d(TAG, "onScaleBegin");

        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        int previousForecastTypeIndex = currentForecastTypeIndex;

        Log.d(TAG, "onScaleEnd - scale: " + scale);

        // Pinching in (scale below 1) moves to the next forecast type and pinching out to the
        // previous one, clamped to 0..2; for example index 0 with scale 0.72 becomes 1, so the
        // loader gets the value 5.
        if (scale < 1.0f && currentForecastTypeIndex < 2) {
            currentForecastTypeIndex++;
        } else if (scale > 1.0f && currentForecastTypeIndex > 0) {
            currentForecastTypeIndex--;
        }

        // The forecast reloads only when the index moved, so a pinch at either end does nothing.
        if (previousForecastTypeIndex != currentForecastTypeIndex) {
            startForecastLoader();
        }
    }

    @Override
    public void setThreshold(ThresholdModel threshold) {
        portThresholdData = threshold;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.dateLegendText:
            case R.id.localTimeLegendText:

                String dateText;

                // LOCAL and UTC alternate; the new type takes effect through the reloaded
                // forecast, whose time zone comes from getTimezone.
                if (dateType == ForecastActivity.DateType.UTC) {
                    dateType = ForecastActivity.DateType.LOCAL;
                    dateText = "Local time";
                } else {
                    dateType = ForecastActivity.DateType.UTC;
                    dateText = "UTC time";
                }

                localTimeTextView.setText(dateText);
                startForecastLoader();
                break;

            case R.id.gustLegendText:
            case R.id.meanLegendText:
            case R.id.windLegendText:

                if (windType == 10) {
                    windType = 50;
                } else {
                    windType = 10;
                }
                // Wind type changes only relabel the legend and tell the widget; no reload is
                // started.
                windValueLegendText.setText(getResources().getString(R.string.wind_type_legend, windType));
                forecastGroupWidget.setWindType(windType);
                break;

            case R.id.showGraphBtn:

                // When warnings are on, the widget's warnings, the legend row and the icon are
                // switched off before moving to the graph view.
                if (this.showWarnings) {
                    this.forecastGroupWidget.setShowWarnings(false);
                    this.stormIceWarningLegendText.setVisibility(View.GONE);

                    this.showWarningsBtn.setImageResource(R.drawable.icon_ice_storm_deactivated);
                }
                getActivityController().acceptOperation(Controller.GO_TO_GRAPH_VIEW);
                break;

            case R.id.showWarningsBtn:

                // Toggles warnings on the widget and keeps the legend row and toolbar icon in step
                // with the flag.
                this.showWarnings = !this.showWarnings;
                this.forecastGroupWidget.setShowWarnings(this.showWarnings);
                if (this.showWarnings) {
                    this.stormIceWarningLegendText.setVisibility(View.VISIBLE);
                    this.showWarningsBtn.setImageResource(R.drawable.icon_ice_storm_active);
                } else {
                    this.stormIceWarningLegendText.setVisibility(View.GONE);
                    this.showWarningsBtn.setImageResource(R.drawable.icon_ice_storm_deactivated);
                }

                break;

            case R.id.spinner:
                FragmentManager fm = getFragmentManager();
                // The dialog is shown only if none with this tag exists, so repeated taps do not
                // stack dialogs.
                Fragment currentFragment = fm.findFragmentByTag("SelectPortZoneDialog");
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                if (currentFragment == null) {

                    float actionBarHeight = 0;
                    TypedValue tv = new TypedValue();
                    // The action bar height comes from the theme attribute and stays 0 if it
                    // cannot be resolved.
                    if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                    }

                    SelectPortZoneDialog dialog = SelectPortZoneDialog.newInstance(actionBarHeight, portModels);
                    dialog.setDialogListener(new SelectPortZoneDialog.DialogListener() {

                        @Override
                        public void onAdd() {
                            getActivityController().acceptOperation(Controller.GO_TO_ADD_PORTS);
                        }

                        @Override
                        public void onSave(DialogFragment dialog, Object selectedPortModelObj) {
                            // A chosen port replaces the selection, its code is sent to the
                            // controller, the label is rebuilt with bold name and small region and
                            // country, and the forecast reloads.
                            selectedPort = (PortModel) selectedPortModelObj;
                            getActivityController().acceptOperation(Controller.SEND_PORT_CODE, new String[]{selectedPort.getPortCode()});
                            portLabel.setText(Html.fromHtml("<b>" + selectedPort.getPortName() + " </b><small>" + selectedPort.getRegion() + ", " + selectedPort.getCountry() + "</small>"));
                            startForecastLoader();
                        }

                        @Override
                        public void onCancel(DialogFragment dialog) {

                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                    dialog.show(fragmentTransaction, "SelectPortZoneDialog");
                }
                break;

            case R.id.shareBtn:
                shareForecast();
                break;

        }
    }

    /**
     * Copies the level 2 set when zoomLevel is 2 and the level 1 set otherwise into the active
     * values that onZoom applies.
     */
    private void initZoom() {
        if (zoomLevel == 2) {
            warningsContainerHeight = warningsContainerHeight2;
            fontSizeZoom = fontSizeZoom2;
            valueMinWidthZoom = valueMinWidthZoom2;
            legendMinWidthZoom = legendMinWidthZoom2;
            textValueHeight = textValueHeight2;
        } else {
            warningsContainerHeight = warningsContainerHeight1;
            fontSizeZoom = fontSizeZoom1;
            valueMinWidthZoom = valueMinWidthZoom1;
            legendMinWidthZoom = legendMinWidthZoom1;
            textValueHeight = textValueHeight1;
        }
    }

    private void shareForecast() {
        String to = "";
        String subject = "";
        String body = "";

        // Recipient, subject and body are empty so the user fills them in; the attachment is null
        // when the screenshot could not be made.
        sendEmail(to, subject, body, getChartScreenshot(), "message/rfc822");
    }

    /**
     * ACTION_SEND with type message/rfc822 and the image as EXTRA_STREAM is shown through a
     * chooser so the user picks the app.
     */
    private void sendEmail(String to, String subject, String body, Uri attachment, String type) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);


        emailIntent.setType(type);
        startActivityForResult(Intent.createChooser(emailIntent, "Choose an email application..."), 0);
    }

    /**
     * Builds one image with the toolbar across the top, the legend below it on the left and the
     * chart to its right, writes it as PNG to the external cache dir and returns a FileProvider
     * URI; returns null when a needed view is missing or writing fails.
     */
    private Uri getChartScreenshot() {

        if (legendContainer == null || forecastGroupWidget == null || toolbar == null) {
            return null;
        }

        Calendar c = GregorianCalendar.getInstance();
        c.setTime(new Date());

        // The date in the file name is day.month.year with month made 1-based, so a second share
        // on the same day writes over the same file.
        String dateStr = c.get(Calendar.DAY_OF_MONTH) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.YEAR);
        String fileName = this.getString(R.string.app_name) + "_" + dateStr + ".png";

        Bitmap legendBitmap = loadBitmapFromView(legendContainer, legendContainer.getWidth(), legendContainer.getHeight());

        // Drawing cache is turned on for every item widget only while the chart is drawn, then
        // turned off again.
        ForecastWidget[] widgets = forecastGroupWidget.getForecastWidgets();
        setDrawingCacheEnabled(widgets, true);
        Bitmap chartBitmap = loadBitmapFromView(forecastGroupWidget, forecastGroupWidget.getWidth(), forecastGroupWidget.getHeight());
        setDrawingCacheEnabled(widgets, false);

        Bitmap titleBitmap = loadBitmapFromView(toolbar, toolbar.getWidth(), toolbar.getHeight());

        // Width is legend plus chart and height is toolbar plus the taller of legend and chart; a
        // 300x800 legend, 2000x900 chart and 168px toolbar give 2300x1068.
        Bitmap mergedBitmap = Bitmap.createBitmap(legendBitmap.getWidth() + chartBitmap.getWidth(), titleBitmap.getHeight()
                + Math.max(legendBitmap.getHeight(), chartBitmap.getHeight()), legendBitmap.getConfig());

        Canvas canvas = new Canvas(mergedBitmap);

        canvas.drawBitmap(titleBitmap, 0, 0, null);
        canvas.drawBitmap(legendBitmap, 0, titleBitmap.getHeight(), null);
        canvas.drawBitmap(chartBitmap, legendBitmap.getWidth(), titleBitmap.getHeight(), null);

        try {
            File file = new File(getContext().getExternalCacheDir(), fileName);
            FileOutputStream out = new FileOutputStream(file);
            mergedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return FileProvider.getUriForFile(getContext(), ApplicationController.getInstance().getFileAuthority(), file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Draws a view into a new ARGB bitmap on a white background, so transparent parts come out
     * white; the view must be laid out with nonzero size, since Bitmap.createBitmap rejects a zero
     * width or height.
     */
    private static Bitmap loadBitmapFromView(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Walks each forecast widget and each of its item widgets, skipping null arrays.
     */
    private void setDrawingCacheEnabled(ForecastWidget[] forecastWidgets, boolean enabled) {
        if (forecastWidgets == null) {
            return;
        }

        for (ForecastWidget widget : forecastWidgets) {
            ForecastItemWidget2[] items = widget.getForecastItemWidgets();
            if (items != null) {
                for (ForecastItemWidget2 item : items) {
                    item.setDrawingCacheEnabled(enabled);
                }
            }
        }
    }

    /**
     * True between SYNC_STARTED and the end of a sync; while set, finished forecast loads leave
     * the progress indicator up.
     */
    private boolean syncInProgress = false;

    @Override
    public void performAction(final int operation) {
        switch (operation) {
            case SYNC_STARTED:
                syncInProgress = true;
                break;

            // Finished and cancelled syncs both hide progress and reload the forecast so it shows
            // the current stored data.
            case SYNC_FINISHED:
                syncInProgress = false;
                LogsHandler.logDevMessage("portapp", "hideProgress - SYNC_FINISHED");
                getActivityController().acceptOperation(32);
                startForecastLoader();
                break;

            case SYNC_CANCELED:
                syncInProgress = false;
                LogsHandler.logDevMessage("portapp", "hideProgress - SYNC_CANCELED");
                getActivityController().acceptOperation(32);
                startForecastLoader();
                break;

            case SYNC_ERROR:
                // On a sync error the user chooses to retry, to leave without sync data, or to
                // keep the previous data, which clears the sync flag and hides progress.
                Utils.checkSyncStatus((AbstractActivity) getActivityController(), new Utils.CheckSyncDialog() {
                    @Override
                    public void tryAnotherSync() {
                        // A retry shows progress and repeats operation 11, the one
                        // onActivityCreated issues at its end.
                        getActivityController().acceptOperation(31);
                        getActivityController().acceptOperation(11);
                    }

                    @Override
                    public void continueWithoutSyncData() {
                        getActivityController().acceptOperation(28);
                    }

                    @Override
                    public void continueWithPreviousSyncedData() {
                        syncInProgress = false;
                        LogsHandler.logDevMessage("portapp", "hideProgress - SYNC_ERROR");
                        getActivityController().acceptOperation(32);
                    }
                });
                break;
            // Any other operation is handled by the base fragment.
            default:
                super.performAction(operation);
        }
    }
}
