/*
 * Shows one forecast day as a date header above a row of equal-width hour cells, one per forecast
 * entry. setData stores the inputs and rebuilds, reusing existing cells and creating or removing
 * only the difference in count. The forecast type decides whether the date goes in the title or in
 * the sunrise header. setWindType, onZoom and setTimeZone forward to existing cells.
 * GraphGroupWidget creates these and sets their width per item count.
 */
package dk.alririo.weathernews.portapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.models.ForeCastDayModel;
import dk.alririo.weathernews.portapp.models.ForeCastItemModel;
import dk.alririo.weathernews.portapp.models.ThresholdModel;
import dk.alririo.weathernews.portapp.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class GraphWidget extends LinearLayout implements View.OnClickListener {
    /**
     * Per-instance formatter for the header date. Its zone is reset on each rebuild.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("MMM dd");
    private int forecastType;
    private View sunriseContainer;
    private LinearLayout containerView;
    private TextView titleTextView;
    private TextView sunriseTitleText;

    /**
     * Reused child cells. Slot i matches the i-th child of containerView, which lets surplus cells
     * be removed by position.
     */
    private GraphItemWidget[] graphItemWidgets;
    private ThresholdModel portThresholdData;
    private ForeCastDayModel data;
    private boolean showWarnings;
    private int windType;
    private TimeZone timeZone;

    public GraphWidget(Context context) {
        super(context);
        init(context);
    }

    public GraphWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GraphWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout and caches its parts. Nothing is filled until setData supplies a day.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.graph_widget_layout, this, true);
        titleTextView = (TextView) findViewById(R.id.textView);
        sunriseContainer = findViewById(R.id.sunriseContainer);
        sunriseTitleText = (TextView) findViewById(R.id.textView1);
        containerView = (LinearLayout) findViewById(R.id.itemsContainer);
    }

    /**
     * Rebuilds from the stored fields. A null day or an empty item list returns early and keeps
     * the previous display.
     */
    private void init() {
        if (data == null)
            return;
        ForeCastItemModel[] itemData = data.foreCastItemModels
                .toArray(new ForeCastItemModel[data.foreCastItemModels.size()]);
        if (itemData.length == 0)
            return;
        int itemSize = itemData.length;

        df.setTimeZone(timeZone);
        // Type 7 is the seven-day forecast, which shows only a title
        if (forecastType == 7) {
            titleTextView.setVisibility(VISIBLE);
            sunriseContainer.setVisibility(GONE);
            titleTextView.setText(df.format(new Date(itemData[0].date)));
        } else {
            // Other types put the date in the sunrise header. No sunrise or sunset times are set
            // here.
            sunriseContainer.setVisibility(VISIBLE);
            titleTextView.setVisibility(GONE);
            sunriseTitleText.setText(df.format(new Date(itemData[0].date)));
        }
        if (graphItemWidgets == null) {
            graphItemWidgets = new GraphItemWidget[itemSize];
        } else if (graphItemWidgets.length != itemSize) {
            // Going from 24 to 12 items, copyOf keeps slots 0..11 and removeViews(12, 12) drops
            // the rest. When growing, the new null slots are created in the loop.
            int length = graphItemWidgets.length;
            graphItemWidgets = Arrays.copyOf(graphItemWidgets, itemSize);
            if (length > itemSize) {
                containerView.removeViews(itemSize, length - itemSize);
            }
        }
        for (int i = 0; i < itemSize; i++) {
            GraphItemWidget graphItemWidget = graphItemWidgets[i];
            boolean add = false;
            if (graphItemWidget == null) {
                graphItemWidget = new GraphItemWidget(getContext());
                add = true;
            }

            graphItemWidget.setWindType(windType);
            // The tag holds the cell's index in the row.
            graphItemWidget.setTag(i);
            graphItemWidget.setData(portThresholdData, showWarnings, timeZone, itemData[i]);
            // Zero width with weight 1, and a weight sum equal to the item count, give equal
            // cells, each at least 30 dp wide.
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            graphItemWidget.setMinimumWidth(Utils.pxFromDp(getContext(), 30));
            graphItemWidget.setLayoutParams(layoutParams);
            if (add) {
                containerView.addView(graphItemWidget);
                graphItemWidgets[i] = graphItemWidget;
            }
        }
        containerView.setWeightSum(itemSize);
    }

    /**
     * Stores all inputs, then rebuilds the header and cells.
     */
    public void setData(ThresholdModel portThresholdData, int forecastType, boolean showWarnings,
                        TimeZone timeZone, ForeCastDayModel data) {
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
     * Stores the wind type for cells created later and forwards it to existing ones.
     */
    public void setWindType(int windType) {
        this.windType = windType;
        if (graphItemWidgets == null) {
            return;
        }
        for (GraphItemWidget widget : graphItemWidgets) {
            widget.setWindType(windType);
        }
    }


    /**
     * Forwards the zoom to each cell's font. Does nothing before the first rebuild.
     */
    public void onZoom() {
        if (graphItemWidgets == null) {
            return;
        }
        for (GraphItemWidget widget : graphItemWidgets) {
            widget.onZoom();
        }
    }

    /**
     * Updates the cells' hour labels at once. The header date is only reformatted on the next
     * setData.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        if (graphItemWidgets == null) {
            return;
        }
        for (GraphItemWidget widget : graphItemWidgets) {
            widget.setTimeZone(timeZone);
        }
    }
}
