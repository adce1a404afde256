/*
 * Horizontal strip of ForecastWidget children, one for each key of the forecast map, in sorted key
 * order, each as wide as its item count times the shared zoom width. setData stores its inputs and
 * rebuilds through init(), which reuses child widgets by index, grows or shrinks the array and
 * pads with an empty view when the total is short of ten item widths. setWindType and
 * setShowWarnings push values to existing children, and onZoom recomputes each child's width from
 * the item count kept in its tag.
 */
package dk.alririo.weathernews.portapp.widgets;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.fragments.ForecastFragment;
import dk.alririo.weathernews.portapp.models.ForeCastDayModel;
import dk.alririo.weathernews.portapp.models.ThresholdModel;
import dk.alririo.weathernews.portapp.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * 
 * This custom view shows the Calendar and Forecast detail for Forecasted
 * conditions since multiple Forecast {@link ForecastWidget} views will be
 * visible in the screen
 * 
 * 
 */
public class ForecastGroupWidget extends LinearLayout implements View.OnClickListener {

	private LinearLayout containerView;
	private ForecastWidget[] forecastWidgets;
	private HashMap<String, ForeCastDayModel> data;
	private int windType;
	private ThresholdModel portThresholdData;
	private int forecastType;
	private TimeZone timeZone;
	private boolean showWarnings;

	public ForecastGroupWidget(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ForecastGroupWidget(final Context context) {
		super(context);
		init(context);
	}

	public ForecastGroupWidget(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(final Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		// The group is its own container; LayoutTransition animates the children added or removed
		// on each rebuild.
		containerView = this;
		containerView.setLayoutTransition(new LayoutTransition());
		// At construction data is still null, so this returns at once; real building happens on
		// setData.
		init();
	}

	private void init() {
		if (data == null) {
			return;
		}
		// The previous padding view is removed first so repeated setData calls don't stack
		// padding.
		final View emptyView = containerView.findViewById(R.id.forecast_empty_view);
		if (emptyView != null) {
			containerView.removeView(emptyView);
		}

		final List<String> time = new ArrayList<String>();
		time.addAll(data.keySet());
		// Keys are sorted as plain strings, so days appear in lexicographic key order.
		Collections.sort(time);
		final int timeArraySize = time.size();

		if (forecastWidgets == null) {// if widget array null
			forecastWidgets = new ForecastWidget[timeArraySize];
		} else { // if widget array was already created
			if (forecastWidgets.length != timeArraySize) {
				final ForecastWidget[] oldWidgets = forecastWidgets;
				final int oldSize = oldWidgets.length;
				forecastWidgets = new ForecastWidget[timeArraySize];
				// Widgets at shared indices are kept; shrinking from 5 days to 3 keeps the first
				// three and removes children 3 and 4, which are widgets because the padding view
				// was already removed.
				System.arraycopy(oldWidgets, 0, forecastWidgets, 0, Math.min(timeArraySize, oldSize));
				if (oldSize > timeArraySize) {
					containerView.removeViews(timeArraySize, oldSize - timeArraySize);
				}
			}
		}

		int totalSize = 0;
		int count = 0;
		for (int itrTimeArry = 0; itrTimeArry < timeArraySize; itrTimeArry++) {
			final String date = time.get(itrTimeArry);
			ForecastWidget widget = forecastWidgets[itrTimeArry];
			boolean viewNotCreated = false;
			if (widget == null) {// old view null
				widget = new ForecastWidget(getContext());
				viewNotCreated = true;

			}
			// The plain tag holds the widget's index, while the keyed tag below holds its item
			// count for onZoom.
			widget.setTag(count);
			final ForeCastDayModel forecastData = data.get(date);
			final int viewSize = forecastData.foreCastItemModels.size();
			widget.setData(portThresholdData, forecastType, showWarnings, timeZone, forecastData);
			widget.setTag(R.id.FORECAST_ITEMS_SIZE, viewSize);
			// totalSize is in dp units; with a zoom width of 40 and a day of 8 items it grows by
			// 320.
			totalSize = totalSize + (viewSize * ForecastFragment.valueMinWidthZoom);
			final LayoutParams params = new LinearLayout.LayoutParams(
					Utils.pxFromDp(getContext(), ForecastFragment.valueMinWidthZoom * viewSize),
					LayoutParams.MATCH_PARENT);
			// Leaves a 1 px gap between neighbouring days.
			params.rightMargin = 1;
			widget.setLayoutParams(params);
			widget.setWindType(windType);

			// Only new widgets are added, so reused ones keep their place in the container.
			if (viewNotCreated) {
				containerView.addView(widget);
				forecastWidgets[itrTimeArry] = widget;
			}
			count++;
		}

		containerView.setWeightSum(count - 1);
		// pad with an empty view when the widgets don't fill the minimum width
		final int futureForecastTime = 10;
		// The minimum strip is ten item widths; with a zoom width of 40 that is 400 dp, and
		// widgets summing to 320 get an 80 dp padding view with weight 10.
		final int maxWidth = ForecastFragment.valueMinWidthZoom * futureForecastTime;
		if (totalSize < maxWidth) {
			final View emptyV = new View(getContext());
			final LayoutParams emptyVParams = new LinearLayout.LayoutParams(Utils.pxFromDp(getContext(), maxWidth - totalSize),
					LayoutParams.MATCH_PARENT, futureForecastTime);
			emptyV.setLayoutParams(emptyVParams);
			// The id lets the next rebuild find and remove this padding view.
			emptyV.setId(R.id.forecast_empty_view);
			containerView.addView(emptyV);
		}
		// Re-applies widths from the current zoom and lets each child refresh its own content.
		onZoom();
	}

	/**
	 * To update the forecast data for given {@link ForecastGroupWidget}
	 * 
	 * @param portThresholdData
	 * @param forecastType
	 * @param showWarnings
	 * @param timeZone
	 * @param dataMap
	 *            - new forecast data
	 */
	public void setData(final ThresholdModel portThresholdData, final int forecastType, final boolean showWarnings,
			TimeZone timeZone, final HashMap<String, ForeCastDayModel> dataMap) {
		this.data = dataMap;
		this.portThresholdData = portThresholdData;
		this.showWarnings = showWarnings;
		this.forecastType = forecastType;
		this.timeZone = timeZone;
		init();
	}

	public void setWindType(final int windType) {
		this.windType = windType;
		if (forecastWidgets == null) {
			return;
		}

		// The new wind type is stored first, so widgets created in a later rebuild receive it in
		// init as well.
		for (final ForecastWidget widget : forecastWidgets) {

			widget.setWindType(windType);
		}
	}

	public void setShowWarnings(final boolean showWarnings) {
		this.showWarnings = showWarnings;
		if (forecastWidgets == null) {
			return;
		}

		for (final ForecastWidget widget : forecastWidgets) {
			widget.setShowWarnings(showWarnings);
		}
	}

	@Override
	public void onClick(final View v) {
	}

	public void onZoom() {
		if (forecastWidgets == null) {
			return;
		}

		for (final ForecastWidget widget : forecastWidgets) {
			// The item count was stored in init; multiplying by the static zoom width lets a
			// change of ForecastFragment.valueMinWidthZoom resize every day on the next call.
			final int viewSize = (Integer) widget.getTag(R.id.FORECAST_ITEMS_SIZE);
			widget.getLayoutParams().width = Utils.pxFromDp(getContext(), ForecastFragment.valueMinWidthZoom * viewSize);
			widget.onZoom();
		}
	}

	/**
	 * Returns the live array; a rebuild that changes the day count replaces it, so callers should
	 * fetch it again after setData.
	 */
	public ForecastWidget[] getForecastWidgets() {
		return forecastWidgets;
	}
}
