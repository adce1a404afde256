/*
 * Lays out one graph per forecast day side by side in a horizontal row, ordered by the sorted map
 * keys. Each graph is as wide as its item count times the shared zoom width. setData stores the
 * inputs and rebuilds, reusing existing graphs and creating or removing only the difference. When
 * the days together are narrower than ten item widths, an empty view pads the row. onZoom
 * recomputes every graph's width from the item count stored in its tag.
 */
package dk.alririo.weathernews.portapp.widgets;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.fragments.ForecastFragment;
import dk.alririo.weathernews.portapp.models.ForeCastDayModel;
import dk.alririo.weathernews.portapp.models.ThresholdModel;
import dk.alririo.weathernews.portapp.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class GraphGroupWidget extends LinearLayout implements View.OnClickListener {
    /**
     * Day models keyed by string. The keys are sorted to fix the left-to-right order of the
     * graphs.
     */
    private HashMap<String, ForeCastDayModel> data;
    private LinearLayout containerView;
    private GraphWidget[] graphWidgets;
    private ThresholdModel portThresholdData;
    private int forecastType;
    private int windType;
    private boolean showWarnings;
    private TimeZone timeZone;

    public GraphGroupWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public GraphGroupWidget(Context context) {
        super(context);
        init(context);
    }

    public GraphGroupWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        containerView = this;

        // The group itself is the container, so graphs and the padding view are its direct
        // children, and this transition animates adding and removing them.
        LayoutTransition transition = new LayoutTransition();
        containerView.setLayoutTransition(transition);

        // Runs before any data exists, so it returns at once. The real build happens in setData.
        init();
    }

    private void init() {
        if (data == null) {
            return;
        }
        // Drops the previous build's padding view first, so child indexes match graphWidgets
        // before surplus graphs are removed by position.
        containerView.removeView(containerView.findViewById(R.id.forecast_empty_view));

        List<String> sortedValues = new ArrayList<String>();
        sortedValues.addAll(data.keySet());
        // Plain string order, so for example "10" sorts before "9".
        Collections.sort(sortedValues);
        int childNo = 0;
        int itemsCount = sortedValues.size();
        if (graphWidgets == null) {
            graphWidgets = new GraphWidget[itemsCount];
        } else if (graphWidgets.length != itemsCount) {
            // Surviving slots are copied, trailing children are removed when shrinking, and new
            // slots stay null to be created below.
            GraphWidget[] temp = graphWidgets;
            int prevCount = graphWidgets.length;
            graphWidgets = new GraphWidget[itemsCount];
            System.arraycopy(temp, 0, graphWidgets, 0, Math.min(itemsCount, prevCount));
            if (prevCount > itemsCount) {
                containerView.removeViews(itemsCount, prevCount - itemsCount);
            }
        }
        int totalSize = 0;
        for (int i = 0; i < itemsCount; i++) {
            String key = sortedValues.get(i);
            GraphWidget graphWidget = graphWidgets[childNo];
            boolean add = false;
            if (graphWidget == null) {
                graphWidget = new GraphWidget(getContext());
                add = true;
            }
            graphWidget.setTag(childNo);

            ForeCastDayModel dayModel = data.get(key);
            int size = dayModel.foreCastItemModels.size();
            graphWidget.setData(portThresholdData, forecastType, showWarnings, timeZone, dayModel);
            // The item count is stored on the view so that onZoom can recompute the width without
            // the data.
            graphWidget.setTag(R.id.FORECAST_ITEMS_SIZE, size);
            // Widths are in dp before conversion. A day with 8 items gets 8 × valueMinWidthZoom
            // dp, and totalSize sums these across days.
            totalSize += (size * ForecastFragment.valueMinWidthZoom);
            LayoutParams layoutParams = new LayoutParams(Utils.pxFromDp(getContext(),
                    size * ForecastFragment.valueMinWidthZoom), LayoutParams.MATCH_PARENT);
            // One-pixel gap between day graphs.
            layoutParams.rightMargin = 1;
            graphWidget.setLayoutParams(layoutParams);
            graphWidget.setWindType(windType);
            if (add) {
                containerView.addView(graphWidget);
                graphWidgets[childNo] = graphWidget;
            }
            childNo++;
        }
        containerView.setWeightSum(childNo - 1);

        // Pad with an empty view when the graphs are narrower than the minimum width
        int minCount = 10;
        // With W = valueMinWidthZoom, days of 4 and 3 items give 7W, which is under 10W, so an
        // empty view 3W dp wide fills the rest.
        if (totalSize < (minCount * ForecastFragment.valueMinWidthZoom)) {
            View view = new View(getContext());
            view.setId(R.id.forecast_empty_view);
            LayoutParams layoutParams = new LayoutParams(Utils.pxFromDp(getContext(),
                    (minCount * ForecastFragment.valueMinWidthZoom)
                    - totalSize), LayoutParams.MATCH_PARENT, minCount);

            view.setLayoutParams(layoutParams);
            containerView.addView(view);
        }

        // Applies the current zoom widths and font sizes to every graph just built.
        onZoom();
    }

    public void setData(ThresholdModel portThresholdData, int forecastType, boolean showWarnings,
                        TimeZone timeZone, HashMap<String, ForeCastDayModel> data) {
        this.data = data;
        this.portThresholdData = portThresholdData;
        this.showWarnings = showWarnings;
        this.forecastType = forecastType;
        this.timeZone = timeZone;
        init();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Stores the wind type and forwards it to existing graphs. Before the first build it is only
     * stored.
     */
    public void setWindType(int windType) {
        this.windType = windType;
        if (graphWidgets == null) {
            return;
        }
        for (GraphWidget widget : graphWidgets) {
            widget.setWindType(windType);
        }
    }

    /**
     * Only records the flag for the next setData. Existing graphs are not updated here.
     */
    public void setShowWarnings(boolean showWarnings) {
        this.showWarnings = showWarnings;
        if (graphWidgets == null) {
            return;
        }
    }

    /**
     * Recomputes each graph's width from its stored item count and the current valueMinWidthZoom,
     * then forwards the zoom to the graph.
     */
    public void onZoom() {
        if (graphWidgets == null) {
            return;
        }
        for (GraphWidget widget : graphWidgets) {
            widget.getLayoutParams().width = Utils.pxFromDp(getContext(), (Integer) widget.getTag(R.id.FORECAST_ITEMS_SIZE) *
                    ForecastFragment.valueMinWidthZoom);
            widget.onZoom();
        }
    }

    /**
     * Passes the zone to existing graphs without a rebuild. The stored value is used by the next
     * setData.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        if (graphWidgets == null) {
            return;
        }
        for (GraphWidget widget : graphWidgets) {
            widget.setTimeZone(timeZone);
        }
    }
}
