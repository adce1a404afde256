/*
 * Plain FrameLayout subclass whose three constructors all run init() after the superclass
 * constructor; apart from that it behaves exactly like FrameLayout.
 */
package dk.alririo.common.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

@SuppressWarnings("unused")
public class BackgroundFrameLayout extends FrameLayout {

    public BackgroundFrameLayout(Context context) {
        super(context);
        init();
    }

    public BackgroundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BackgroundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs last in each constructor and has an empty body; the TargetApi annotation only changes
     * which API-level lint checks apply inside it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void init() {
    }

}
