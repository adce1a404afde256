/*
 * Shows one forecast day as a header plus a row of equal-width item widgets, one per forecast
 * entry. setData stores the threshold data, forecast type, warning flag, time zone and day, then
 * rebuilds the view. The rebuild reuses existing item widgets and only creates or removes the
 * difference in count. The header shows the first item's date. For types other than 7 it also
 * shows sunrise and sunset times. setWindType, setShowWarnings and onZoom forward to existing item
 * widgets and keep the value for widgets created later.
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

public class ForecastWidget extends LinearLayout implements View.OnClickListener {
    /**
     * Shared formatter for the header date. Its zone is reset from timeZone on every rebuild, so
     * the date follows the zone given to setData.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("MMM dd");
    private int forecastType;
    private View sunriseContainer;
    private LinearLayout containerView;
    private TextView titleTextView;
    private TextView sunriseStartText, sunriseEndText, sunriseTitleText;

    /**
     * Child widgets reused across setData calls. Slot i matches the i-th child of containerView,
     * which the resize step relies on when it removes children by position.
     */
    private ForecastItemWidget2[] forecastItemWidgets;
    private ThresholdModel portThresholdData;
    private ForeCastDayModel data;
    private boolean showWarnings;
    /**
     * Kept so that widgets created on a later rebuild get the same wind setting that setWindType
     * pushed to existing ones.
     */
    private int windType;
    private TimeZone timeZone;

    public ForecastWidget(Context context) {
        super(context);
        init(context);
    }

    public ForecastWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ForecastWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout into this view and caches its parts. No data exists yet, so nothing is
     * filled until setData.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.forecast_widget_layout, this, true);
        titleTextView = (TextView) findViewById(R.id.textView);
        sunriseContainer = findViewById(R.id.sunriseContainer);
        sunriseTitleText = (TextView) findViewById(R.id.textView1);
        sunriseStartText = (TextView) findViewById(R.id.textView2);
        sunriseEndText = (TextView) findViewById(R.id.textView3);
        containerView = (LinearLayout) findViewById(R.id.itemsContainer);
    }

    /**
     * Rebuilds the display from the stored fields. A null day or an empty item list returns early
     * and leaves what was shown before untouched.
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
        // Type 7 is the seven-day forecast, which shows only a title instead of sunrise/sunset
        if (forecastType == 7) {
            titleTextView.setVisibility(VISIBLE);
            sunriseContainer.setVisibility(GONE);
            titleTextView.setText(df.format(new Date(itemData[0].date)));
        } else {
            // Other types show the date in the sunrise header plus sunrise and sunset times.
            // Either time falls back to the not-available string when the sunset model, its entry
            // or the formatted time is null.
            sunriseContainer.setVisibility(VISIBLE);
            titleTextView.setVisibility(GONE);
            sunriseTitleText.setText(df.format(new Date(itemData[0].date)));
            if (data.sunset != null && data.sunset.SUNRSE != null) {
                String sunriseStartTime = data.sunset.SUNRSE.getTimeAsString(timeZone);
                if (sunriseStartTime != null) {
                    sunriseStartText.setText(sunriseStartTime);
                } else {
                    sunriseStartText.setText(R.string.not_available);
                }
            } else {
                sunriseStartText.setText(R.string.not_available);
            }
            if (data.sunset != null && data.sunset.SUNSET != null) {
                String sunsetEndTime = data.sunset.SUNSET.getTimeAsString(timeZone);
                if (sunsetEndTime != null) {
                    sunriseEndText.setText(sunsetEndTime);
                } else {
                    sunriseEndText.setText(R.string.not_available);
                }
            } else {
                sunriseEndText.setText(R.string.not_available);
            }

        }
        if (forecastItemWidgets == null) {
            forecastItemWidgets = new ForecastItemWidget2[itemSize];
        } else if (forecastItemWidgets.length != itemSize) {
            // Resizing keeps existing widgets for reuse. Going from 8 to 5 items, copyOf keeps
            // slots 0..4 and removeViews(5, 3) drops the surplus children. Going from 5 to 8,
            // slots 5..7 are null and are created below.
            int length = forecastItemWidgets.length;
            forecastItemWidgets = Arrays.copyOf(forecastItemWidgets, itemSize);
            if (length > itemSize) {
                containerView.removeViews(itemSize, length - itemSize);
            }
        }
        for (int i = 0; i < itemSize; i++) {
            ForecastItemWidget2 forecastItemWidget = forecastItemWidgets[i];
            boolean add = false;
            // Only newly created widgets are added, appended in index order, which keeps array
            // slots and child positions aligned.
            if (forecastItemWidget == null) {
                forecastItemWidget = new ForecastItemWidget2(getContext());
                add = true;
            }

            forecastItemWidget.setWindType(windType);
            forecastItemWidget.setTag(i);
            forecastItemWidget.setData(portThresholdData, showWarnings, timeZone, itemData[i]);
            // Zero width with weight 1, and a weight sum equal to the item count, split the row
            // evenly, with 30 dp as each item's floor.
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            forecastItemWidget.setMinimumWidth(Utils.pxFromDp(getContext(), 30));
            forecastItemWidget.setLayoutParams(layoutParams);
            if (add) {
                containerView.addView(forecastItemWidget);
                forecastItemWidgets[i] = forecastItemWidget;
            }
        }
        containerView.setWeightSum(itemSize);
    }

    /**
     * Stores all inputs, then rebuilds. getForecastItemWidgets returns null until the first
     * rebuild with items.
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
     * Stores the wind type and pushes it to existing item widgets. Before the first rebuild it is
     * only stored.
     */
    public void setWindType(int windType) {
        this.windType = windType;
        if (forecastItemWidgets == null) {
            return;
        }
        for (ForecastItemWidget2 widget : forecastItemWidgets) {
            widget.setWindType(windType);
        }
    }

    /**
     * Forwards the zoom to each item widget. Does nothing before the first rebuild.
     */
    public void onZoom() {
        if (forecastItemWidgets == null) {
            return;
        }
        for (ForecastItemWidget2 widget : forecastItemWidgets) {
            widget.onZoom();
        }
    }

    /**
     * Applies at once to existing items and is kept for the next rebuild.
     */
    public void setShowWarnings(boolean showWarnings) {
        this.showWarnings = showWarnings;
        if (forecastItemWidgets == null) {
            return;
        }
        for (ForecastItemWidget2 widget : forecastItemWidgets) {
            widget.setShowWarnings(showWarnings);
        }
    }

    /**
     * Returns the live array, not a copy. A resize replaces the array, so callers must call again
     * to see it.
     */
    public ForecastItemWidget2[] getForecastItemWidgets() {
        return forecastItemWidgets;
    }
}
