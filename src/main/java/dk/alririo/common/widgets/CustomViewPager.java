/*
 * ViewPager that sends every intercepted touch event through a GestureDetector whose callbacks are
 * this class's own methods. When a callback claims the gesture, the pager intercepts the stream
 * and asks its parent not to intercept. A gesture is claimed by a tap while a click listener is
 * set, or by a mostly rightward drag on the first page. Any other gesture gets normal ViewPager
 * handling. Listeners are supplied through the two setters.
 */
package dk.alririo.common.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;

public class CustomViewPager extends ViewPager implements GestureDetector.OnGestureListener {
    /**
     * Built in each constructor with this view as its listener, so its callbacks are the methods
     * below.
     */
    private final GestureDetector detector;
    private OnClickListener onClickListener;
    private OnSwipeListener swipeListener;
    /**
     * Measured in pixels; compared with the horizontal drag distance in onScroll.
     */
    private final int MIN_SWIPE_DISTANCE = 50;
    /**
     * Measured in pixels per second, because onScroll computes velocity over units of 1000 ms.
     */
    private final int MIN_X_VELOCITY = 250;


    public CustomViewPager(Context context) {
        super(context);
        detector = new GestureDetector(context, this);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, this);
    }


    /**
     * onScroll reports a claimed drag to swipeListener without a null check, so setSwipeListener
     * must run before the first rightward drag on page 0.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // True only when a callback returned true for this event. onDown returns false, so a bare
        // ACTION_DOWN is never intercepted and still reaches the children.
        if (detector.onTouchEvent(ev)) {
            getParent().requestDisallowInterceptTouchEvent(true);

            return true;
        } else {
            // Clearing the flag lets an ancestor take over a gesture that this pager did not
            // claim.
            getParent().requestDisallowInterceptTouchEvent(false);
            return super.onInterceptTouchEvent(ev);
        }


    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        // Returning true makes onInterceptTouchEvent claim the tap; with no listener set, the tap
        // passes on to the children.
        if (onClickListener != null) {
            onClickListener.onClick();
            return true;
        } else {
            return false;

        }

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // e1 is the down event that started the scroll and e2 the latest move, so dx is negative
        // when the finger moved right. For example, down at x=100 and now at x=180 gives dx=-80.
        // On page 0, with |dy| below 80, the swipe-out is reported.
        float dx = e1.getX() - e2.getX();
        float dy = e1.getY() - e2.getY();
        if (getCurrentItem() == 0 && (Math.abs(dx) > Math.abs(dy)) && dx < 0) {
            Log.v("OnInterceptTouch", String.valueOf(dx));
            VelocityTracker tracker = VelocityTracker.obtain();
            tracker.addMovement(e1);
            tracker.addMovement(e2);
            tracker.computeCurrentVelocity(1000);
            if (dx < 0 && Math.abs(dx) > MIN_SWIPE_DISTANCE && Math.abs(tracker.getXVelocity()) > MIN_X_VELOCITY) {
                tracker.recycle();
            }

            swipeListener.onSwipeLeftOut();
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    public void setSwipeListener(OnSwipeListener swipeListener) {
        this.swipeListener = swipeListener;

    }

    public void setClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;

    }

    public interface OnClickListener {

        void onClick();

    }

    public interface OnSwipeListener {

        void onSwipeLeftOut();

    }
}
