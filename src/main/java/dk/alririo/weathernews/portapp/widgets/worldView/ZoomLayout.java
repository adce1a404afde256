package dk.alririo.weathernews.portapp.widgets.worldView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.fragments.IWorldView;

/**
 * Root of the world view screen. One finger pans and two fingers zoom its WorldView child, whose
 * scale and translation come from the map point kept at the centre of the view and a zoom factor.
 * Zoom 1, the least, is the scale at which the map fills the view. Touches the map or the buttons
 * take for themselves (the port callout) do not reach this layout.
 */
public class ZoomLayout extends FrameLayout implements IZoomLayout {

    /**
     * Zoom is always kept between 1 and this value.
     */
    private static final float MAX_ZOOM = 50f;

    private IWorldView worldView;
    private float zoom = 1f;
    private double centerLongitude = 0;
    private double centerLatitude = 0;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The scroll distances are in pixels since the last event, and dividing by the
                // scale turns them into degrees. Latitude is subtracted because screen y grows
                // downward while latitude grows northward.
                centerLongitude += distanceX / getScale();
                centerLatitude -= distanceY / getScale();
                applyScaleAndTranslation();
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // the map point under the fingers stays where it is
                float focusX = detector.getFocusX() - getWidth() / 2f;
                float focusY = detector.getFocusY() - getHeight() / 2f;
                // The focus is turned into a map point before the zoom changes. After the zoom is
                // clamped, the centre is worked out again from that point with the new scale,
                // which keeps the point under the fingers.
                double longitude = centerLongitude + focusX / getScale();
                double latitude = centerLatitude - focusY / getScale();
                zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                centerLongitude = longitude - focusX / getScale();
                centerLatitude = latitude + focusY / getScale();
                applyScaleAndTranslation();
                return true;
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        worldView = (IWorldView) findViewById(R.id.worldView);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyScaleAndTranslation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so a pinch and a drag can share one gesture.
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // WorldView skips redraws that come too close together, so the last step is drawn
            // here; this also shows the callout of a port selected on touch down.
            ((View) worldView).invalidate();
        }
        // Returning true claims the gesture from ACTION_DOWN on, so the later move and up events
        // also arrive here.
        return true;
    }

    @Override
    public void centerPoint(int zoom, double longitude, double latitude) {
        // The zoom passed in is clamped to the range 1 to MAX_ZOOM before it is used.
        this.zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
        centerPoint(longitude, latitude);
    }

    @Override
    public void centerPoint(double longitude, double latitude) {
        centerLongitude = longitude;
        centerLatitude = latitude;
        applyScaleAndTranslation();
        ((View) worldView).invalidate();
    }

    /**
     * Pixels per degree: the larger of the scales that fit the map's 360 by 180 degrees to the
     * view's width and height, times the zoom.
     */
    private float getScale() {
        // For example, a 1080 by 1920 view gives max(3, 10.67), so zoom 1 is 10.67 px per degree.
        // At that scale the map fills the height and overflows the width.
        return Math.max(getWidth() / 360f, getHeight() / 180f) * zoom;
    }

    private void applyScaleAndTranslation() {
        // the centre stays on the map
        centerLongitude = Math.max(-180, Math.min(180, centerLongitude));
        centerLatitude = Math.max(-90, Math.min(90, centerLatitude));
        if (getWidth() == 0 || getHeight() == 0) {
            // not laid out yet: onSizeChanged applies it
            return;
        }
        float scale = getScale();
        // The translation puts the centre point at the middle of the view, measuring the map from
        // -180 longitude and +90 latitude. For example, centre (0, 0) in a 1080 by 1920 view at
        // 10.67 px per degree gives x = 540 - 1920 = -1380 and y = 960 - 960 = 0.
        worldView.applyScaleAndTranslation(scale, (float) (getWidth() / 2f - (centerLongitude + 180) * scale), (float) (getHeight() / 2f - (90 - centerLatitude) * scale));
    }
}
