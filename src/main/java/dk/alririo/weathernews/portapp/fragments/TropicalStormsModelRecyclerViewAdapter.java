/*
 * Binds a list of storm items to rows of a RecyclerView. Each row shows an icon chosen from the
 * storm's type, its name, heading and speed, wind, gust and pressure figures, and its position in
 * degrees, minutes and seconds. Rows are inflated in onCreateViewHolder and filled in
 * onBindViewHolder, and a tap hands the row's current item to the listener. The adapter keeps the
 * caller's list itself, so sortByLocation reorders that same list in place.
 */
package dk.alririo.weathernews.portapp.fragments;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.models.StormItemModel;
import dk.alririo.weathernews.portapp.utils.Utils;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link StormItemModel}.
 */
public class TropicalStormsModelRecyclerViewAdapter extends RecyclerView.Adapter<TropicalStormsModelRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list, kept by reference; the item count and every bind read from it, and
     * sortByLocation reorders it.
     */
    private final List<StormItemModel> mValues;
    /**
     * May be null, in which case taps are ignored.
     */
    private final OnListFragmentInteractionListener mListener;
    private final DecimalFormat df;


    public TropicalStormsModelRecyclerViewAdapter(List<StormItemModel> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        df = Utils.getDecimalFormatter();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_stormmodel, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Context context = holder.mView.getContext();
        StormItemModel item = mValues.get(position);
        // Stored on the holder so the click listener and toString read the item bound now, not the
        // one bound when the listener was made.
        holder.mItem = item;


        // visual representation
        int iconResourceID;
        // "TD" gets the depression icon, "TY", "HUR" and "CYC" share one icon, and any other type
        // falls through to the tropical storm icon.
        switch(item.stormModel.tropType) {
            case "TD":
                iconResourceID = R.drawable.icon_tropical_depression;
                break;
            case "TY":
            case "HUR":
            case "CYC":
                iconResourceID = R.drawable.icon_typhoon_hurricane_cyclone;
                break;
            default:
                iconResourceID = R.drawable.icon_tropical_storm;
        }
        holder.mImageView.setImageResource(iconResourceID);

        holder.mTitleTextView.setText(item.stormModel.name);
        holder.mHeadingTextView.setText(context.getString(R.string.storm_heading_text, df.format(item.tropHeading), df.format(item.tropSpeed)));
        holder.mMaxWindTextView.setText(context.getString(R.string.storm_wind_text, df.format(item.windspeed_10min_max)));
        holder.mGustPressureTextView.setText(context.getString(R.string.gust_wind_text, df.format(item.gusts), df.format(item.pressure)));
        // One helper formats both axes; the boolean picks which coordinate is returned.
        holder.mLonTextView.setText(getFormattedLocationInDegree(false, item.location));
        holder.mLatTextView.setText(getFormattedLocationInDegree(true, item.location));


        // A new listener replaces the old one on every bind, because holders are reused for other
        // positions.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImageView;
        public final TextView mTitleTextView;
        public final TextView mHeadingTextView;
        public final TextView mMaxWindTextView;
        public final TextView mGustPressureTextView;
        public final TextView mLonTextView;
        public final TextView mLatTextView;
        public StormItemModel mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImageView = (ImageView) view.findViewById(R.id.imageView);
            mTitleTextView = (TextView) view.findViewById(R.id.titleTextView);
            mHeadingTextView = (TextView) view.findViewById(R.id.headingTextView);
            mMaxWindTextView = (TextView) view.findViewById(R.id.maxWindTextView);
            mGustPressureTextView = (TextView) view.findViewById(R.id.gustPressureTextView);
            mLonTextView = (TextView) view.findViewById(R.id.lonTextView);
            mLatTextView = (TextView) view.findViewById(R.id.latTextView);
        }

        @Override
        public String toString() {
            // The id and the title are joined with no separator between them.
            return super.toString() + " '" + mItem.stormModel.id + mTitleTextView.getText() + "'";
        }
    }

    /**
     * Rounds the coordinate to whole arc-seconds first, so the later splits into degrees, minutes
     * and seconds carry exactly. Example: latitude -33.8675 gives -121923 seconds; integer
     * division gives -33 degrees, and the absolute remainder 3123 gives 52 minutes and 3 seconds,
     * so the text is 33°52'3"S.
     */
    private static String getFormattedLocationInDegree(boolean isLatitude, Location location) {
        try {
            int latSeconds = (int)Math.round(location.getLatitude() * 3600);
            int latDegrees = latSeconds / 3600;
            // Java's remainder keeps the sign of the dividend, so abs is taken before splitting
            // into minutes and seconds; the sign is shown by the hemisphere letter instead.
            latSeconds = Math.abs(latSeconds % 3600);
            int latMinutes = latSeconds / 60;
            latSeconds %= 60;

            int longSeconds = (int)Math.round(location.getLongitude() * 3600);
            int longDegrees = longSeconds / 3600;
            longSeconds = Math.abs(longSeconds % 3600);
            int longMinutes = longSeconds / 60;
            longSeconds %= 60;

            // hemisphere from the signed coordinate, since whole degrees are 0 within one degree of the axis
            String latHem = location.getLatitude() >= 0 ? "N" : "S";
            String longHem = location.getLongitude() >= 0 ? "E" : "W";

            return isLatitude ?
                    Math.abs(latDegrees) + "°" + latMinutes + "'" + latSeconds + "\"" + latHem :
                    Math.abs(longDegrees) + "°" + longMinutes + "'" + longSeconds + "\"" + longHem;
        } catch(Exception e) {
            // On any exception, the raw decimal coordinate is returned with five decimals, padded
            // to eight characters.
            return isLatitude ? String.format("%8.5f", location.getLatitude()): String.format("%8.5f", location.getLongitude());
        }
    }

    /**
     * Sorts storms nearest first by their straight-line distance in metres from the given point; a
     * null point leaves the order unchanged.
     */
    public void sortByLocation(final Location location) {
        if (null != location) {
            Collections.sort(mValues, new Comparator<StormItemModel>() {
                @Override
                public int compare(StormItemModel o1, StormItemModel o2) {
                    // The distance difference is cast to int, so two storms whose distances differ
                    // by less than a metre compare as equal.
                    return (int)(location.distanceTo(o1.location) - location.distanceTo(o2.location));
                }
            });
        }
    }

    /**
     * Implemented by the receiver of taps, which gets the tapped storm item.
     */
    interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(StormItemModel item);
    }
}
