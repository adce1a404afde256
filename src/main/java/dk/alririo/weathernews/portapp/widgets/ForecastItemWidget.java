/*
 * Shows one forecast time step as a vertical column of inflated child views: local hour, weather
 * icon, visibility, an optional storm/ice warning image, wind direction, mean and gust speed, wind
 * confidence, wave direction, and sea and swell heights. setData stores the threshold data,
 * warning flag, time zone and model in fields, then fills every view. setWindType, setTimeZone and
 * setShowWarnings each change one stored setting and refresh only the views that depend on it,
 * reusing the stored model. Threshold values paint red or orange backgrounds behind values that
 * cross them. onZoom reads its sizes from static fields of ForecastFragment and must run after the
 * child views are looked up.
 */
package dk.alririo.weathernews.portapp.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.alririo.common.utils.DateUtils;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.fragments.ForecastFragment;
import dk.alririo.weathernews.portapp.models.ForeCastItemModel;
import dk.alririo.weathernews.portapp.models.ThresholdModel;
import dk.alririo.weathernews.portapp.utils.Utils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class ForecastItemWidget extends LinearLayout {

    private ImageView imageView;
    private ImageView stormIceWarningImageView;
    /**
     * Last model passed to setData. It is null until then, and every update method returns early
     * while it is null.
     */
    private ForeCastItemModel model;
    private TextView localTimeTextView;
    private TextView windText;
    private TextView meanText;
    /**
     * A value of 10 selects the 10M wind fields and their thresholds; any other value, including
     * the default 0, selects the 50M ones.
     */
    private int windType;
    private TextView gustText;
    private TextView waveText;
    private TextView waveSeaText;
    private TextView waveSweelText;
    private TextView confidenceText;
    private TextView visibilityText;

    private DecimalFormat df;
    private View warningsContainer;
    /**
     * May be null, in which case no threshold background is applied.
     */
    private ThresholdModel portThresholdData;
    private boolean showWarnings;
    private TimeZone timeZone;

    public ForecastItemWidget(Context context) {
        super(context);
        initConfig(context);
    }

    public ForecastItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig(context);
    }

    public ForecastItemWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConfig(context);
    }

    /**
     * Inflates the layout with attachToRoot true, so the views found below are children of this
     * widget. The closing setData call passes the still-default fields, so model is null and the
     * call only stores them and returns; the widget stays blank until a caller supplies a model.
     */
    private void initConfig(Context context) {
        df = Utils.getDecimalFormatter();
        setOrientation(VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.forecast_view_layout, this, true);

        localTimeTextView = (TextView) findViewById(R.id.localTimeTextView);
        warningsContainer = findViewById(R.id.warningsContainer);
        imageView = (ImageView) findViewById(R.id.imageView1);
        visibilityText = (TextView) findViewById(R.id.visibilityText);
        windText = (TextView) findViewById(R.id.windText);
        meanText = (TextView) findViewById(R.id.meanText);
        gustText = (TextView) findViewById(R.id.gustText);
        waveText = (TextView) findViewById(R.id.waveText);
        waveSeaText = (TextView) findViewById(R.id.seaText);
        waveSweelText = (TextView) findViewById(R.id.sweelText);
        confidenceText = (TextView) findViewById(R.id.confidenceText);
        stormIceWarningImageView = (ImageView) findViewById(R.id.stormIceWarningImageView);

        // onZoom dereferences the text views, so it must follow the lookups above.
        onZoom();

        setData(portThresholdData, showWarnings, timeZone, model);
    }

    /**
     * All four arguments are stored before the null check, so the single-setting setters can use
     * them later even when this call returned early on a null model.
     */
    public void setData(ThresholdModel data, boolean showWarnings, TimeZone timeZone,
            ForeCastItemModel model) {
        this.model = model;
        this.portThresholdData = data;
        this.showWarnings = showWarnings;
        this.timeZone = timeZone;

        if (this.model == null) {
            return;
        }

        // The rest of this method reads the model without a null check, so it must stay after the
        // null guard.
        updateDate();

        updateViewTypeRelated();

        // Code 100 and any code not listed keep the clear-weather icon.
        int id = R.drawable.icon_weatherclear;
        switch (this.model.weatherIcon) {
            case 100:
                break;
            case 200:
                id = R.drawable.icon_weathercloud;
                break;
            case 300:
                id = R.drawable.icon_weatherrain;
                break;
            case 400:
                id = R.drawable.icon_weathersnow;
                break;
            case 700:
                id = R.drawable.icon_weatherfog;
                break;
            case 2001:
            case 2002:
            case 2003:
                id = R.drawable.icon_weathersand;
                break;
            case 430:
                id = R.drawable.icon_weathermizore;
                break;
        }
        imageView.setImageResource(id);

        // The raw value is divided by 1000 and capped for display: 12500 gives 12.5 and shows
        // "10<", while 8000 gives 8.0 and is formatted by df.
        double visibility = this.model.visibility / 1000.0;
        visibilityText.setText(visibility > 10.0 ? "10<" : df.format(visibility));
        windText.setText(getDirection(this.model.windDirection));

        updateWind();

        waveText.setText(getDirection(this.model.seaWaveDirection));

        waveSeaText.setText(df.format(this.model.waveSea));
        waveSweelText.setText(df.format(this.model.waveSwell));

        // When data is null no background is touched, so a colour set by an earlier call that had
        // thresholds stays. Visibility is compared in its raw, undivided form with biggerIsWorse
        // false, so lower values count as worse.
        if (data != null) {
            applyThresholdColor(visibilityText, this.model.visibility, false, data.visibility);
            applyThresholdColor(waveSeaText, this.model.waveSea, true, data.sea);
            applyThresholdColor(waveSweelText, this.model.waveSwell, true, data.swell);
        }
        String txt = "";
        // 1, 2 and 3 map to H, M and L; any other value leaves the text empty.
        switch (this.model.confidenceWind) {
            case 1:
                txt = "H";
                break;
            case 2:
                txt = "M";
                break;
            case 3:
                txt = "L";
                break;
        }
        confidenceText.setText(txt);
    }

    /**
     * Clears the background first, so a reused view loses a colour left by earlier data. The
     * warning level is checked before the caution level, so red wins whenever both are crossed.
     * Example with caution 1.5, warning 2.5 and biggerIsWorse true: 2.0 gets orange, 3.0 gets red
     * and 1.0 stays transparent. With biggerIsWorse false the comparisons flip, so with caution
     * 2000 and warning 1000 a value of 1500 gets orange.
     */
    private void applyThresholdColor(View view, double value, boolean biggerIsWorse,
            ThresholdModel.ThresholdValue tv) {
        view.setBackgroundColor(Color.TRANSPARENT);
        double yellow = tv.caution;
        double red = tv.warning;

        if (biggerIsWorse) {
            if (value >= red) {
                view.setBackgroundColor(getResources().getColor(R.color.port_red));
            } else if (value >= yellow) {
                view.setBackgroundColor(getResources().getColor(R.color.port_orange));
            }
        } else {
            if (value <= red) {
                view.setBackgroundColor(getResources().getColor(R.color.port_red));
            } else if (value <= yellow) {
                view.setBackgroundColor(getResources().getColor(R.color.port_orange));
            }
        }
    }

    /**
     * Fills mean and gust from the height set chosen by windType and colours each one against its
     * matching threshold pair.
     */
    private void updateWind() {
        if (model == null) {
            return;
        }
        if (windType == 10) {
            meanText.setText(df.format(model.mean10M));
            gustText.setText(df.format(model.gust10M));

            if (portThresholdData != null) {
                applyThresholdColor(meanText, model.mean10M, true, portThresholdData.wind);
                applyThresholdColor(gustText, model.gust10M, true, portThresholdData.gust);
            }
        } else {
            gustText.setText(df.format(model.gust50M));
            meanText.setText(df.format(model.mean50M));
            if (portThresholdData != null) {
                applyThresholdColor(meanText, model.mean50M, true, portThresholdData.wind50);
                applyThresholdColor(gustText, model.gust50M, true, portThresholdData.gust50);
            }
        }
    }

    /**
     * Builds a calendar from model.date, then switches it to timeZone so that HOUR_OF_DAY is read
     * for the same instant in that zone. The hour is printed without padding, so 9 shows as "9".
     */
    private void updateDate() {
        if (model == null) {
            return;
        }
        Calendar startCal = DateUtils.getUTCCalendar(model.date);
        startCal.setTimeZone(timeZone);

        String timeStr = String.format("%d", startCal.get(Calendar.HOUR_OF_DAY));
        localTimeTextView.setText(timeStr);
    }

    /**
     * Maps 1 to 16 onto the sixteen compass points clockwise from NNE, with 16 as N. Zero and any
     * value outside that range give an empty string.
     */
    @NonNull
    private String getDirection(int value) {
        String text = "";
        switch (value) {
            case 1:
                text = "NNE";
                break;
            case 2:
                text = "NE";
                break;
            case 3:
                text = "ENE";
                break;
            case 4:
                text = "E";
                break;
            case 5:
                text = "ESE";
                break;
            case 6:
                text = "SE";
                break;
            case 7:
                text = "SSE";
                break;
            case 8:
                text = "S";
                break;
            case 9:
                text = "SSW";
                break;
            case 10:
                text = "SW";
                break;
            case 11:
                text = "WSW";
                break;
            case 12:
                text = "W";
                break;
            case 13:
                text = "WNW";
                break;
            case 14:
                text = "NW";
                break;
            case 15:
                text = "NNW";
                break;
            case 16:
                text = "N";
                break;
        }
        return text;
    }

    /**
     * Only the wind values depend on this setting, so only updateWind reruns.
     */
    public void setWindType(int windType) {
        this.windType = windType;
        updateWind();
    }

    /**
     * Applies the shared zoom settings from ForecastFragment: text size in sp, row height through
     * setHeight, and the warnings container height converted from dp to px by changing its layout
     * params in place.
     */
    public void onZoom() {
        localTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ForecastFragment.fontSizeZoom);
        visibilityText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ForecastFragment.fontSizeZoom);
        windText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ForecastFragment.fontSizeZoom);
        meanText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ForecastFragment.fontSizeZoom);
        gustText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ForecastFragment.fontSizeZoom);
        waveText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ForecastFragment.fontSizeZoom);
        waveSeaText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ForecastFragment.fontSizeZoom);
        waveSweelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ForecastFragment.fontSizeZoom);
        confidenceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ForecastFragment.fontSizeZoom);

        localTimeTextView.setHeight(ForecastFragment.textValueHeight);
        windText.setHeight(ForecastFragment.textValueHeight);
        meanText.setHeight(ForecastFragment.textValueHeight);
        gustText.setHeight(ForecastFragment.textValueHeight);
        waveText.setHeight(ForecastFragment.textValueHeight);
        waveSeaText.setHeight(ForecastFragment.textValueHeight);
        waveSweelText.setHeight(ForecastFragment.textValueHeight);
        confidenceText.setHeight(ForecastFragment.textValueHeight);

        warningsContainer.getLayoutParams().height = Utils.pxFromDp(getContext(),
                ForecastFragment.warningsContainerHeight);
    }

    /**
     * Only the hour label depends on the zone, so only updateDate reruns; it does nothing while no
     * model is set.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        updateDate();
    }

    /**
     * Re-evaluates only the warning image from the stored model.
     */
    public void setShowWarnings(boolean showWarnings) {
        this.showWarnings = showWarnings;
        updateViewTypeRelated();
    }

    /**
     * Without a model the warning image is hidden, as there are no risks to show. Resource 0 clears
     * the image when neither risk is set.
     */
    private void updateViewTypeRelated() {
        if (showWarnings && model != null) {
            stormIceWarningImageView.setVisibility(VISIBLE);
            // Both risks are checked first so the combined icon takes precedence over either
            // single one.
            if (model.iceRiskLevel > 0 && model.stormRiskLevel > 0) {
                stormIceWarningImageView.setImageResource(R.drawable.icon_ice_and_storm_warning);
            } else if (model.iceRiskLevel > 0) {
                stormIceWarningImageView.setImageResource(R.drawable.icon_ice_warning);
            } else if (model.stormRiskLevel > 0) {
                stormIceWarningImageView.setImageResource(R.drawable.icon_storm_warning);
            } else {
                stormIceWarningImageView.setImageResource(0);
            }
        } else {
            stormIceWarningImageView.setVisibility(GONE);
        }
    }
}
