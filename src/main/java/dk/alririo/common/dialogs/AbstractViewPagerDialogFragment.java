/*
 * Base dialog fragment that shows a CustomViewPager and registers with its host Controller from
 * onActivityCreated until onDestroy. It pops itself off the back stack when the user swipes out to
 * the left or when a subclass calls closeFragment. A UI Handler created with the activity delays
 * that close; onPause removes its pending callbacks and onDestroy drops it. The nested adapter
 * keeps its own copy of a list and uses each page's View as that page's key.
 */
package dk.alririo.common.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weathernews.PortCaller.R;

import dk.alririo.common.fragments.ActionTaker;
import dk.alririo.common.widgets.CustomViewPager;
import dk.alririo.weathernews.portapp.Constants;
import dk.alririo.weathernews.portapp.Controller;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class AbstractViewPagerDialogFragment extends DialogFragment implements ActionTaker,
        CustomViewPager.OnSwipeListener {

    /**
     * Adapter whose pages are identified by their View objects; the ActionTaker is held weakly, so
     * the adapter alone does not keep it reachable.
     */
    protected static class DetailsPagerAdapter extends PagerAdapter {

        final LayoutInflater inflater;

        final WeakReference<ActionTaker> actionTakerReference;

        ArrayList data;

        public DetailsPagerAdapter(Context context, ActionTaker actionTaker) {
            inflater = LayoutInflater.from(context);

            actionTakerReference = new WeakReference<>(actionTaker);
        }

        /**
         * Copies the given items into its own list instead of keeping the caller's list, creating
         * that list on first use, then tells the pager to refresh.
         */
        public void setData(ArrayList data) {

            if (this.data == null) {
                this.data = new ArrayList();
            }

            this.data.clear();

            this.data.addAll(data);

            notifyDataSetChanged();
        }

        /**
         * Returns null instead of failing past the end: with three items, position 3 yields null.
         */
        public Object getItemAtPosition(int position) {
            Object dataObject = null;
            if (data != null) {
                if (data.size() > position) {
                    dataObject = data.get(position);
                }
            }

            return dataObject;
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {

            // Matches isViewFromObject: the object returned for a page is its View, so the cast
            // holds.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void clear() {
            if (data != null) {
                data.clear();
            }
        }
    }

    private Controller activityController;

    private CustomViewPager pager;

    private DetailsPagerAdapter pagerAdapter;

    private Handler uiHandler;

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.view_pager_fragment_layout, container, false);

        pager = (CustomViewPager) v.findViewById(dk.alririo.bmp.bicore.R.id.viewPager);

        // Disable hardware acceleration for the ViewPager
        if (!Constants.SUPPORTS_JELLYBEAN && Constants.SUPPORTS_HONEYCOMB) {
            pager.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pager.setSwipeListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must implement Controller, or this cast throws.
        activityController = (Controller) getActivity();

        activityController.registerActionTaker(this);

        // Kept across repeated onActivityCreated calls; only onDestroy clears it.
        if (uiHandler == null) {
          uiHandler = new Handler();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        activityController.unregisterActionTaker(this);
        // as we are registered with the activity, we need to clean up here
        activityController = null;

        uiHandler = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the adapter's list if one was set, then detaches the swipe listener so the pager
        // no longer calls back into this fragment.
        if (pagerAdapter != null) {
            pagerAdapter.clear();
        }
        pagerAdapter = null;

        pager.setSwipeListener(null);
        pager = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        if(uiHandler != null) {
            // Passing null removes every pending callback, including a close posted by
            // closeFragment that has not fired yet.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    protected void closeFragment() {

        // Needs uiHandler, which exists only between onActivityCreated and onDestroy; the pop runs
        // 200 ms later and is dropped if the fragment pauses first.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getFragmentManager().popBackStackImmediate();
            }
        }, 200);

    }

    @Override
    public void performAction(int action) {

    }

    @Override
    public void performAction(int action, Bundle data) {

    }

    @Override
    public void performAction(int action, Parcelable data) {

    }

    @Override
    public void onSwipeLeftOut() {
        // Unlike closeFragment, this pops at once and asynchronously, with no delay.
        getFragmentManager().popBackStack();
    }

}
