/*
 * Draws a zoomable world map in an Android view: filled land polygons, port dots coloured by
 * threshold level, a GPS pin, storm tracks with wind sectors, icons and time labels, and a callout
 * for the selected port. Every latitude and longitude goes through the same linear mapping, built
 * from the scale and translation that applyScaleAndTranslation stores, and
 * getLongitude/getLatitude reverse it for touches. The data setters store their lists and request
 * a redraw, and onDraw paints the layers in a fixed order so later ones cover earlier ones. A
 * touch down picks the nearest port and builds the callout polygons, which later touches hit-test
 * to highlight a part or to fire onForecastPort or onAddPort on the listener.
 */
package dk.alririo.weathernews.portapp.widgets.worldView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.fragments.IWorldView;
import dk.alririo.weathernews.portapp.models.PortModel;
import dk.alririo.weathernews.portapp.models.StormItemModel;
import dk.alririo.weathernews.portapp.models.StormModel;
import dk.alririo.weathernews.portapp.preferences.UserPreferences;
import dk.alririo.weathernews.portapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class WorldView extends View implements IWorldView, View.OnTouchListener{

    /**
     * Sets the redraw throttle: 1000 / 20 gives a minimum gap of 50 ms between redraws requested
     * by applyScaleAndTranslation.
     */
    private static final long FPS = 20L;

    private IWorldViewListener worldViewListener;
    /**
     * Pixels per degree. getDrawX gives (longitude + 180) * scale + translationX, so with scale 2
     * and translationX 10, longitude -180 maps to x 10 and longitude 0 maps to x 370.
     */
    private float scale;
    private float translationX;
    private float translationY;
    private Paint drawPaint;
    private ArrayList<PortModel> portModels;
    /**
     * Each array is one polygon stored as alternating longitude, latitude values, which drawMap
     * reads two at a time.
     */
    private ArrayList<double[]> mMapLinesBuffer;
    private Paint portTextPaint;
    private Paint stormLinePaint;
    private Paint fillPaint;
    /**
     * Set to scale / 50 whenever the view is scaled, and multiplied into the wind radii, so at
     * scale 50 a radius value equals that many pixels.
     */
    private float forceWindAreaScale;

    private Bitmap tropicalDepressionBitmap;
    private Bitmap tropicalStormBitmap;
    private Bitmap typhoonHurricaneCycloneBitmap;
    private Bitmap gpsLocationBitmap;
    private Bitmap addPortBitmap;
    private Paint stormDashLinePaint;

    /**
     * Port codes from the user's preferences; a selected port whose code is in this list gets no
     * add button and can't trigger onAddPort.
     */
    private List<String> preferredPorts;
    private Location location;
    /**
     * Time of the last redraw request from applyScaleAndTranslation, compared against the 50 ms
     * throttle.
     */
    private long startTime;
    /**
     * Chooses which side the next storm time label goes on; it is reset to the right for each
     * storm and flips after each label drawn.
     */
    private boolean rightLabel;
    /**
     * Width of a time label, measured once from the sample "00/00z" and used to size and place
     * every label box.
     */
    private float dateWidth;

    /**
     * Radius in pixels of a port dot (5 dp); the callout layout also starts just beyond it.
     */
    int radiusPort;
    /**
     * The port whose callout is shown; only updateSelectedPort sets it, and a null touch result
     * never clears it.
     */
    private final AtomicReference<PortModel> selectedPort = new AtomicReference<>(null);
    /**
     * This flag and the next are cleared at the start of every touch event and set while a down or
     * move lands on that callout part, so drawSelectedPort paints the part orange.
     */
    private final AtomicBoolean isForecastPortTouched = new AtomicBoolean(false);
    private final AtomicBoolean isAddPortTouched = new AtomicBoolean(false);
    /**
     * Height of the callout, three times the port text size; the horizontal offsets of the callout
     * are derived from it.
     */
    private float selectedPortMarkHeight;
    /**
     * Vertices relative to the selected port's screen point, rebuilt by updateSelectedPort; the
     * hit tests read them by index, so their order and count must match what is built there.
     */
    private final ArrayList<PointF> pointFsAddPort = new ArrayList<>();
    private final ArrayList<PointF> pointFsForecastPort = new ArrayList<>();
    /**
     * Offsets of the add icon's top-left corner from the port point; the vertical one is measured
     * from the callout's top edge.
     */
    private float startXAddPortBitmap;
    private float startYAddPortBitmap;
    /**
     * Horizontal offset from the port point to the start of the port name text.
     */
    private float xPortText;

    private ArrayList<StormModel> stormModels;

    public WorldView(Context context) {
        super(context);
        init();
    }

    public WorldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WorldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all three constructors, so the paints, bitmaps and port list exist before any draw
     * or touch.
     */
    private void init() {
        setOnTouchListener(this);
        radiusPort = Utils.pxFromDp(getContext(), 5f);
        // Initialise paint drawPaint
        drawPaint = new Paint();
        drawPaint.setStrokeWidth(2.0f);
        drawPaint.setPathEffect(null);
        drawPaint.setColor(getResources().getColor(R.color.mapColor));
        drawPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        portTextPaint = new Paint();
        portTextPaint.setColor(getResources().getColor(R.color.black));
        portTextPaint.setTextSize(Utils.pxFromSp(getContext(), 12));
        portTextPaint.setAntiAlias(true);
        portTextPaint.setStyle(Paint.Style.FILL);

        stormLinePaint = new Paint();
        stormLinePaint.setStrokeWidth(5.0f);
        stormLinePaint.setPathEffect(null);
        stormLinePaint.setColor(getResources().getColor(R.color.black));
        stormLinePaint.setStyle(Paint.Style.STROKE);

        stormDashLinePaint = new Paint();
        stormDashLinePaint.setStrokeWidth(5.0f);
        stormDashLinePaint.setPathEffect(null);
        stormDashLinePaint.setColor(getResources().getColor(R.color.black));
        stormDashLinePaint.setStyle(Paint.Style.STROKE);
        // Dashes of 20 px separated by 10 px gaps; only forecast segments of a storm track use
        // this paint.
        stormDashLinePaint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));

        fillPaint = new Paint();
        fillPaint.setColor(getResources().getColor(R.color.white));
        fillPaint.setStyle(Paint.Style.FILL);

        int size = Utils.pxFromDp(getContext(), 20);
        Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_location_pin);
        // Scales to the target width and keeps the aspect ratio: height = size / (width / height),
        // so a 40 by 80 source at size 60 gives 60 by 120.
        gpsLocationBitmap = Bitmap.createScaledBitmap(tempBitmap, size, (int)(size / ((float)tempBitmap.getWidth()/tempBitmap.getHeight())), true);

        //new bitmap images:
        size = Utils.pxFromDp(getContext(), 20);
        tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tropical_depression);
        float aspectInf = ((float)tempBitmap.getWidth()/tempBitmap.getHeight());
        tropicalDepressionBitmap = Bitmap.createScaledBitmap(tempBitmap, size, (int)(size / aspectInf), true);

        tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tropical_storm);
        aspectInf = ((float)tempBitmap.getWidth()/tempBitmap.getHeight());
        tropicalStormBitmap = Bitmap.createScaledBitmap(tempBitmap, size, (int)(size / aspectInf), true);

        tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_typhoon_hurricane_cyclone);
        aspectInf = ((float)tempBitmap.getWidth()/tempBitmap.getHeight());
        typhoonHurricaneCycloneBitmap = Bitmap.createScaledBitmap(tempBitmap, size, (int)(size / aspectInf), true);
        
        //new Selected Port icons
        selectedPortMarkHeight = portTextPaint.getTextSize() * 3;
        // The add icon is sized to 75% of the callout height so it fits inside the add box with a
        // margin.
        size = (int) (selectedPortMarkHeight * 0.75);
        tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_add_to_port_list);
        aspectInf = ((float)tempBitmap.getWidth()/tempBitmap.getHeight());
        addPortBitmap = Bitmap.createScaledBitmap(tempBitmap, size, (int)(size / aspectInf), true);

        // Measured once, so a label box keeps the same width whatever time text it holds.
        dateWidth = portTextPaint.measureText("00/00z");
        preferredPorts = UserPreferences.getInstance().getMyPorts(getContext());
    }

    /**
     * Paints the layers in a fixed order: map, ports, GPS pin, storms, then the selected port
     * callout last so nothing covers it.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // reset canvas
        canvas.drawColor(Color.WHITE);
        // fillPaint is shared and recoloured by every draw step, so each step sets the colour it
        // needs right before drawing.
        fillPaint.setColor(getResources().getColor(R.color.mapBgColor));
        // The background rectangle starts at the view's top-left corner and ignores translation;
        // its size follows the scale only.
        canvas.drawRect(0, 0, 390 * scale, 180 * scale, fillPaint);

        drawMap(canvas);
        drawPorts(canvas);
        drawGpsLocation(canvas);
        drawTropicalStorms(canvas);
        drawSelectedPort(canvas);
    }

    /**
     * Draws nothing until a port is selected; the forecast shape and name are always shown, the
     * add box and icon only when the port code is not in preferredPorts.
     */
    private void drawSelectedPort(Canvas canvas) {
        if (selectedPort.get() != null) {
            boolean isInMyPorts = preferredPorts.contains(selectedPort.get().getPortCode());
            float x = getDrawX(selectedPort.get().getLongitude());
            float y = getDrawY(selectedPort.get().getLatitude());
            if (isForecastPortTouched.get()) {
                fillPaint.setColor(getResources().getColor(R.color.port_orange));
            } else {
                fillPaint.setColor(getResources().getColor(R.color.white15));
            }
            drawPath(canvas, x, y, pointFsForecastPort, fillPaint);
            portTextPaint.setColor(Color.BLACK);
            // Adding half the text size to the baseline roughly centres the name on the port's y.
            canvas.drawText(selectedPort.get().getPortName(), xPortText + x, portTextPaint.getTextSize()/2f + y, portTextPaint);
            if (!isInMyPorts) {
                if (isAddPortTouched.get()) {
                    fillPaint.setColor(getResources().getColor(R.color.port_orange));
                } else {
                    fillPaint.setColor(getResources().getColor(R.color.worldViewAddPortColor));
                }
                drawPath(canvas, x, y, pointFsAddPort, fillPaint);
                // startYAddPortBitmap is measured from the callout top, so the top edge is
                // subtracted first to place the icon inside the box.
                canvas.drawBitmap(addPortBitmap, x + startXAddPortBitmap, y -selectedPortMarkHeight/2f + startYAddPortBitmap, null);
            }
        }
    }

    /**
     * Offsets every vertex by (x, y), so one vertex list serves wherever the port appears on
     * screen; an empty list draws nothing.
     */
    private void drawPath(Canvas canvas, float x, float y, ArrayList<PointF> pointFs, Paint pathPaint) {
        if (pointFs.isEmpty()) {
            return;
        }
        Path path = new Path();
        PointF pointF = pointFs.get(0);
        path.moveTo(pointF.x + x, pointF.y + y);
        for (int i = 1, p = pointFs.size(); i < p; i++) {
            pointF = pointFs.get(i);
            path.lineTo(pointF.x + x, pointF.y + y);
        }
        // Returns to the first vertex before closing so the outline ends where it started.
        pointF = pointFs.get(0);
        path.lineTo(x + pointF.x, y + pointF.y);
        path.close();
        canvas.drawPath(path, pathPaint);
    }

    /**
     * Draws nothing until initMap has supplied polygons.
     */
    private void drawMap(Canvas canvas) {
        if (mMapLinesBuffer == null) {
            return;
        }
        for (int i = 0, n = mMapLinesBuffer.size(); i < n; i++) {
            // draw polygon
            Path path = new Path();
            double[] coordinates = mMapLinesBuffer.get(i);
            // With 6 values (three vertices), j = 0 moves to v0 and lines to v1, j = 2 lines to
            // v2, and j = 4 lines back to v0; an odd trailing value is ignored, and fewer than 2
            // values draw nothing.
            int vertices = coordinates.length;
            for (int j = 0; j < vertices - 1; j += 2) {
                double longitude = coordinates[j];
                double latitude = coordinates[j + 1];

                double nextLongitude;
                double nextLatitude;
                // True while another full longitude, latitude pair follows j; otherwise the target
                // wraps to the first vertex.
                if (j < vertices - 3) {
                    nextLongitude = coordinates[j + 2];
                    nextLatitude = coordinates[j + 3];
                } else {
                    nextLongitude = coordinates[0];
                    nextLatitude = coordinates[1];
                }
                // The first iteration moves to vertex 0. Every iteration then draws a line to the
                // vertex after j, so each vertex is the target of the step before it.
                if (j == 0) {
                    path.moveTo(getDrawX(longitude), getDrawY(latitude));
                }
                path.lineTo(getDrawX(nextLongitude), getDrawY(nextLatitude));
            }
            path.close();
            canvas.drawPath(path, drawPaint);
        }
    }

    /**
     * Draws nothing until setPortModels has supplied ports.
     */
    private void drawPorts(Canvas canvas) {
        if (portModels == null) {
            return;
        }
        for (int i = 0, p = portModels.size(); i < p; i++) {
            PortModel port = portModels.get(i);
            float x = getDrawX(port.getLongitude());
            float y = getDrawY(port.getLatitude());
            // Ports whose centre lies outside the view bounds are skipped.
            if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
                continue;
            }
            // A black circle one pixel larger is drawn first so the coloured dot gets a one-pixel
            // outline.
            fillPaint.setColor(getResources().getColor(R.color.black));
            canvas.drawCircle(x, y, radiusPort + 1, fillPaint);
            switch (port.getThresholdLevel()) {
                case 1:
                    fillPaint.setColor(getResources().getColor(R.color.port_orange));
                    break;
                case 2:
                    fillPaint.setColor(getResources().getColor(R.color.port_red));
                    break;
                default:
                    fillPaint.setColor(getResources().getColor(R.color.white));
                    break;
            }
            canvas.drawCircle(x, y, radiusPort, fillPaint);
        }
    }

    /**
     * For each storm, the first pass walks the track, analysis and forecast lists from last index
     * to first, chaining line segments and drawing sectors and icons; a second pass draws only
     * time labels so they sit above all of them, and the storm title goes last.
     */
    private void drawTropicalStorms(Canvas canvas) {
        if (stormModels == null) {
            return;
        }
        for (StormModel stormModel : stormModels) {
            // lastL is local to each storm, so tracks of different storms are never joined.
            rightLabel = true;
            Location lastL = null;
            List<StormItemModel> trackInfolist = stormModel.trackInfolist;
            for (int i = trackInfolist.size() - 1; i >= 0; i--) {
                StormItemModel storm = trackInfolist.get(i);
                if (lastL != null) {
                    drawLineBetweenTwoCoordinates(canvas, lastL, storm.location, stormLinePaint);
                }
                lastL = storm.location;
                drawForceWindArea(canvas, storm, false);
            }
            // lastL carries over from the track loop, so the track's first element joins the
            // analysis list's last element.
            List<StormItemModel> analisysInfolist = stormModel.analisysInfolist;
            for (int i = analisysInfolist.size() - 1; i >= 0; i--) {
                StormItemModel storm = analisysInfolist.get(i);
                if (lastL != null) {
                    drawLineBetweenTwoCoordinates(canvas, lastL, storm.location, stormLinePaint);
                }
                lastL = storm.location;
                drawForceWindArea(canvas, storm, false);
            }
            // Forecast segments use the dashed paint, including the one joining the analysis list
            // to the forecast list.
            List<StormItemModel> forecastInfolist = stormModel.forecastInfolist;
            for (int i = forecastInfolist.size() - 1; i >= 0; i--) {
                StormItemModel storm = forecastInfolist.get(i);
                if (lastL != null) {
                    drawLineBetweenTwoCoordinates(canvas, lastL, storm.location, stormDashLinePaint);
                }
                lastL = storm.location;
                drawForceWindArea(canvas, storm, false);
            }
            // Labels go in the same order as the first pass, so left and right sides alternate
            // along the whole track.
            for (int i = trackInfolist.size() - 1; i >= 0; i--) {
                StormItemModel storm = trackInfolist.get(i);
                drawForceWindArea(canvas, storm, true);
            }
            for (int i = analisysInfolist.size() - 1; i >= 0; i--) {
                StormItemModel storm = analisysInfolist.get(i);
                drawForceWindArea(canvas, storm, true);
            }
            for (int i = forecastInfolist.size() - 1; i >= 0; i--) {
                StormItemModel storm = forecastInfolist.get(i);
                drawForceWindArea(canvas, storm, true);
            }

            // The title is centred above the analysis list's first element; its baseline sits 60
            // px above the point and the box runs from 110 px above the baseline to 20 px below
            // it.
            if (analisysInfolist.size() > 0) {
                StormItemModel lastStorm = analisysInfolist.get(0);
                fillPaint.setColor(getResources().getColor(R.color.mapColor));
                float paddingLeft = 20;
                float paddingTop = 20;
                float paddingBottom = 50;
                // Box width is text width plus 20 px each side: with a text width of 80, the box
                // spans 60 px either side of the point.
                canvas.drawRect(getDrawX(lastStorm.location.getLongitude()) - (portTextPaint.measureText(lastStorm.stormTitle)/2) - paddingLeft, getDrawY(lastStorm.location.getLatitude()) - 60 - paddingBottom,
                        getDrawX(lastStorm.location.getLongitude()) + (portTextPaint.measureText(lastStorm.stormTitle)/2) + paddingLeft, getDrawY(lastStorm.location.getLatitude()) - 60 + paddingTop, fillPaint);
                // This leaves the text paint white; the label and callout code set black before
                // they draw text.
                portTextPaint.setColor(Color.WHITE);
                canvas.drawText(lastStorm.stormTitle +"", getDrawX(lastStorm.location.getLongitude()) - (portTextPaint.measureText(lastStorm.stormTitle)/2), getDrawY(lastStorm.location.getLatitude()) - 60, portTextPaint);
            }

        }
    }

    /**
     * Draws one track segment, splitting it at the map edge when the two points lie far apart in
     * longitude or in latitude.
     */
    private void drawLineBetweenTwoCoordinates(Canvas canvas, Location l1, Location l2, Paint p) {
        // A longitude gap over 180 is treated as crossing the antimeridian. The segment is split
        // at the left and right map edges, at the latitude found by getYPointOnLine.
        if (Math.abs(l1.getLongitude() - l2.getLongitude()) > 180) {
            // jump around 180 degree
            double leftLongitude;
            double leftLatitude;
            double rightLongitude;
            double rightLatitude;

            // The end with the smaller longitude becomes the left end.
            if (l1.getLongitude() < l2.getLongitude()) {
                leftLongitude = l1.getLongitude();
                leftLatitude = l1.getLatitude();
                rightLongitude = l2.getLongitude();
                rightLatitude = l2.getLatitude();
            } else {
                leftLongitude = l2.getLongitude();
                leftLatitude = l2.getLatitude();
                rightLongitude = l1.getLongitude();
                rightLatitude = l1.getLatitude();
            }

            // The "M" values shift both ends into map space, with longitude 0..360 and latitude
            // 0..180 downward from the north pole. The right end is moved one turn west, so the
            // wrapped line crosses x = 0 where the track crosses the antimeridian.
            double leftLongitudeM = leftLongitude + 180;
            double leftLatitudeM = 90 - leftLatitude;
            double rightLongitudeM = rightLongitude + 180;
            double rightLatitudeM = 90 - rightLatitude;
            // Example: (170, 10) to (-170, 20) gives left (-170, 20) and right (170, 10), so map
            // space has (10, 70) and (350 - 360, 80); at x = 0 the line gives 75, so
            // middleLatitude is 15 and the two pieces meet the edges at latitude 15.
            double middleLatitudeM = getYPointOnLine(leftLongitudeM, leftLatitudeM, rightLongitudeM - 360, rightLatitudeM, 0);
            double middleLatitude = 90 - middleLatitudeM;

            canvas.drawLine(getDrawX(leftLongitude), getDrawY(leftLatitude), getDrawX(-180), getDrawY(middleLatitude), p);
            canvas.drawLine(getDrawX(180), getDrawY(middleLatitude), getDrawX(rightLongitude), getDrawY(rightLatitude), p);
        } else if (Math.abs(l1.getLatitude() - l2.getLatitude()) > 90) {
            // jump around 90 degree
            double topLongitude;
            double topLatitude;
            double bottomLongitude;
            double bottomLatitude;

            // The end with the smaller latitude is the one called top here.
            if (l1.getLatitude() < l2.getLatitude()) {
                topLongitude = l1.getLongitude();
                topLatitude = l1.getLatitude();
                bottomLongitude = l2.getLongitude();
                bottomLatitude = l2.getLatitude();
            } else {
                topLongitude = l2.getLongitude();
                topLatitude = l2.getLatitude();
                bottomLongitude = l1.getLongitude();
                bottomLatitude = l1.getLatitude();
            }

            double topLongitudeM = topLongitude + 180;
            double topLatitudeM = 90 - topLatitude;
            double bottomLongitudeM = bottomLongitude + 180;
            double bottomLatitudeM = 90 - bottomLatitude;
            // Finds the map-space longitude where the line between the two ends reaches map
            // latitude 0, which is latitude 90.
            double middleLongitudeM = getXPointOnLine(topLongitudeM, topLatitudeM, bottomLongitudeM, bottomLatitudeM, 0);
            double middleLongitude = middleLongitudeM - 180;
            // The first piece ends at latitude -90, and the second starts at the view's bottom
            // pixel row, both at the computed longitude.
            double middleLatitude = -90;

            canvas.drawLine(getDrawX(topLongitude), getDrawY(topLatitude), getDrawX(middleLongitude), getDrawY(middleLatitude), p);
            canvas.drawLine(getDrawX(middleLongitude), getHeight(), getDrawX(bottomLongitude), getDrawY(bottomLatitude), p);

        } else {
            // normal
            canvas.drawLine(getDrawX(l1.getLongitude()), getDrawY(l1.getLatitude()), getDrawX(l2.getLongitude()), getDrawY(l2.getLatitude()), p);
        }

    }

    /**
     * If labelOnly is false, this draws the wind sectors and the class icon. If it is
     * true, it draws only the time label, and only when scale > 25.
     */
    private void drawForceWindArea(Canvas canvas, StormItemModel storm, boolean labelOnly) {
        // Screen position of the storm point, shared by the sectors, icon and label.
        PointF pointF = new PointF(getDrawX(storm.location.getLongitude()), getDrawY(storm.location.getLatitude()));
        if (!labelOnly) {
            Bitmap stormBitmap;
            // "TD" picks the depression icon, "TY", "HUR" and "CYC" share one icon, and any other
            // class gets the tropical storm icon.
            switch (storm.stormClass){
                case "TD":
                    stormBitmap = tropicalDepressionBitmap;
                    break;
                case "TY":
                    stormBitmap = typhoonHurricaneCycloneBitmap;
                    break;
                case "HUR":
                    stormBitmap = typhoonHurricaneCycloneBitmap;
                    break;
                case "CYC":
                    stormBitmap = typhoonHurricaneCycloneBitmap;
                    break;
                default:
                    stormBitmap = tropicalStormBitmap;
                    break;
            }
            // The gale area is drawn first, so the storm-force area is painted over it.
            StormItemModel.ForceWindArea galeForceWindArea = storm.galeForceWindArea;
            fillPaint.setColor(getResources().getColor(R.color.galeForceWindAreaColor));
            drawForceWindArea(canvas, pointF, galeForceWindArea, fillPaint);

            StormItemModel.ForceWindArea stormForceWindArea = storm.stormForceWindArea;
            fillPaint.setColor(getResources().getColor(R.color.stormForceWindAreacolor));
            drawForceWindArea(canvas, pointF, stormForceWindArea, fillPaint);

            // The icon is centred on the point; this also leaves fillPaint white, and the later
            // label pass fills its boxes with it.
            fillPaint.setColor(Color.WHITE);
            canvas.drawBitmap(stormBitmap, pointF.x-stormBitmap.getWidth()/2, pointF.y - stormBitmap.getHeight()/2, fillPaint);
        } else if (scale > 25) {
            float paddingX = 10;
            float paddingTop = 40;
            float paddingBottom = 10;
            // Labels sit 50 px beside the point: with x 100 and a right label, text starts at 150
            // and the box spans 140 to 160 + dateWidth.
            float rightLeftDifference = 50;
            float left;
            float right;
            float top;
            float bottom;
            if (rightLabel) {
                left = (pointF.x + rightLeftDifference) - paddingX;
                right = (pointF.x + rightLeftDifference + dateWidth) + paddingX;
            } else {
                left = (pointF.x - rightLeftDifference - dateWidth) - paddingX;
                right = (pointF.x - rightLeftDifference) + paddingX;
            }
            top = pointF.y - paddingTop;
            bottom = pointF.y + paddingBottom;
            // Box runs from 40 px above to 10 px below the text baseline at the point's y.
            canvas.drawRect(left, top, right, bottom, fillPaint);
            portTextPaint.setColor(Color.BLACK);
            canvas.drawText(storm.validTimeS, rightLabel ? (pointF.x + rightLeftDifference) : (pointF.x - rightLeftDifference - dateWidth), pointF.y, portTextPaint);
            // Only labels actually drawn flip the side, because below scale 25 this branch is
            // skipped.
            rightLabel = !rightLabel;
        }
    }

    /**
     * Each of the four quadrants is a 90-degree pie wedge with its own radius; subtracting 90 from
     * the angle turns Canvas's 3 o'clock zero so that angle 0 starts at 12 o'clock and sweeps to 3
     * o'clock.
     */
    private void drawForceWindArea(Canvas canvas, PointF pointF, StormItemModel.ForceWindArea area, Paint paint) {
        try {
            // Radius in pixels is the stored radius times scale / 50; with scale 100, a radius of
            // 30 becomes 60 px.
            float radius1 = area.radii_1_radius * forceWindAreaScale;
            // An exception from any wedge, such as a null area, is swallowed; wedges already drawn
            // stay and the rest are skipped.
            canvas.drawArc(new RectF(pointF.x-radius1, pointF.y-radius1, pointF.x+radius1, pointF.y+radius1), area.radii_1_angle-90, 90, true, paint);
            float radius2 = area.radii_2_radius * forceWindAreaScale;
            canvas.drawArc(new RectF(pointF.x-radius2, pointF.y-radius2, pointF.x+radius2, pointF.y+radius2), area.radii_2_angle-90, 90, true, paint);
            float radius3 = area.radii_3_radius * forceWindAreaScale;
            canvas.drawArc(new RectF(pointF.x-radius3, pointF.y-radius3, pointF.x+radius3, pointF.y+radius3), area.radii_3_angle-90, 90, true, paint);
            float radius4 = area.radii_4_radius * forceWindAreaScale;
            canvas.drawArc(new RectF(pointF.x-radius4, pointF.y-radius4, pointF.x+radius4, pointF.y+radius4), area.radii_4_angle-90, 90, true, paint);
        } catch (Exception ignore) {
        }
    }

    private void drawGpsLocation(Canvas canvas) {
        if (location != null) {
            // The pin's top-left corner is placed on the location rather than centring the bitmap
            // on it.
            canvas.drawBitmap(gpsLocationBitmap, getDrawX(location.getLongitude()), getDrawY(location.getLatitude()), null);
        }
    }

    /**
     * Latitude runs downward from the north pole, so latitude 90 maps to translationY and latitude
     * -90 to 180 * scale below it.
     */
    private float getDrawX(double longitude) {
        return (float) (longitude + 180) * scale + translationX;
    }

    private float getDrawY(double latitude) {
        return (float) (90 - latitude) * scale + translationY;
    }

    /**
     * getLongitude and getLatitude reverse getDrawX and getDrawY, turning touch pixels back into
     * degrees for the port search.
     */
    private double getLongitude(float x) {
        return (x - translationX) / scale - 180;
    }

    private double getLatitude(float y) {
        return 90 - (y - translationY) / scale;
    }

    /**
     * initMap, setPortModels and setStormModels store the given list without copying and request a
     * redraw.
     */
    @Override
    public void initMap(ArrayList<double[]> mapLinesBuffer) {
        mMapLinesBuffer = mapLinesBuffer;
        invalidate();
    }

    @Override
    public void setPortModels(ArrayList<PortModel> portModels) {
        this.portModels = portModels;
        invalidate();
    }

    @Override
    public void setStormModels(ArrayList<StormModel> stormModels) {
        this.stormModels = stormModels;
        invalidate();
    }

    /**
     * No redraw is requested here, so the pin appears on the next redraw from any other source.
     */
    @Override
    public void setGpsLocation(Location location) {
        this.location = location;
    }

    @Override
    public void setWorldViewListener(IWorldViewListener worldViewListener) {
        this.worldViewListener = worldViewListener;
    }

    /**
     * The values are stored on every call, but a redraw is requested only if more than 50 ms
     * passed since the last one; a final call inside that window shows only on a later redraw.
     */
    @Override
    public void applyScaleAndTranslation(float scale, float translationX, float translationY) {
        this.scale = scale;
        this.translationX = translationX;
        this.translationY = translationY;

        forceWindAreaScale = scale/50;
        // postInvalidate rather than invalidate, so this may be called from a non-UI thread.
        if (System.currentTimeMillis() - startTime > 1000/FPS) {
            startTime = System.currentTimeMillis();
            postInvalidate();
        }
    }

    /**
     * Reloads the saved port codes so the add button reflects the current list, then redraws.
     */
    @Override
    public void refresh() {
        preferredPorts = UserPreferences.getInstance().getMyPorts(getContext());
        postInvalidate();
    }

    /**
     * Down and move events over a callout part highlight it; a down elsewhere selects the nearest
     * port; an up over a part fires the matching listener callback.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Clearing both flags first means a highlight lasts only while the current event is over
        // that part.
        isForecastPortTouched.set(false);
        isAddPortTouched.set(false);
        // Touch coordinates are made relative to the selected port's screen point, the same frame
        // as the callout vertices.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            PortModel selectedPort = this.selectedPort.get();
            if (selectedPort != null) {
                float x = event.getX() - getDrawX(selectedPort.getLongitude());
                float y = event.getY() - getDrawY(selectedPort.getLatitude());
                if (isForecastPortTouched(x, y)) {
                    isForecastPortTouched.set(true);
                    postInvalidate();
                    return true;
                }
                if (isAddPortTouched(x, y)) {
                    isAddPortTouched.set(true);
                    postInvalidate();
                    return true;
                }
            }
        }
        // Reached on a down only when no callout part was hit.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The listener is told even when no port is near, passing null, while the current
            // selection stays.
            PortModel portNearLocation = getPortNearLocation(getLongitude(event.getX()), getLatitude(event.getY()));
            if (portNearLocation != null) {
                updateSelectedPort(portNearLocation);
            }
            if (worldViewListener != null) {
                worldViewListener.onPortSelected(portNearLocation);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // An up over the forecast shape fires onForecastPort; one over the add box fires
            // onAddPort only for ports not yet in preferredPorts, and either returns true only
            // when a listener is set.
            PortModel selectePort = this.selectedPort.get();
            if (selectePort != null) {
                boolean isInMyPorts = preferredPorts.contains(selectePort.getPortCode());
                float x = event.getX() - getDrawX(selectePort.getLongitude());
                float y = event.getY() - getDrawY(selectePort.getLatitude());
                if (isForecastPortTouched(x, y)) {
                    if (worldViewListener != null) {
                        worldViewListener.onForecastPort(selectePort);
                        return true;
                    }
                } else if (!isInMyPorts && isAddPortTouched(x, y)) {
                    if (worldViewListener != null) {
                        worldViewListener.onAddPort(selectePort);
                        return true;
                    }
                }
            }
        }
        // Any event not consumed above returns false.
        return false;
    }

    /**
     * The hit area is the rectangle from vertex 1 (x2) to vertex 3 (x3) and from -h/2 to +h/2,
     * leaving out the pointer tip; both x orders are tested because the callout can open left or
     * right.
     */
    private boolean isForecastPortTouched(float x, float y) {
        return ((x >= pointFsForecastPort.get(1).x && x <= pointFsForecastPort.get(3).x) || (x <= pointFsForecastPort.get(1).x && x >= pointFsForecastPort.get(3).x)) && y >= pointFsForecastPort.get(2).y && y <= pointFsForecastPort.get(4).y;
    }

    /**
     * The hit area is the add box from x3 to x4 and from -h/2 to +h/2, tested in both x orders.
     */
    private boolean isAddPortTouched(float x, float y) {
        return ((x >= pointFsAddPort.get(0).x && x <= pointFsAddPort.get(1).x) || (x <= pointFsAddPort.get(0).x && x >= pointFsAddPort.get(1).x)) && y >= pointFsAddPort.get(0).y && y <= pointFsAddPort.get(3).y;
    }

    /**
     * Builds the callout for the new selection; ports east of longitude 0 get a callout opening to
     * the left, the rest one opening to the right.
     */
    private void updateSelectedPort(PortModel selectedPort) {
        if (selectedPort == null) {
            return;
        }
        this.selectedPort.set(selectedPort);
        float selectedPortMarkWidth = portTextPaint.measureText(this.selectedPort.get().getPortName()) + selectedPortMarkHeight / 2f;
        // Centres the add icon vertically using its width; with h = 78 and a 58 px icon, the
        // margin is 10.
        startYAddPortBitmap = (selectedPortMarkHeight - addPortBitmap.getWidth()) / 2f;
        float x1, x2, x3, x4;
        // Layout outward from the dot: x1 leaves a gap of h/13, x2 adds the pointer length h/10,
        // x3 adds the name width plus h/2, and x4 adds a square add box of side h.
        if (selectedPort.getLongitude() > 0) {
            // Example on the right side with radiusPort 10, h 78 and name width 100: x1 = 16, x2 =
            // 23.8, x3 = 162.8, x4 = 240.8.
            x1 = -radiusPort - selectedPortMarkHeight / 13f;
            x2 = x1 - (selectedPortMarkHeight / 10f);
            x3 = x2 - selectedPortMarkWidth;
            x4 = x3 - selectedPortMarkHeight;
            // On the left side x4 is the outer edge, so the icon is placed from there; on the
            // right it starts from x3.
            startXAddPortBitmap = startYAddPortBitmap + x4;
            // The name starts h/4 inside the label's near edge, splitting the h/2 padding evenly
            // on both sides.
            xPortText = selectedPortMarkHeight / 4f + x3;
        } else {
            x1 = radiusPort + selectedPortMarkHeight / 13f;
            x2 = x1 + (selectedPortMarkHeight / 10f);
            x3 = x2 + selectedPortMarkWidth;
            x4 = x3 + selectedPortMarkHeight;
            startXAddPortBitmap = startYAddPortBitmap + x3;
            xPortText = selectedPortMarkHeight / 4f + x2;
        }

        // Seven vertices: the tip at (x1, 0), up to (x2, -h/5), around the label rectangle from x2
        // to x3, and back through (x2, h/5).
        pointFsForecastPort.clear();
        pointFsForecastPort.add(new PointF(x1, 0));
        pointFsForecastPort.add(new PointF(x2, -selectedPortMarkHeight/5f));
        pointFsForecastPort.add(new PointF(x2, -selectedPortMarkHeight/2f));
        pointFsForecastPort.add(new PointF(x3, -selectedPortMarkHeight/2f));
        pointFsForecastPort.add(new PointF(x3, selectedPortMarkHeight/2f));
        pointFsForecastPort.add(new PointF(x2, selectedPortMarkHeight/2f));
        pointFsForecastPort.add(new PointF(x2, selectedPortMarkHeight/5f));

        // Four corners of the add box, ordered as isAddPortTouched reads them by index.
        pointFsAddPort.clear();
        pointFsAddPort.add(new PointF(x3, -selectedPortMarkHeight/2f));
        pointFsAddPort.add(new PointF(x4, -selectedPortMarkHeight/2f));
        pointFsAddPort.add(new PointF(x4, selectedPortMarkHeight/2f));
        pointFsAddPort.add(new PointF(x3, selectedPortMarkHeight/2f));
    }

    /**
     * Keeps ports within 2 degrees of the touched point on both axes, then picks the smallest
     * distance from Location.distanceBetween; returns null if none qualify or no ports are set.
     */
    private PortModel getPortNearLocation(double longitude, double latitude) {
        if (portModels == null) {
            return null;
        }

        float distance = Float.MAX_VALUE;
        float[] result = new float[1];
        PortModel portModelTemp = null;
        for (PortModel portModel : portModels) {
            // The strict test excludes exactly 2 degrees: a touch at longitude 10.5 keeps a port
            // at 10 but not one at 13.
            if (Math.abs(portModel.getLongitude() - longitude) < 2 && Math.abs(portModel.getLatitude() - latitude) < 2) {
                Location.distanceBetween(portModel.getLatitude(), portModel.getLongitude(), latitude, longitude, result);
                // Strict comparison means the first of equally near ports wins.
                if (result[0] < distance) {
                    distance = result[0];
                    portModelTemp = portModel;
                }
            }
        }
        return portModelTemp;
    }

    /**
     * Linear interpolation for x at a given y on the line through two points: from (0, 0) and (10,
     * 20), y = 10 gives x = 5.
     */
    private double getXPointOnLine(double x1, double y1, double x2, double y2, double y) {
        return (x1 * y2 + y * x2 - x2 * y1 - y * x1) / (y2 - y1);
    }

    /**
     * Linear interpolation for y at a given x, y1 + (x - x1)(y2 - y1) / (x2 - x1), expanded over
     * one denominator.
     */
    private double getYPointOnLine(double x1, double y1, double x2, double y2, double x) {
        return (y1 * x2 + x * y2 - y2 * x1 - x * y1) / (x2 - x1);
    }
}
