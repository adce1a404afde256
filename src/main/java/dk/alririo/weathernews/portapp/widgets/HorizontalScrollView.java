/*
 * Horizontal scroll view that stops intercepting a gesture once its accumulated vertical travel
 * exceeds its horizontal travel, leaving such drags to other views instead of scrolling sideways.
 */
package dk.alririo.weathernews.portapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HorizontalScrollView extends android.widget.HorizontalScrollView {
    private float lastX, lastY;
    private float yDistance;
    private float xDistance;

    public HorizontalScrollView(Context context) {
        super(context);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts with zero totals at the point where it goes down.
                yDistance = xDistance = 0f;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                // The totals are sums of absolute steps, so back-and-forth motion counts in full:
                // 10 px right then 10 px left gives xDistance 20.
                xDistance += Math.abs(curX - lastX);
                yDistance += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                // Leave mostly vertical gestures to the parent
                if (xDistance < yDistance) {
                    return false;
                }
        }


        // Down events, and moves at least as horizontal as vertical, use the standard intercept
        // logic.
        return super.onInterceptTouchEvent(ev);
    }
}
