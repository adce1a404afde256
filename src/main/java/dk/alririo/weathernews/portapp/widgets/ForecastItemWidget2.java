/*
 * Draws one forecast time step entirely on its own canvas instead of through child views. From the
 * top it stacks filled cells for the local hour, a weather icon band, visibility and an optional
 * warning overlay, then wind direction, mean, gust and confidence, then wave direction, sea and
 * swell, with gradient dividers between the groups. Each cell is drawn by drawValue, which returns
 * its bottom edge so the next cell starts there. Cell heights come from the text size plus the
 * valueHPadding that onZoom computes. setData and the single-setting setters only store state and
 * call invalidate, leaving all drawing to onDraw.
 */
package dk.alririo.weathernews.portapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextPaint;
import android.util.AttributeSet;

import dk.alririo.bmp.bicore.utils.BitmapUtils;
import dk.alririo.common.utils.DateUtils;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.fragments.ForecastFragment;
import dk.alririo.weathernews.portapp.models.ForeCastItemModel;
import dk.alririo.weathernews.portapp.models.ThresholdModel;
import dk.alririo.weathernews.portapp.utils.Utils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class ForecastItemWidget2 extends AppCompatImageView {

    private ForeCastItemModel model;
    private ThresholdModel portThresholdData;
    private DecimalFormat df;
    private int windType;
    private Paint bgPaint;
    private TextPaint paint;
    /**
     * Semi-transparent white used for ordinary value cells; the visibility cell starts from
     * mainColor instead.
     */
    private int defaultBgColor = Color.parseColor("#99FFFFFF");
    private boolean showWarnings;
    /**
     * In pixels, converted by onZoom from the dp value in ForecastFragment.
     */
    private int warningsContainerHeight;
    /**
     * Padding above and below the text in each cell. onZoom derives it so that the text size plus
     * twice this padding fills ForecastFragment.textValueHeight.
     */
    private int valueHPadding;
    private int mainColor;
    private TimeZone timeZone;

    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * context here.
     */
    private int weatherIconPaddingLeft = Utils.pxFromDp(getContext(), 2);
    private int weatherIconPaddingTop = Utils.pxFromDp(getContext(), 4);
    private int weatherIconPaddingRight = Utils.pxFromDp(getContext(), 2);
    private int weatherIconPaddingBottom = Utils.pxFromDp(getContext(), 0);

    private int stormIceIconPadding = Utils.pxFromDp(getContext(), 8);

    public ForecastItemWidget2(Context context) {
        super(context);
        initConfig();
    }

    public ForecastItemWidget2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig();
    }

    public ForecastItemWidget2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConfig();
    }

    /**
     * paint must exist before onZoom runs, because onZoom sets its text size and replaces the 14
     * set here. The final setData passes the still-default fields, so model is null and the call
     * returns without requesting a redraw.
     */
    private void initConfig() {
        df = Utils.getDecimalFormatter();

        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(14);
        paint.setTextAlign(Paint.Align.CENTER);

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.parseColor("#99FFFFFF"));

        mainColor = getResources().getColor(R.color.mainColor);
        setLayerType(LAYER_TYPE_SOFTWARE, paint);

        onZoom();
        setData(portThresholdData, showWarnings, timeZone, model);
    }

    /**
     * Fields are stored before the null check, so a null model is kept but no redraw is requested.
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

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);

        float topOffset = 0;
        float textSize = paint.getTextSize();

        // The visibility cell defaults to mainColor and the other cells to defaultBgColor;
        // thresholds override them only when portThresholdData is set. Visibility is compared
        // undivided, with lower values counting as worse.
        int visibilityBgColor = mainColor;
        int swellBgColor = defaultBgColor;
        int seaBgColor = defaultBgColor;
        if (portThresholdData != null) {
            visibilityBgColor = applyThresholdColor(model.visibility, false,
                    portThresholdData.visibility, mainColor);
            seaBgColor = applyThresholdColor(model.waveSea, true, portThresholdData.sea,
                    defaultBgColor);
            swellBgColor = applyThresholdColor(model.waveSwell, true, portThresholdData.swell,
                    defaultBgColor);
        }

        int w = canvas.getWidth();

        //TIME
        int timeHeight = (int) (topOffset + textSize) + valueHPadding * 2;

        Calendar startCal = DateUtils.getUTCCalendar(model.date);
        startCal.setTimeZone(timeZone);

        String timeStr = String.format("%d", startCal.get(Calendar.HOUR_OF_DAY));
        drawValue(canvas, defaultBgColor, Color.BLACK, timeStr, 0, 0, w, timeHeight);

        //WEATHER ICON
        int weatherResource = getWeatherResource();
        // This is the y where the icon band ends: warningsContainerHeight + timeHeight minus one
        // cell height. With a 120 px container and the numbers above it is 120 + 40 - 24 - 16 =
        // 120, so the icon band spans 40 to 120 and the visibility cell 120 to 160, together
        // filling the container below the time row.
        int visibilityHeight = (int) (warningsContainerHeight + timeHeight - textSize
                - valueHPadding * 2);

        bgPaint.setColor(mainColor);
        canvas.drawRect(topOffset, timeHeight, w, visibilityHeight, bgPaint);
        drawBitmapDrawable(canvas, 0, timeHeight, w, visibilityHeight, weatherIconPaddingLeft,
                weatherIconPaddingTop, weatherIconPaddingRight, weatherIconPaddingBottom,
                weatherResource, getResources().getColor(R.color.weatherColor));

        //VISIBILITY
        double visibility = model.visibility / 1000.0;

        // Its bottom edge equals warningBgHeight, where the next section begins.
        drawValue(canvas, visibilityBgColor, Color.WHITE,
                visibility > 10.0 ? "10<" : df.format(visibility), visibilityHeight, 0, w,
                (int) (visibilityHeight + textSize) + valueHPadding * 2);

        //STORM
        int warningBgHeight = timeHeight + warningsContainerHeight;
        if (showWarnings) {
            int res = 0;
            if (model.iceRiskLevel > 0 && model.stormRiskLevel > 0) {
                res = R.drawable.icon_ice_and_storm_warning;
            } else if (model.iceRiskLevel > 0) {
                res = R.drawable.icon_ice_warning;
            } else if (model.stormRiskLevel > 0) {
                res = R.drawable.icon_storm_warning;
            }

            bgPaint.setColor(Color.parseColor("#CCE6EEF0"));
            canvas.drawRect(topOffset, timeHeight, w, warningBgHeight, bgPaint);

            // Resource ids are positive, so 0 means neither risk is set and only the fill is
            // drawn.
            if (res > 0) {
                drawBitmapDrawable(canvas, 0, timeHeight, w, warningBgHeight,
                        stormIceIconPadding, stormIceIconPadding, stormIceIconPadding,
                        stormIceIconPadding, res, mainColor);
            }
        }

        //DIVIDER
        int windDirectionTop = warningBgHeight + Utils.pxFromDp(getContext(), 12);
        drawDivider(canvas, warningBgHeight, 0, w, windDirectionTop);

        //WIND - DIRECTION
        String text = getDirection(model.windDirection);
        // windResultTop carries the running bottom edge through the wind cells.
        int windResultTop = drawValue(canvas, defaultBgColor, Color.BLACK, text, windDirectionTop, 0,
                w, (int) (windDirectionTop + textSize) + valueHPadding * 2);

        //WIND - GUST & MEAN
        if (windType == 10) {
            int meanBgColor = defaultBgColor;
            int gustBgColor = defaultBgColor;
            if (portThresholdData != null) {
                meanBgColor = applyThresholdColor(model.mean10M, true, portThresholdData.wind,
                        defaultBgColor);
                gustBgColor = applyThresholdColor(model.gust10M, true, portThresholdData.gust,
                        defaultBgColor);
            }

            String txt = df.format(model.mean10M);
            int meanResultTop = drawValue(canvas, meanBgColor, Color.BLACK, txt, windResultTop, 0, w,
                    (int) (windResultTop + textSize) + valueHPadding * 2);

            txt = df.format(model.gust10M);
            windResultTop = drawValue(canvas, gustBgColor, Color.BLACK, txt, meanResultTop, 0, w,
                    (int) (meanResultTop + textSize) + valueHPadding * 2);
        } else {
            int meanBgColor = defaultBgColor;
            int gustBgColor = defaultBgColor;
            if (portThresholdData != null) {
                meanBgColor = applyThresholdColor(model.mean50M, true, portThresholdData.wind50,
                        defaultBgColor);
                gustBgColor = applyThresholdColor(model.gust50M, true, portThresholdData.gust50,
                        defaultBgColor);
            }

            String txt = df.format(model.mean50M);
            int meanResultTop = drawValue(canvas, meanBgColor, Color.BLACK, txt, windResultTop, 0, w,
                    (int) (windResultTop + textSize) + valueHPadding * 2);

            txt = df.format(model.gust50M);
            windResultTop = drawValue(canvas, gustBgColor, Color.BLACK, txt, meanResultTop, 0, w,
                    (int) (meanResultTop + textSize) + valueHPadding * 2);
        }

        //WIND - CONFIDENCE
        String txt = "";
        // 1, 2 and 3 show H, M and L; any other value leaves the cell empty.
        switch (model.confidenceWind) {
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

        windResultTop = drawValue(canvas, defaultBgColor, getResources().getColor(R.color.unit_measurement),
                txt, windResultTop, 0, w,
                (int) (windResultTop + textSize) + valueHPadding * 2);

        //DIVIDER
        int waveDirectionTop = windResultTop + Utils.pxFromDp(getContext(), 12);
        drawDivider(canvas, windResultTop, 0, w, waveDirectionTop);

        //WAVE - DIRECTION
        text = getDirection(model.seaWaveDirection);
        int waveResultTop = drawValue(canvas, defaultBgColor, Color.BLACK, text, waveDirectionTop
                , 0, w,
                (int) (waveDirectionTop + textSize) + valueHPadding * 2);

        //WAVE - SEA
        text = df.format(model.waveSea);

        waveResultTop = drawValue(canvas, seaBgColor, Color.BLACK, text, waveResultTop, 0, w,
                (int) (waveResultTop + textSize) + valueHPadding * 2);

        //WAVE - SWELL
        text = df.format(model.waveSwell);

        waveResultTop = drawValue(canvas, swellBgColor, Color.BLACK, text, waveResultTop, 0, w,
                (int) (waveResultTop + textSize) + valueHPadding * 2);

        // A closing divider ends the column; the area below it keeps the white fill from the start
        // of onDraw.
        int dividerBottom = waveResultTop + Utils.pxFromDp(getContext(), 12);
        drawDivider(canvas, waveResultTop, 0, w, dividerBottom);
    }

    /**
     * Fits the tinted drawable into the box by scaling it uniformly with the smaller of the two
     * box ratios, centres it, then shrinks the bounds by the paddings. Example: a 24x24 icon in a
     * box 60 wide and 80 tall scales by min(2.5, 3.33) = 2.5 to 60x60. The half-sizes are 30 and
     * the middle x is 30, so the bounds run from 0 + paddingLeft to 60 - paddingRight.
     */
    private void drawBitmapDrawable(Canvas canvas, int left, int top, int right, int bottom,
            int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int resId, int color) {
        Drawable drawable = getResources().getDrawable(resId);
        Drawable bmp = BitmapUtils.getColoredDrawable(drawable, color);

        float bitmapWidth = bmp.getIntrinsicWidth();
        float bitmapHeight = bmp.getIntrinsicHeight();
        float scaleWidth = ((float) (right - left)) / bitmapWidth;
        float scaleHeight = ((float) (bottom - top)) / bitmapHeight;
        float minScale = Math.min(scaleWidth, scaleHeight);

        int scaledWidth = (int) (bitmapWidth * minScale) / 2;
        int scaledHeight = (int) (bitmapHeight * minScale) / 2;

        int middleX = (left + right) / 2;
        int middleY = (top + bottom) / 2;

        bmp.setBounds(middleX - scaledWidth + paddingLeft, middleY - scaledHeight + paddingTop,
                middleX + scaledWidth - paddingRight, middleY + scaledHeight - paddingBottom);

        bmp.draw(canvas);
    }

    /**
     * Code 100 and any code not listed fall back to the clear-weather icon.
     */
    private int getWeatherResource() {
        int res = R.drawable.icon_weatherclear;
        switch (model.weatherIcon) {
            case 100:
                break;
            case 200:
                res = R.drawable.icon_weathercloud;
                break;
            case 300:
                res = R.drawable.icon_weatherrain;
                break;
            case 400:
                res = R.drawable.icon_weathersnow;
                break;
            case 700:
                res = R.drawable.icon_weatherfog;
                break;
            case 2001:
            case 2002:
            case 2003:
                res = R.drawable.icon_weathersand;
                break;
            case 430:
                res = R.drawable.icon_weathermizore;
                break;
        }
        return res;
    }

    /**
     * Arguments come in top, left, right, bottom order, unlike setBounds, which takes left first.
     */
    private void drawDivider(Canvas canvas, int t, int l, int r, int b) {
        Drawable drawable = getResources().getDrawable(R.drawable.divider_gradient);
        drawable.setBounds(l, t, r, b);
        drawable.draw(canvas);
    }

    /**
     * Fills the cell and centres the text horizontally. The baseline is (t + b + textSize -
     * valueHPadding) / 2, for example (0 + 40 + 24 - 8) / 2 = 28 for a 40 px cell with 24 px text.
     * Both shared paints have their colours set on every call because earlier draws leave them
     * changed. Returns b so callers can chain cells.
     */
    private int drawValue(Canvas canvas, int bgColor, int textColor, String text, float t, int l,
            int r, int b) {
        bgPaint.setColor(bgColor);
        paint.setColor(textColor);

        canvas.drawRect(l, t, r, b, bgPaint);

        canvas.drawText(text, (l + r) / 2, (t + b + paint.getTextSize() - valueHPadding) / 2,
                paint);
        return b;
    }

    /**
     * Returns a colour instead of setting one. The warning level is tested before the caution
     * level, so red wins when both are crossed, and defaultColor comes back when neither is
     * crossed. Values where lower is worse use the same tests with <=.
     */
    private int applyThresholdColor(double value, boolean biggerIsWorse, ThresholdModel.ThresholdValue tv,
            int defaultColor) {
        double yellow = tv.caution;
        double red = tv.warning;

        if (biggerIsWorse) {
            if (value >= red) {
                return getResources().getColor(R.color.port_red);
            } else if (value >= yellow) {
                return getResources().getColor(R.color.port_orange);
            }
        } else {
            if (value <= red) {
                return getResources().getColor(R.color.port_red);
            } else if (value <= yellow) {
                return getResources().getColor(R.color.port_orange);
            }
        }
        return defaultColor;
    }

    /**
     * Maps 1 to 16 clockwise from NNE, with 16 as N; other values give an empty string.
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
     * Only stores the choice and requests a redraw; onDraw reads it.
     */
    public void setWindType(int windType) {
        this.windType = windType;
        invalidate();
    }

    /**
     * Converts the shared zoom settings from ForecastFragment to pixels and derives valueHPadding
     * as half the space left around the text, for example (40 - 24) / 2 = 8. textValueHeight is
     * used as pixels without conversion. This method does not invalidate, so the new sizes appear
     * on the next draw.
     */
    public void onZoom() {
        warningsContainerHeight = Utils.pxFromDp(getContext(), ForecastFragment.warningsContainerHeight);

        int sp = Utils.pxFromSp(getContext(), ForecastFragment.fontSizeZoom);
        paint.setTextSize(sp);
        valueHPadding = (ForecastFragment.textValueHeight - sp) / 2;
    }

    /**
     * onDraw converts the hour with this zone on the redraw requested here.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        invalidate();
    }

    public void setShowWarnings(boolean showWarnings) {
        this.showWarnings = showWarnings;
        invalidate();
    }
}
