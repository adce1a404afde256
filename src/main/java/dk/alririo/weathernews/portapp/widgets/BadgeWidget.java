/*
 * Compound view that inflates badge_layout into itself and fills its text1 and icon children with
 * a title and a drawable. The two values come from the BadgeWidget styleable when the view is
 * built from XML, and can be changed later through the setters.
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

public class BadgeWidget extends LinearLayout {
	private TextView titleView;
	private ImageView imageView;
	private String title;
	private Drawable icon;
	private LayoutInflater inflater;

	public BadgeWidget(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		// Styleable index 1 is read as the title and index 0 as the icon; the array is recycled
		// once both values are copied out.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BadgeWidget, 0, 0);
		title = a.getString(1);
		icon = a.getDrawable(0);
		a.recycle();
		// Must run after the attributes are read, since it pushes title and icon into the freshly
		// inflated children.
		initConfig(context);
	}

	public BadgeWidget(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BadgeWidget, 0, 0);
		title = a.getString(1);
		icon = a.getDrawable(0);
		a.recycle();
		initConfig(context);
	}

	/**
	 * Built from code, title and icon stay null, so the children start empty until a setter is
	 * called.
	 */
	public BadgeWidget(final Context context) {
		super(context);
		initConfig(context);
	}

	private void initConfig(final Context context) {
		setOrientation(LinearLayout.VERTICAL);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.badge_layout, this, true);
		titleView = (TextView) findViewById(android.R.id.text1);
		imageView = (ImageView) findViewById(android.R.id.icon);
		titleView.setText(title);
		imageView.setImageDrawable(icon);
	}

	/**
	 * resId must name a string resource; Resources.getString throws if it does not.
	 */
	public void setTitle(int resId) {
		title = getResources().getString(resId);
		titleView.setText(title);
	}

	public void setTitle(String title) {
		this.title = title;
		titleView.setText(this.title);
	}
	
	/**
	 * Sets the image directly; the icon field keeps its XML value.
	 */
	public void setIcon(int resId){
		imageView.setImageResource(resId);
	}
}
