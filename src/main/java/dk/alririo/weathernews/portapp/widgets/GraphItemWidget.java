/*
 * Shows one forecast item as the hour of its time in a given zone, using the clock layout. Its
 * font size follows the shared zoom value. setData and setTimeZone both redraw the hour once a
 * model is set, while setWindType stores its value.
 */
package dk.alririo.weathernews.portapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.alririo.common.utils.DateUtils;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.fragments.ForecastFragment;
import dk.alririo.weathernews.portapp.models.ForeCastItemModel;
import dk.alririo.weathernews.portapp.models.ThresholdModel;

import java.util.Calendar;
import java.util.TimeZone;

public class GraphItemWidget extends LinearLayout {
    private TextView localTimeTextView;
    private ForeCastItemModel model;
    private ThresholdModel portThresholdData;
    private int windType;
    private boolean showWarnings;
    private TimeZone timeZone;

    public GraphItemWidget(Context context) {
        super(context);
        initConfig(context);
    }

    public GraphItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig(context);
    }

    public GraphItemWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initConfig(context);
    }

    /**
     * Constructors call this while every field is still null, so setData returns early and only
     * the font size is applied.
     */
    private void initConfig(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.graph_clock_view_layout, this, true);
        localTimeTextView = (TextView) findViewById(R.id.localTimeTextView);
        onZoom();
        setData(portThresholdData, showWarnings, timeZone, model);
    }

    /**
     * A null model stores the inputs but leaves the label unchanged.
     */
    public void setData(ThresholdModel portThresholdData, boolean showWarnings, TimeZone timeZone, ForeCastItemModel model) {
        this.model = model;
        this.portThresholdData = portThresholdData;
        this.showWarnings = showWarnings;
        this.timeZone = timeZone;

        if (this.model == null) {
            return;
        }
        updateDate();
    }

    private void updateWind() {
        if (model == null) {
            return;
        }

    }

    private void updateDate() {
        if (model == null) {
            return;
        }
        Calendar calendar = DateUtils.getUTCCalendar(model.date);
        // The calendar is moved to timeZone so that HOUR_OF_DAY is read in that zone. The label is
        // the bare hour, such as "7" or "19", with no padding.
        calendar.setTimeZone(timeZone);
        localTimeTextView.setText(String.format("%d", calendar.get(Calendar.HOUR_OF_DAY)));
    }

    public void setWindType(int windType) {
        this.windType = windType;
        updateWind();
    }

    /**
     * Reads the shared zoom font size in sp at each call, so the label follows the latest zoom
     * value.
     */
    public void onZoom() {
        localTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ForecastFragment.fontSizeZoom);
    }

    /**
     * Redraws the hour at once if a model is set.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        updateDate();
    }
}
