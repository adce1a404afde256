/*
 * Text view that reads a font choice from its XML attributes when it is built. Each constructor
 * then calls init, which passes the stored value through setCustomFont.
 */
package dk.alririo.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import dk.alririo.common.utils.CustomFontUtil;
import dk.alririo.weathernews.portapp.R;

public class CusFontTextView extends AppCompatTextView {
    /**
     * Kept as the value when the view is built in code without attributes.
     */
    private CustomFontUtil.Font customFont = CustomFontUtil.Font.LIGHT;

    public CusFontTextView(Context context) {
        super(context);
        init();
    }

    public CusFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CusFontTextView, 0, 0);
        customFont = CustomFontUtil.Font.get(a.getInt(0, 7));
        a.recycle();
        init();
    }

    public CusFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CusFontTextView, 0, 0);
        // Index 0 of the CusFontTextView styleable is read, and 7 is passed to Font.get when the
        // attribute is absent. The TypedArray must be recycled once it has been read.
        customFont = CustomFontUtil.Font.get(a.getInt(0, 7));
        a.recycle();
        init();

    }

    private void init() {
        // Hands the field's current value back to setCustomFont, which assigns the same field
        // again.
        setCustomFont(customFont);
    }

    private void setCustomFont(CustomFontUtil.Font customFont) {
        this.customFont = customFont;
    }
}
