/*
 * Button that reads a font choice from its XML attributes when it is built and keeps it in a
 * field. The value can also be replaced later through setCustomFont.
 */
package dk.alririo.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import dk.alririo.common.utils.CustomFontUtil;
import dk.alririo.weathernews.portapp.R;

public class CusFontButton extends AppCompatButton {
    /**
     * Constructors that receive an AttributeSet overwrite this default; the one-argument
     * constructor reads no attributes, so it keeps LIGHT.
     */
    private CustomFontUtil.Font customFont = CustomFontUtil.Font.LIGHT;

    public CusFontButton(Context context) {
        super(context);
        init();
    }

    public CusFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CusFontButton, 0, 0);
        // Index 0 of the CusFontButton styleable is read, and 7 is handed to Font.get when the
        // attribute is absent; the TypedArray is recycled right after reading, as Android
        // requires.
        customFont = CustomFontUtil.Font.get(a.getInt(0, 7));
        a.recycle();
        init();
    }

    public CusFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CusFontButton, 0, 0);
        customFont = CustomFontUtil.Font.get(a.getInt(0, 7));
        a.recycle();
        init();
    }

    private void init() {

    }

    @SuppressWarnings("unused")
    public void setCustomFont(CustomFontUtil.Font customFont) {
        this.customFont = customFont;
    }
}
