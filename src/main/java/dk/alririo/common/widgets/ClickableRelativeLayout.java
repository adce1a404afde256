package dk.alririo.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Takes every touch that starts inside this layout for itself, so children never see the press and
 * the whole layout acts as one click target.
 */
public class ClickableRelativeLayout extends RelativeLayout {


    public ClickableRelativeLayout(Context context) {
        super(context);
    }

    public ClickableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    
    //Listens to all touch events for this view & its children
    public boolean onInterceptTouchEvent(MotionEvent event) {
        //Intercept touch events on pressed down
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //Return true to indicate that we want to handle touch events
            return true;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    /**
     * Process touch events in the parent view itself
     */

    public boolean onTouchEvent(MotionEvent event) {
        // The click fires as soon as the finger goes down, not on release, and a move or cancel
        // that follows still reaches the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            performClick();
            //Return true to indicate that we've handled the event
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

}
