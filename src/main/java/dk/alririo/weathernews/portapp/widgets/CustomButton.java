/*
 * Relative-layout compound view showing two lines of text in the text1 and text2 children of
 * custom_button_layout. The texts come from the CustomButton styleable (index 0 title, index 1
 * subtitle) or from setText1 and setText2.
 */
package dk.alririo.weathernews.portapp.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.alririo.weathernews.portapp.R;

public class CustomButton extends RelativeLayout {
	private TextView titleView;
	private TextView subtitleView;
	private String title;
	private String subtitle;

	public CustomButton(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomButton, 0, 0);
		title = a.getString(0);
		subtitle = a.getString(1);
		a.recycle();
		init();
	}

	public CustomButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomButton, 0, 0);
		title = a.getString(0);
		subtitle = a.getString(1);
		a.recycle();
		init();
	}

	/**
	 * Built from code, both texts stay null, so the labels start empty.
	 */
	public CustomButton(final Context context) {
		super(context);
		init();
	}

	private void init() {
		// inflate attaches the layout to this view, so the findViewById calls below search its
		// children.
		inflate(getContext(), R.layout.custom_button_layout, this);
		titleView = (TextView) findViewById(android.R.id.text1);
		subtitleView = (TextView) findViewById(android.R.id.text2);
		titleView.setText(title);
		subtitleView.setText(subtitle);
	}

	/**
	 * The field is always updated; the label is updated only once init has found it.
	 */
	public void setText1(String text1) {
		this.title = text1;
		if (titleView != null) {
			titleView.setText(this.title);
		}
	}

	public void setText2(String text2) {
		this.subtitle = text2;
		if (subtitleView != null) {
			subtitleView.setText(this.subtitle);
		}
	}
}
