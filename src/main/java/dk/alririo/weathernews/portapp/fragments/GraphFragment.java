/*
 * Shows a port's forecast as three stacked GraphView charts for visibility, wind and sea waves,
 * beside a GraphGroupWidget and a legend column, all sized from the screen height. On a fresh
 * start the port loader (id 1) runs first; its result picks selectedPort and then starts the
 * forecast loader (id 0), whose day map feeds both setGraphs and the widget, together with
 * whatever thresholds setThreshold last stored. Taps on the legend switch the wind height or the
 * time zone, and the port label opens a selection dialog; each of these changes a field and
 * restarts the forecast loader with it. State saved in onSaveInstanceState is read back in
 * onActivityCreated, which then skips the port loader, and the share button composes a PNG of
 * toolbar, legend and graphs for an email chooser.
 */
package dk.alririo.weathernews.portapp.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.PointsGraphSeries;

import dk.alririo.common.fragments.AbstractFragment;
import dk.alririo.weathernews.portapp.ApplicationController;
import dk.alririo.weathernews.portapp.Controller;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.activities.ForecastActivity;
import dk.alririo.weathernews.portapp.dialogs.SelectPortZoneDialog;
import dk.alririo.weathernews.portapp.loaders.forecastScreen.ForecastDataLoader;
import dk.alririo.weathernews.portapp.loaders.forecastScreen.PortDataLoader;
import dk.alririo.weathernews.portapp.models.ForeCastDayModel;
import dk.alririo.weathernews.portapp.models.ForeCastItemModel;
import dk.alririo.weathernews.portapp.models.PortModel;
import dk.alririo.weathernews.portapp.models.ThresholdModel;
import dk.alririo.weathernews.portapp.preferences.UserPreferences;
import dk.alririo.weathernews.portapp.utils.Utils;
import dk.alririo.weathernews.portapp.widgets.GraphGroupWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This is graph view fragment, which is used to show forecast data also
 */
public class GraphFragment extends AbstractFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, IForecastFragment {
    /**
     * Looked up from the activity in onActivityCreated; drawn as the top strip of the shared
     * screenshot, which is skipped while this is still null.
     */
    private Toolbar toolbar;
    /**
     * LOCAL makes getTimezone use the selected port's zone, UTC uses UTC; flipped by the date and
     * local-time legend taps.
     */
    private ForecastActivity.DateType dateType = ForecastActivity.DateType.LOCAL;
    /**
     * Only 10 or 50 are assigned; 10 selects the gust/wind thresholds and the 10M forecast fields,
     * any other value the 50 variants.
     */
    private int windType = 10;
    private GraphView graphVisibility;
    private GraphView graphSea;
    private GraphView graphWind;
    private GraphGroupWidget graphGroupWidget;
    /**
     * Passed to the widget both on creation and with every forecast result; only saved state
     * changes it here.
     */
    private boolean showWarnings = false;
    private TextView portLabel;
    private PortModel selectedPort;
    private ArrayList<PortModel> portModels;
    /**
     * Read through currentForecastTypeIndex; the picked value goes to the forecast loader as its
     * "forecastType" argument.
     */
    private final int[] forecastTypes = {2, 5, 7};
    /**
     * Used as an index into forecastTypes, so it must stay in 0..2 or startForecastLoader throws
     * ArrayIndexOutOfBoundsException; it starts from the "forecastType" argument.
     */
    private int currentForecastTypeIndex = 0;
    private TextView windValueLegendText;
    /**
     * Filled by setThreshold and read only when a forecast load finishes; while null every graph
     * keeps its threshold lines at 0.
     */
    private ThresholdModel portThresholdData;
    /**
     * Null when no port was asked for; then the first loaded port is shown and the left toolbar
     * button gets the menu icon instead of the back arrow.
     */
    private String preselectedPortCode;
    private TextView localTimeTextView;
    private TextView seaScale;
    private View graphSpacer1;
    private View graphSpacer2;
    private View legendContainer;

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @param forecastType The forecast type
     * @param portCode     The port selected
     * @return A new instance of fragment GraphFragment.
     */
    public static GraphFragment newInstance(int forecastType, String portCode) {
        // The two arguments are read back under the same keys in onCreate, so a recreated fragment
        // keeps them.
        GraphFragment fragment = new GraphFragment();
        Bundle args = new Bundle();
        args.putInt("forecastType", forecastType);
        args.putString("portCode", portCode);
        fragment.setArguments(args);
        return fragment;
    }

    public GraphFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the public constructor is used directly; the index then stays
        // 0 and no port is preselected.
        if (getArguments() != null) {
            currentForecastTypeIndex = getArguments().getInt("forecastType");
            preselectedPortCode = getArguments().getString("portCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forecast_graph_view, container, false);
        seaScale = (TextView) rootView.findViewById(R.id.seaScale);
        legendContainer = rootView.findViewById(R.id.legendContainer);
        TextView dateTextView = (TextView) rootView.findViewById(R.id.dateLegendText);
        localTimeTextView = (TextView) rootView.findViewById(R.id.localTimeLegendText);
        windValueLegendText = (TextView) rootView.findViewById(R.id.windValueLegendText);
        // At this point windType still holds its field default, because saved state is only
        // restored later in onActivityCreated.
        windValueLegendText.setText(getString(R.string.wind_type_legend, windType));
        TextView windTextView = (TextView) rootView.findViewById(R.id.windLegendText);
        TextView meanTextView = (TextView) rootView.findViewById(R.id.meanLegendText);
        TextView gustTextView = (TextView) rootView.findViewById(R.id.gustLegendText);
        dateTextView.setOnClickListener(this);
        localTimeTextView.setOnClickListener(this);
        gustTextView.setOnClickListener(this);
        meanTextView.setOnClickListener(this);
        windTextView.setOnClickListener(this);
        rootView.findViewById(R.id.windClick).setOnClickListener(this);

        graphGroupWidget = (GraphGroupWidget) rootView.findViewById(R.id.graphGroupWidget);
        graphGroupWidget.setWindType(windType);
        graphGroupWidget.setShowWarnings(showWarnings);
        graphSpacer1 = rootView.findViewById(R.id.graphSpacer1);
        graphSpacer2 = rootView.findViewById(R.id.graphSpacer2);
        graphVisibility = (GraphView) rootView.findViewById(R.id.graphVisibility);
        graphSea = (GraphView) rootView.findViewById(R.id.graphSea);
        graphWind = (GraphView) rootView.findViewById(R.id.graphWind);
        // Showing help dialog
        UserPreferences userPreferences = UserPreferences.getInstance();
        if (userPreferences.showForecastHelp(getActivity())) {
            HelpDialogFragment dialogFragment = HelpDialogFragment.newInstance(HelpDialogFragment.ScreenType.FORECAST);
            dialogFragment.setDialogListener(new HelpDialogFragment.DialogListener() {
                @Override
                public void onDismiss() {
                    UserPreferences.getInstance().setShowForecastHelp(getActivity(), false);
                }
            });
            showDialog(dialogFragment);
        }
        int[] dim = Utils.getScreenDimensions(getActivity());
        int actionBarHeight = Utils.getActionBarHeight(getActivity());
        // Height left for the graphs once the action bar and a further 79 dp block are subtracted
        // from the screen height held in dim[1].
        int screenHeightWithoutActionBar = dim[1] - actionBarHeight - Utils.pxFromDp(getContext(),79);
        //applying screen size ratio
        ViewGroup.LayoutParams layoutParams = graphVisibility.getLayoutParams();
        // The graphs split that height 3:6:5 out of 14 parts. For 1515 px this gives 324, 649 and
        // 541 px after integer division, so a pixel or two can be lost to rounding.
        int visibilityGraphHeight = screenHeightWithoutActionBar*3/14;
        layoutParams.height = visibilityGraphHeight;
        layoutParams = graphWind.getLayoutParams();
        int windGraphHeight = screenHeightWithoutActionBar*6/14;
        layoutParams.height = windGraphHeight;
        layoutParams = graphSea.getLayoutParams();
        int seaGraphHeight = screenHeightWithoutActionBar*5/14;
        layoutParams.height = seaGraphHeight;

        // Each scale label gets the same height as its graph so the stacked label lines sit beside
        // the graph they describe.
        TextView visibilityScale = (TextView) rootView.findViewById(R.id.visibilityScale);
        TextView windScale = (TextView) rootView.findViewById(R.id.windScale);
        TextView seaScale = (TextView) rootView.findViewById(R.id.seaScale);
        visibilityScale.getLayoutParams().height = visibilityGraphHeight;
        windScale.getLayoutParams().height = windGraphHeight;
        seaScale.getLayoutParams().height = seaGraphHeight;
        // A quarter of the visibility graph height, capped at 44 px: a 324 px graph gives 81,
        // capped to 44; a 140 px graph gives 35.
        int scaleTextSize = Math.min(visibilityGraphHeight/4, 44); //capped at 44px
        visibilityScale.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        windScale.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        seaScale.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        // With a 44 px scale the legend would be 66 px, then cut to whatever pixel size 16 dp
        // resolves to.
        int legendTextSize = (int)(scaleTextSize * 1.5); //legend is 1.5 times the y-scale
        int legendTextSizeMax = Utils.pxFromDp(getContext(), 16); // but not bigger than 16dp.
        legendTextSize = legendTextSize > legendTextSizeMax ? legendTextSizeMax : legendTextSize;
        windValueLegendText.setTextSize(TypedValue.COMPLEX_UNIT_PX, legendTextSize);
        localTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, legendTextSize);
        gustTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, legendTextSize);
        meanTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, legendTextSize);
        ((TextView)rootView.findViewById(R.id.visibilityLegendText)).setTextSize(TypedValue.COMPLEX_UNIT_PX, legendTextSize);
        ((TextView)rootView.findViewById(R.id.windLegendText)).setTextSize(TypedValue.COMPLEX_UNIT_PX, legendTextSize);
        ((TextView)rootView.findViewById(R.id.waveLegendText)).setTextSize(TypedValue.COMPLEX_UNIT_PX, legendTextSize);
        ((TextView)rootView.findViewById(R.id.seaLegendText)).setTextSize(TypedValue.COMPLEX_UNIT_PX, legendTextSize);
        ((TextView)rootView.findViewById(R.id.swellLegendText)).setTextSize(TypedValue.COMPLEX_UNIT_PX, legendTextSize);
        ((TextView)rootView.findViewById(R.id.dateLegendText)).setTextSize(TypedValue.COMPLEX_UNIT_PX, legendTextSize);

        // The legend column width is the measured width of a fixed sample string at the legend
        // text size, so the column widens with the text.
        Paint mPaint = new Paint();
        mPaint.setTextSize(legendTextSize);
        int textWidth = (int) mPaint.measureText("MMLocalMtimeMM");
        legendContainer.getLayoutParams().width = textWidth;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restoring from saved state reuses the saved port list, so the port loader is not started
        // and the forecast loader runs at once.
        if (savedInstanceState != null) {
            portModels = (ArrayList<PortModel>) savedInstanceState.getSerializable("portModels");
            selectedPort = savedInstanceState.getParcelable("selectedPort");
            // A saved list without a saved selection falls back to its first port, so
            // startForecastLoader gets a port whenever one exists.
            if (selectedPort == null && (portModels != null && !portModels.isEmpty())) {
                selectedPort = portModels.get(0);
            }
            dateType = (ForecastActivity.DateType) savedInstanceState.getSerializable("dateType");
            windType = savedInstanceState.getInt("windType");
            showWarnings = savedInstanceState.getBoolean("showWarnings");
            currentForecastTypeIndex = savedInstanceState.getInt("currentForecastTypeIndex");
            // onCreateView set up the views before these values came back, so they get them now.
            windValueLegendText.setText(getString(R.string.wind_type_legend, windType));
            graphGroupWidget.setWindType(windType);
            localTimeTextView.setText(dateType == ForecastActivity.DateType.UTC ? "UTC time" : "Local time");
            startForecastLoader();
        } else {
            // Fresh start: code 31 goes to the activity controller before the port loader starts,
            // matching the 32 sent when a load finishes.
            getActivityController().acceptOperation(31);
            //Start port loader
            LoaderManager loaderManager = getLoaderManager();
            // Started with null args, which is why onCreateLoader tolerates a null bundle for id
            // 1.
            loaderManager.initLoader(1, null, this);
        }

        // The toolbar, its buttons and the port label live in the activity layout, not in this
        // fragment's view.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        getActivity().setTitle(R.string.forecast_navigation_title);
        ImageView leftButton = (ImageView) getActivity().findViewById(R.id.leftButton);
        // Back arrow when a port code was passed in, menu icon otherwise; either way the click
        // sends 28 to the controller.
        if (preselectedPortCode == null) {
            leftButton.setImageResource(R.drawable.icon_goto_menu);
        } else {
            leftButton.setImageResource(R.drawable.icon_back_arrow);
        }
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivityController().acceptOperation(28);
            }
        });
        portLabel = (TextView) getActivity().findViewById(R.id.spinner);
        portLabel.setOnClickListener(this);
        // Only needed after restoration; on a fresh start the label is filled when the port loader
        // finishes.
        if (savedInstanceState != null && selectedPort != null) {
            portLabel.setText(selectedPort.getPortName() + " " + selectedPort.getRegion() + ", " + selectedPort.getCountry());
        }

        ImageView showWarn = (ImageView) getActivity().findViewById(R.id.showWarningsBtn);
        showWarn.setVisibility(View.GONE);
        //graphBtn
        ImageView showNormal = (ImageView) getActivity().findViewById(R.id.showNormalBtn);
        showNormal.setOnClickListener(this);
        ImageView showGraph = (ImageView) getActivity().findViewById(R.id.showGraphBtn);
        showGraph.setOnClickListener(this);
        showGraph.setImageResource(R.drawable.icon_graph_chosen);
        showNormal.setImageResource(R.drawable.icon_tabular);

        //Share forecast button
        View shareBtn = getActivity().findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(this);
        // One tiled drawable repeats the gradient horizontally and serves as the background of
        // both spacers between graphs.
        Bitmap repeatBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.graph_gradiant);
        BitmapDrawable repeatBitmapDrawable = new BitmapDrawable(repeatBitmap);
        repeatBitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
        graphSpacer1.setBackground(repeatBitmapDrawable);
        graphSpacer2.setBackground(repeatBitmapDrawable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys here must match the ones read in onActivityCreated; portModels must be a
        // Serializable list and selectedPort a Parcelable.
        super.onSaveInstanceState(outState);
        outState.putSerializable("portModels", portModels);
        outState.putParcelable("selectedPort", selectedPort);
        outState.putSerializable("dateType", dateType);
        outState.putInt("windType", windType);
        outState.putBoolean("showWarnings", showWarnings);
        outState.putInt("currentForecastTypeIndex", currentForecastTypeIndex);
    }

    /**
     * Start loader, this method should be called every time, where loader needs to be loaded.
     */
    private void startForecastLoader() {
        // Sends 31 to the controller on every (re)start; onLoadFinished sends 32 when the data
        // arrives.
        getActivityController().acceptOperation(31);
        Bundle args = new Bundle();
        args.putSerializable("dateType", dateType);
        args.putInt("forecastType", forecastTypes[currentForecastTypeIndex]);
        args.putParcelable("portModel", selectedPort);
        // initLoader on an existing id keeps the old loader and ignores new args, so an existing
        // loader is restarted to make the new port, wind height or time zone take effect.
        Loader loader = getLoaderManager().getLoader(0);
        if (loader != null) {
            getLoaderManager().restartLoader(0, args, this);
        } else {
            getLoaderManager().initLoader(0, args, this);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Id 1 builds the port loader; args is null when called from the fresh-start path, so
        // country and region come through as null.
        if (id == 1) {
            String country = args == null ? null : args.getString("country");
            String region = args == null ? null : args.getString("region");
            return new PortDataLoader(getActivity(), country, region, preselectedPortCode);
        }
        //Else it's a forecast loader
        int fType = args.getInt("forecastType");
        // The time zone is fixed when the loader is created, which is why toggling dateType has to
        // restart the loader.
        TimeZone timeZone = getTimezone((ForecastActivity.DateType) args.getSerializable("dateType"));
        PortModel portModel = args.getParcelable("portModel");
        return new ForecastDataLoader(getActivity(), this, fType, timeZone, portModel);
    }

    @Override
    //Called when a loader finishes; sets up the UI from the loaded data
    public void onLoadFinished(Loader loader, Object data) {
        // Dispatches on loader id: 1 delivers the port list, 0 the forecast day map.
        switch (loader.getId()) {
            case 1:
                portModels = (ArrayList<PortModel>) data;
                // A null or empty port list ends here: no label, no forecast load, and no 32 is
                // sent to the controller.
                if (portModels != null && !portModels.isEmpty()) {
                    // Matches the preselected code against each port's code and keeps the first
                    // hit.
                    if (preselectedPortCode != null) {
                        for(PortModel model: portModels){
                            if(preselectedPortCode.equals(model.getPortCode()))
                            {
                                selectedPort = model;
                                break;
                            }
                        }
                    }
                    // If no code matched, a port chosen earlier is kept; only when none exists
                    // does the first port in the list become the selection.
                    if (selectedPort == null) {
                        selectedPort = portModels.get(0);
                    }
                    StringBuilder portLong = new StringBuilder();
                    portLong.append(selectedPort.getPortName());
                    portLong.append(" ");
                    portLong.append(selectedPort.getRegion());
                    portLong.append(", ");
                    portLong.append(selectedPort.getCountry());
                    portLabel.setText(portLong.toString());
                    //Request the other part of data, the forecast.
                    getActivityController().acceptOperation(32);
                    startForecastLoader();
                }
                break;
            case 0:
                // The widget and the three graphs receive the same data and the same stored
                // thresholds, so they agree on levels.
                graphGroupWidget.setData(portThresholdData, forecastTypes[currentForecastTypeIndex], showWarnings, getTimezone(dateType), (HashMap<String, ForeCastDayModel>) data);
                setGraphs((HashMap<String, ForeCastDayModel>) data, portThresholdData);
                // Sent after drawing, pairing with the 31 sent when the loader was started.
                getActivityController().acceptOperation(32);
                break;
        }
    }

    /**
     * Used to render graph. It is called from onLoadFinished() method.
     *
     * @param foreCastValues    Forecast data
     * @param portThreshold     Thresholds of the selected port
     */
    private void setGraphs(HashMap<String, ForeCastDayModel> foreCastValues, ThresholdModel portThreshold) {
        //Sorted dates
        List<String> sortedDateList = new ArrayList<>();
        // Keys are sorted as strings, so the days come out in lexicographic order; they are
        // chronological only if the key format sorts that way.
        sortedDateList.addAll(foreCastValues.keySet());
        Collections.sort(sortedDateList);
        //Build regular forecast list
        ArrayList<ForeCastItemModel> items = new ArrayList<>();
        // Items of all days are concatenated, and each item's position in this list becomes its x
        // value in every graph.
        for (int i = 0, size = sortedDateList.size(); i < size; i++) {
            items.addAll(foreCastValues.get(sortedDateList.get(i)).foreCastItemModels);
        }
        // All three graphs take the same item list and the same x range, so a given time lines up
        // vertically across them.
        drawVisibilityGraph(portThreshold, items);
        drawingWindGraph(portThreshold, items);
        drawingSeaGraph(portThreshold, items);
    }

    /***
     * This method is responsible to draw the 'sea' graph based on the wave information from portThreshold and the list of forecast models
     *
     * @param portThreshold thresholds for sea and swell wave information
     * @param items list of forecast models used for drawing the sea graph
     */
    private void drawingSeaGraph(ThresholdModel portThreshold, ArrayList<ForeCastItemModel> items) {

        //Setting up Graph view
        GraphView graphView = graphSea;
        // The graph's own labels are hidden by text size 0; the seaScale TextView shows the y
        // values instead.
        graphView.getViewport().setYAxisBoundsManual(true);
        graphView.getViewport().setMinY(0);
        graphView.getViewport().setMinX(0);
        graphView.getViewport().setMaxX(items.size());
        graphView.removeAllSeries();
        graphView.getGridLabelRenderer().setTextSize(0);
        graphView.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
        graphView.getGridLabelRenderer().setNumVerticalLabels(6);
        graphView.getGridLabelRenderer().setHighlightZeroLines(false);

        // Without thresholds all four stay 0, and since the sea series use the at-or-above rule
        // every value of 0 or more gets a red dot.
        double redLineY = 0;
        double yellowLineY = 0;
        double greenLineY = 0;
        double blueLineY = 0;

        if(portThreshold != null){
            redLineY = portThreshold.sea.warning;
            yellowLineY = portThreshold.sea.caution;
            greenLineY = portThreshold.swell.warning;
            blueLineY = portThreshold.swell.caution;
        }

        int size = items.size();
        double maxY = 0;
        List<Double> pointsList = new ArrayList<>();
        List<Double> swellPointsList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            double waveSea;
            double waveSwell;

            waveSea = items.get(i).waveSea;
            waveSwell = items.get(i).waveSwell;

            // One y range covers both series, so the larger of sea and swell sets the top of the
            // graph.
            maxY = Math.max(maxY, waveSea);
            maxY = Math.max(maxY, waveSwell);
            pointsList.add(waveSea);
            swellPointsList.add(waveSwell);
        }
        // Rounded up to a whole number: a peak of 3.2 gives 4, and the scale then reads 4, 3, 2,
        // 1, 0.
        maxY = Math.ceil(maxY); //Always round up

        graphView.getViewport().setMaxY(maxY);

        // A fixed symbol set with '.' keeps the scale text independent of the device locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.UK);
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');
        DecimalFormat decimalFormat = new DecimalFormat("0.#", symbols);

        // Five lines from the top value down to 0 in quarter steps of maxY.
        seaScale.setText(String.format("%1$s\n%2$s\n%3$s\n%4$s\n%5$s",
                decimalFormat.format(maxY),
                decimalFormat.format(0.75 * maxY),
                decimalFormat.format(0.5 * maxY),
                decimalFormat.format(0.25 * maxY),
                0));

        // Swell is drawn first as a solid line with round points; the sea series follows with a
        // dotted line and rectangles, so it lies on top.
        drawCustomLineSeries(graphView, blueLineY, greenLineY, true, swellPointsList, PointsGraphSeries.Shape.POINT, ContextCompat.getColor(getContext(), R.color.graph_dark_blue), false, ContextCompat.getColor(getContext(), R.color.graph_light_blue));
        drawCustomLineSeries(graphView, yellowLineY, redLineY, true, pointsList, PointsGraphSeries.Shape.RECTANGLE, ContextCompat.getColor(getContext(), R.color.graph_dark_blue), true, ContextCompat.getColor(getContext(), R.color.graph_dark_blue));
    }

    /**
     * Draws visibility graph.
     *
     * @param portThreshold Thresholds of the selected port
     * @param items         Forecast items to draw
     */
    private void drawVisibilityGraph(ThresholdModel portThreshold, ArrayList<ForeCastItemModel> items) {
        GraphView graphView = graphVisibility;
        // The y range -0.7 to 2.3 leaves room below level 0 and above level 2 so the three level
        // points are not cut off.
        graphView.getViewport().setYAxisBoundsManual(true);
        graphView.getViewport().setMinY(-0.7);
        graphView.getViewport().setMaxY(2.3);
        graphView.getViewport().setMinX(0);
        graphView.getViewport().setMaxX(items.size());
        graphView.removeAllSeries();
        graphView.getGridLabelRenderer().setTextSize(0);
        graphView.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
        graphView.getGridLabelRenderer().setNumVerticalLabels(4);
        graphView.getGridLabelRenderer().setHighlightZeroLines(false);

        double yellowVisibility = 0;
        double redVisibility = 0;
        if(portThreshold != null){
            yellowVisibility = portThreshold.visibility.caution;
            redVisibility = portThreshold.visibility.warning;
        }
        int size = items.size();
        List<Double> pointsList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            double visibility = items.get(i).visibility;
            // Visibility becomes a level: with warning 1.0 and caution 2.0, a value of 0.5 gives
            // 0, 1.5 gives 1 and 3.0 gives 2. Without thresholds, any value above 0 gives 2.
            if (visibility <= redVisibility) {
                pointsList.add(0.0);
            } else if (visibility <= yellowVisibility) {
                pointsList.add(1.0);
            } else {
                pointsList.add(2.0);
            }
        }
        // With limits 0 and 1.0 and the at-or-below rule, level 0 is red, level 1 yellow and level
        // 2 gets the default green.
        drawCustomLineSeries(graphView, 0, 1.0, false, pointsList, PointsGraphSeries.Shape.POINT, ContextCompat.getColor(getContext(), R.color.graph_visibility_line), false, ContextCompat.getColor(getContext(), R.color.graph_green));
    }

    /**
     * Method to draw graph. This method is responsible to draw wind graph
     *
     * @param portThreshold Thresholds of the selected port
     * @param items         Forecast items to draw
     */
    private void drawingWindGraph(ThresholdModel portThreshold, ArrayList<ForeCastItemModel> items) {
        //Setting up Graph view
        GraphView graphView = graphWind;
        // The y range is fixed at 0 to 50, so wind values above 50 fall outside the visible area.
        graphView.getViewport().setYAxisBoundsManual(true);
        graphView.getViewport().setMinY(0);
        graphView.getViewport().setMaxY(50);
        graphView.getViewport().setMinX(0);
        graphView.getViewport().setMaxX(items.size());
        graphView.removeAllSeries();
        graphView.getGridLabelRenderer().setTextSize(0);
        graphView.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
        graphView.getGridLabelRenderer().setNumVerticalLabels(7);
        graphView.getGridLabelRenderer().setHighlightZeroLines(false);

        double redLineY = 0;
        double yellowLineY = 0;
        double blueLineY = 0;
        double greenLineY = 0;

        if (portThreshold == null){
            // No thresholds: all lines stay at 0
        } else if (windType == 10) {
            redLineY = portThreshold.gust.warning;
            yellowLineY = portThreshold.gust.caution;
            blueLineY = portThreshold.wind.warning;
            greenLineY = portThreshold.wind.caution;
        } else {
            redLineY = portThreshold.gust50.warning;
            yellowLineY = portThreshold.gust50.caution;
            blueLineY = portThreshold.wind50.warning;
            greenLineY = portThreshold.wind50.caution;
        }
        int size = items.size();
        List<Double> pointsList = new ArrayList<>();
        List<Double> meanPointsList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            double meanVal;
            double gustVal;
            // Mean and gust values are taken for the same wind height as the thresholds above.
            if (windType == 10) {
                meanVal = items.get(i).mean10M;
                gustVal = items.get(i).gust10M;
            } else {
                meanVal = items.get(i).mean50M;
                gustVal = items.get(i).gust50M;
            }
            meanPointsList.add(meanVal);
            pointsList.add(gustVal);
        }
        // Mean wind gets a solid line with round points, gusts a dotted line with rectangles drawn
        // over it, each with its own threshold pair.
        drawCustomLineSeries(graphView, greenLineY, blueLineY, true, meanPointsList, PointsGraphSeries.Shape.POINT, ContextCompat.getColor(getContext(), R.color.graph_dark_blue), false, ContextCompat.getColor(getContext(), R.color.graph_light_blue));
        drawCustomLineSeries(graphView, yellowLineY, redLineY, true, pointsList, PointsGraphSeries.Shape.RECTANGLE, ContextCompat.getColor(getContext(), R.color.graph_dark_blue), true, ContextCompat.getColor(getContext(), R.color.graph_dark_blue));
    }

    /**
     * Used to draw graphs. Special feature of this method is that it
     * renders line graph with custom colors and dots with custom colors
     *
     * @param graphView       Graph View on which this method is called
     * @param warningY        Yellow threshold when shouldBeBelow is true, red threshold otherwise
     * @param caution         Red threshold when shouldBeBelow is true, yellow threshold otherwise
     * @param shouldBeBelow   if true values at or above the thresholds are highlighted, otherwise values at or below them
     * @param values          double values which must be rendered to graph
     * @param shape           Shape of the point
     * @param lineColor       Color of the line
     * @param isDottedLine    Is the line should be dotted or not
     * @param defaultDotColor Default color of the dot.
     */
    private void drawCustomLineSeries(GraphView graphView, double warningY, double caution, boolean shouldBeBelow, List<Double> values, PointsGraphSeries.Shape shape, int lineColor, boolean isDottedLine, int defaultDotColor) {
        // Builds one line through every value plus three point series that colour each value by
        // class. With shouldBeBelow true, warningY 10 and caution 15: 16 is red, 12 yellow and 8
        // takes the default colour.
        DataPoint[] allDataPoints = new DataPoint[values.size()];

        List<DataPoint> redPointList = new ArrayList<>();
        List<DataPoint> blackPointList = new ArrayList<>();
        List<DataPoint> yellowPointList = new ArrayList<>();
        for (int i = 0; i < values.size(); ++i) {
            double yValue = values.get(i);
            // The x value is the index in the list, which matches the 0 to items.size() viewport
            // set by the callers.
            DataPoint dataPoint = new DataPoint(i, yValue);
            allDataPoints[i] = dataPoint;
            //Prepare DataPoints for different type of Shapes
            if (shouldBeBelow) {
                if (yValue >= caution) {
                    redPointList.add(new DataPoint(i, yValue));
                } else if (yValue >= warningY) {
                    yellowPointList.add(new DataPoint(i, yValue));
                } else {
                    blackPointList.add(new DataPoint(i, yValue));
                }
            } else {
                // Reverse rule for values that are bad when low: at or below warningY is red, at
                // or below caution is yellow.
                if (yValue <= warningY) {
                    redPointList.add(new DataPoint(i, yValue));
                } else if (yValue <= caution) {
                    yellowPointList.add(new DataPoint(i, yValue));
                } else {
                    blackPointList.add(new DataPoint(i, yValue));
                }
            }
        }
        LineGraphSeries<DataPoint> lineSeries = new LineGraphSeries<>(allDataPoints);
        // A dotted line uses a custom Paint, so its colour comes from that Paint rather than from
        // setColor.
        if (isDottedLine) {
            lineSeries.setCustomPaint(getDottedLinePaint(lineColor));
        } else {
            lineSeries.setColor(lineColor);
        }
        graphView.addSeries(lineSeries);
        // Red, yellow and default points are added in that order, so all three series are always
        // added, even when empty.
        createPointsGraphSeries(graphView, redPointList.toArray(new DataPoint[redPointList.size()]), ContextCompat.getColor(getContext(), R.color.graph_red), shape);
        createPointsGraphSeries(graphView, yellowPointList.toArray(new DataPoint[yellowPointList.size()]), ContextCompat.getColor(getContext(), R.color.graph_yellow), shape);
        createPointsGraphSeries(graphView, blackPointList.toArray(new DataPoint[blackPointList.size()]), defaultDotColor, shape);
    }

    /**
     * This method is responsible to provide a Paint object, to draw dotted line.
     *
     * @param color Color of the line
     * @return Returns custom paint.
     */
    private Paint getDottedLinePaint(int color) {
        // Stroke width 6 px with 20 px dashes and 10 px gaps, dash phase 1.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(6f);
        paint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 1));
        return paint;
    }

    /**
     * Creates points graph series.
     *
     * @param points Datapoints
     * @param color  Color of the point
     * @param shape  Shape of the point
     */
    private void createPointsGraphSeries(GraphView graphView, DataPoint[] points, int color, PointsGraphSeries.Shape shape) {
        PointsGraphSeries<DataPoint> series = new PointsGraphSeries<>(points);
        series.setColor(color);
        // Point size 15 is shared by every point series in all three graphs.
        series.setSize(15);
        series.setShape(shape);
        graphView.addSeries(series);
    }

    /**
     * Timezone to be returned.
     *
     * @param dateType Date Type selected
     * @return If dateType is LOCAL then local time else UTC.
     */
    private TimeZone getTimezone(ForecastActivity.DateType dateType) {
        // LOCAL falls back to UTC while no port is selected. An unknown zone ID from the port
        // makes TimeZone.getTimeZone return GMT.
        if (dateType == ForecastActivity.DateType.LOCAL && selectedPort != null) {
            return TimeZone.getTimeZone(selectedPort.getTimezone());
        }
        return TimeZone.getTimeZone("UTC");
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void setThreshold(ThresholdModel portThreshold) {
        // Only stores the thresholds; nothing is redrawn until the next forecast load finishes.
        this.portThresholdData = portThreshold;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.showNormalBtn:
                //Show Normal
                getActivityController().acceptOperation(Controller.GO_TO_FORECAST);
                break;
            case R.id.meanLegendText:
            case R.id.windClick:
            case R.id.windLegendText:
                // Switches between 10 and 50, updates the legend and widget, then reloads so
                // graphs and widget get data for the new height.
                if (windType == 10) {
                    windType = 50;
                } else {
                    windType = 10;
                }
                windValueLegendText.setText(windType + " m >");
                graphGroupWidget.setWindType(windType);
                startForecastLoader();
                break;
            case R.id.showGraphBtn:
                // Already on the graph screen, so this tap does nothing.
                break;
            case R.id.shareBtn:
                //share Graph
                shareForecast();
                break;
            case R.id.spinner: {
                // The tag lookup keeps a single dialog: while one is showing, another tap opens
                // nothing.
                Fragment fragment = getFragmentManager().findFragmentByTag("SelectPortZoneDialog");
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                if (fragment == null) {
                    // Action bar height in pixels resolved from the theme; it stays 0 if the
                    // attribute cannot be resolved.
                    float actionBarHeightDp = 0;
                    // Calculate ActionBar height
                    TypedValue tv = new TypedValue();
                    if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                        actionBarHeightDp = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                    }
                    SelectPortZoneDialog selectPortZoneDialog = SelectPortZoneDialog.newInstance(actionBarHeightDp, portModels);
                    selectPortZoneDialog.setDialogListener(new SelectPortZoneDialog.DialogListener() {
                        @Override
                        public void onAdd() {
                            getActivityController().acceptOperation(Controller.GO_TO_ADD_PORTS);
                        }

                        @Override
                        public void onSave(DialogFragment dialog, Object object) {
                            // The chosen object is cast to PortModel; its code is sent to the
                            // controller, the label shows the name in bold, and the forecast is
                            // reloaded for it.
                            selectedPort = (PortModel) object;
                            getActivityController().acceptOperation(Controller.SEND_PORT_CODE, new String[]{selectedPort.getPortCode()});
                            portLabel.setText(Html.fromHtml("<b>"+selectedPort.getPortName() + " </b><small>" + selectedPort.getRegion() + ", " + selectedPort.getCountry()+"</small>"));
                            getActivityController().acceptOperation(31);
                            startForecastLoader();
                        }

                        @Override
                        public void onCancel(DialogFragment dialog) {

                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                    selectPortZoneDialog.show(ft, "SelectPortZoneDialog");
                }
            }
            break;
            case R.id.dateLegendText:
            case R.id.localTimeLegendText:
                String text;
                // Flips between UTC and LOCAL and reloads, because the time zone is only applied
                // when the loader is created.
                if (dateType == ForecastActivity.DateType.UTC) {
                    dateType = ForecastActivity.DateType.LOCAL;
                    text = "Local time";
                } else {
                    dateType = ForecastActivity.DateType.UTC;
                    text = "UTC time";
                }
                localTimeTextView.setText(text);
                startForecastLoader();
                break;
        }
    }

    private void shareForecast() {
        // The screenshot URI can be null when views are missing or writing fails; the chooser is
        // opened anyway.
        Uri imageUri = getChartScreenshot();
        sendEmail("", "", "", imageUri, "message/rfc822");
    }

    private void sendEmail(String recipient, String subject, String message, Uri attachmentUri, String mimeType) {
        // Create the Intent needed to send to our email app
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The recipient, subject and text are empty for sharing, so only the attachment carries
        // content.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Add the recipients
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        emailIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
        emailIntent.setType(mimeType);
        // A chooser is shown so the user picks the mail app; request code 0 is used for the
        // result.
        startActivityForResult(Intent.createChooser(emailIntent, "Choose an email application..."), 0);
    }

    private Uri getChartScreenshot() {
        // All three views must be set up, otherwise no image is made and null is returned.
        if (legendContainer == null || graphGroupWidget == null || toolbar == null)
            return null;
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(new Date());
        // Calendar months count from 0, hence the +1; shares on the same day reuse the same file
        // name and overwrite it.
        String fileName = getString(R.string.app_name) + "_" + cal.get(Calendar.DAY_OF_MONTH)
                + "." + (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.YEAR) + ".png";

        View graphsContainer = getView().findViewById(R.id.graphsContainer);
        Bitmap legendBitmap = loadBitmapFromView(legendContainer, legendContainer.getWidth(),
                legendContainer.getHeight());
        Bitmap graphsBitmap = loadBitmapFromView(graphsContainer, graphsContainer.getWidth(),
                graphsContainer.getHeight());
        Bitmap toolbarBitmap = loadBitmapFromView(toolbar, toolbar.getWidth(),
                toolbar.getHeight());

        // Legend on the left, graphs to its right, toolbar across the top. With a 200x1500 legend,
        // 880x1400 graphs and a 168 px toolbar, the image is 1080x1668; the toolbar's width is not
        // counted, so a wider toolbar is cut off.
        Bitmap newBitmap = Bitmap.createBitmap(
                legendBitmap.getWidth() + graphsBitmap.getWidth(),
                Math.max(legendBitmap.getHeight(), graphsBitmap.getHeight()) + toolbarBitmap.getHeight(),
                legendBitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(toolbarBitmap,
                0,
                0,
                null);
        canvas.drawBitmap(legendBitmap,
                0,
                toolbarBitmap.getHeight(),
                null);
        canvas.drawBitmap(graphsBitmap,
                legendBitmap.getWidth(),
                toolbarBitmap.getHeight(),
                null);

        try {
            // Written to the app's external cache directory and exposed through FileProvider with
            // the authority from ApplicationController.
            File imageFile = new File(getContext().getExternalCacheDir(), fileName);
            FileOutputStream fos = new FileOutputStream(imageFile);
            newBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return FileProvider.getUriForFile(getContext(),
                    ApplicationController.getInstance().getFileAuthority(), imageFile);

        } catch (IOException e) {
            // On a write failure the trace is printed and null is returned, so sharing goes on
            // without an attachment.
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap loadBitmapFromView(View v, int width, int height) {
        // The views must already be laid out: a width or height of 0 makes Bitmap.createBitmap
        // throw IllegalArgumentException.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // A white fill first, so transparent parts of the view come out white in the PNG.
        c.drawColor(Color.WHITE);
        v.draw(c);
        return b;
    }

    @Override
    public void performAction(int action) {
        // Either sync result reloads with the current port, wind height and time zone, and so
        // passes 31 to the controller again.
        switch (action) {
            // Finished and canceled syncs reload the forecast with the current settings. All other
            // actions are passed to the parent class.
            case SYNC_FINISHED:
                startForecastLoader();
                break;
            case SYNC_CANCELED:
                startForecastLoader();
                break;
            default:
                super.performAction(action);
                break;
        }
    }
}
