/*
 * AppCompatTextView subclass that only forwards its three constructors to the superclass and adds
 * no behavior of its own.
 */
package dk.alririo.common.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewPopUp extends AppCompatTextView {
    public TextViewPopUp(Context context) {
        super(context);
    }
    public TextViewPopUp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewPopUp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
