/*
 * Vertical compound view that inflates custom_button into itself with a text and an image child,
 * and whose height follows its width. The text comes from styleable index 1 or setText; the image
 * is set through setIcon and cleared by reset.
 */
package dk.alririo.weathernews.portapp.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.alririo.weathernews.portapp.R;

public class CustomImageButton extends LinearLayout {
	private TextView textView;
	private ImageView imageView;
	private String text;
	private Drawable icon;
	private LayoutInflater inflater;

	public CustomImageButton(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		// Index 1 is the text and index 0 the drawable, matching the order BadgeWidget uses.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomImageButton, 0, 0);
		text = a.getString(1);
		icon = a.getDrawable(0);
		a.recycle();
		initConfig(context);
	}

	public CustomImageButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomImageButton, 0, 0);
		text = a.getString(1);
		icon = a.getDrawable(0);
		a.recycle();
		initConfig(context);
	}

	public CustomImageButton(final Context context) {
		super(context);
		initConfig(context);
	}

	private void initConfig(final Context context) {
		setOrientation(LinearLayout.VERTICAL);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the inflated text1 and icon children findable just below.
		inflater.inflate(R.layout.custom_button, this, true);
		textView = (TextView) findViewById(android.R.id.text1);
		imageView = (ImageView) findViewById(android.R.id.icon);
		textView.setText(text);
	}

	/**
	 * Height is always exactly 90% of the width spec size, truncated to int; for example, a width
	 * of 215 px gives (int) 193.5 = 193 px, whatever height the parent offers.
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// height is fixed to 90% of the available width
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * 0.9), MeasureSpec.EXACTLY));
	}

	public void setText(String text) {
		this.text = text;
		textView.setText(this.text);
	}

	public void setIcon(int resId) {
		imageView.setImageResource(resId);
	}
	
	/**
	 * Resource id 0 clears the image; the label is replaced with a fixed text while the text field
	 * keeps its previous value.
	 */
	public void reset() {
		imageView.setImageResource(0);
		textView.setText("No trigger");
	}
}
