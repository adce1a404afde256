/*
 * Sets up the host activity's action bar buttons and title, then loads the user's ports through a
 * PortsDataLoader and shows one row per port. Operation 31 is sent to the activity's controller
 * just before the loader starts, and 32 when its data arrives. A row tap sends GO_TO_FORECAST with
 * that port's code, the left button sends 28 and the right button sends GO_TO_ADD_PORTS. Each
 * row's colour comes from the port's threshold level, and its summary is the port's threshold text
 * read as HTML.
 */
package dk.alririo.weathernews.portapp.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dk.alririo.bmp.bicore.adapters.AbstractListAdapter;
import dk.alririo.common.fragments.AbstractDataListFragment;
import dk.alririo.weathernews.portapp.Controller;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.loaders.portsListScreen.PortsDataLoader;
import dk.alririo.weathernews.portapp.models.PortModel;

import java.util.ArrayList;

/**
 * Lists the user's ports, most severe status first, each with its status colour and a summary of
 * the exceeded limits. A port tapped opens its forecast.
 */
public class PortsListFragment extends AbstractDataListFragment
    implements LoaderManager.LoaderCallbacks<ArrayList<PortModel>>, View.OnClickListener
{

    private PortsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ports_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is created before the loader starts, so onLoadFinished always has an adapter
        // to fill.
        adapter = new PortsAdapter();
        setListAdapter(adapter);

        // The buttons and title belong to the activity's layout, not this fragment's view, so they
        // are only looked up once the activity has been created.
        final ImageView leftButton = (ImageView)getActivity().findViewById(R.id.leftButton);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setImageResource(R.drawable.icon_goto_menu);
        leftButton.setOnClickListener(this);

        final View rightButton = getActivity().findViewById(R.id.rightButton);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        // Only the right button's icon shows; its text view is hidden.
        getActivity().findViewById(R.id.rightButtonText).setVisibility(View.GONE);

        getActivity().setTitle(R.string.ports_navigation_title);

        // Operation 31 is paired with operation 32 in onLoadFinished.
        this.getActivityController().acceptOperation(31);
        // Loader id 0 with initLoader reuses an existing loader and its data (after rotation, for
        // example) instead of starting a new load.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<ArrayList<PortModel>> onCreateLoader(int id, Bundle args) {
        return new PortsDataLoader(getActivity(), true);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<PortModel>> loader, ArrayList<PortModel> data) {
        // The loaded list replaces the rows that were shown before.
        adapter.setData(data);
        this.getActivityController().acceptOperation(32);
    }

    /**
     * Nothing is released here, so the adapter keeps showing its last list.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<PortModel>> loader) {
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The list position indexes the adapter directly, and only the port code is passed on, as
        // the first input string.
        this.getActivityController().acceptOperation(Controller.GO_TO_FORECAST, new String[]{adapter.getItem(position).getPortCode()});
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.leftButton:
                this.getActivityController().acceptOperation(28);
                break;

            case R.id.rightButton:
                this.getActivityController().acceptOperation(Controller.GO_TO_ADD_PORTS);
                break;

            // Clicks from any other view are ignored.
            default:
        }
    }

    /**
     * One row per port: name, status colour and the HTML summary text.
     */
    private class PortsAdapter extends AbstractListAdapter<PortModel> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItemHolder holder;
            // The child views are looked up once per inflated row and kept in a holder on its tag;
            // recycled rows take the holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ports_list_row, parent, false);
                holder = new ItemHolder();
                holder.imageField = (ImageView) convertView.findViewById(R.id.statusImageView);
                holder.label1 = (TextView) convertView.findViewById(R.id.titleTextView);
                holder.label2 = (TextView) convertView.findViewById(R.id.summaryTextView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            final PortModel portModel = getItem(position);
            holder.label1.setText(portModel.getPortName());
            // The threshold text is parsed as HTML, so its markup is shown as styled text rather
            // than as raw tags.
            holder.label2.setText(Html.fromHtml(portModel.getThresholdText()));

            final int color;
            // Level 2 maps to warning and 1 to caution; any other value, such as 0 or 3, falls to
            // ok.
            switch (portModel.getThresholdLevel()) {
                case 2:
                    color = R.color.port_status_warning;
                    break;
                case 1:
                    color = R.color.port_status_caution;
                    break;
                default:
                    color = R.color.port_status_ok;
            }
            // The colour resource is resolved to a colour value through the fragment's resources,
            // which needs the fragment to be attached.
            holder.imageField.setBackgroundColor(getResources().getColor(color));
            return convertView;
        }
    }
}
