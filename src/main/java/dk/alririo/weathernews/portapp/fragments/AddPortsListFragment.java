/*
 * Lets the user pick ports to follow, filtered by region and country spinners, and reports what
 * changed. Before loading finishes, setRegionCountryData and setSelection must supply the region
 * list and the ids of already chosen ports. onActivityCreated starts AddPortsDataLoader, and
 * onLoadFinished fills the list, marks the chosen ports by port code and snapshots them. Each
 * spinner change runs filterPorts, which narrows the shown ports and carries selections across
 * filters in globalSelectedItems. Tapping the right title-bar text compares that set with the
 * snapshot and sends the ports to add and to remove to the controller.
 */
package dk.alririo.weathernews.portapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import dk.alririo.common.fragments.AbstractFragment;
import dk.alririo.common.widgets.SelectionListView;
import dk.alririo.weathernews.portapp.Controller;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.loaders.addPortsScreen.AddPortsDataLoader;
import dk.alririo.weathernews.portapp.models.PortModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AddPortsListFragment extends AbstractFragment
    implements LoaderManager.LoaderCallbacks<ArrayList<PortModel>>, View.OnClickListener
{

    /**
     * Region names for the region spinner, with an empty entry at index 0 meaning no region
     * filter; set by setRegionCountryData and read in onLoadFinished.
     */
    private List<String> regions;

    private Spinner regionSpinner, countrySpinner;

    private MyArrayAdapter regionAdapter, countryAdapter;

    /**
     * Full result of the last load; filterPorts always filters from this list, never from what is
     * currently shown.
     */
    private ArrayList<PortModel> portModels;

    private SelectionListView<PortModel> selectionControl;

    /**
     * Port codes of ports already chosen, copied in by setSelection and matched against each
     * loaded port in onLoadFinished.
     */
    private final Collection<String> selectedIds = new ArrayList<String>();

    /**
     * Snapshot of the chosen ports taken when loading finished, the baseline the save diff is
     * computed against.
     */
    private final List<PortModel> originalSelectedItems = new ArrayList<PortModel>();

    /**
     * Selections across all filters, since the list view only holds the ports currently shown;
     * created anew in each onLoadFinished.
     */
    private Collection<PortModel> globalSelectedItems;

    /**
     * The arguments bundle stays empty; data reaches the fragment through setRegionCountryData and
     * setSelection instead.
     */
    public static AddPortsListFragment newInstance() {
        final AddPortsListFragment fragment = new AddPortsListFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public AddPortsListFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_addports, container, false);
        regionSpinner = (Spinner)rootView.findViewById(R.id.spinner1);
        countrySpinner = (Spinner)rootView.findViewById(R.id.spinner2);
        countryAdapter = new MyArrayAdapter(getActivity(), R.layout.simple_spinner_item);
        countryAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        countrySpinner.setAdapter(countryAdapter);
        regionAdapter = new MyArrayAdapter(getActivity(), R.layout.simple_spinner_item);
        regionAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        regionSpinner.setAdapter(regionAdapter);
        // Changing region resets the country spinner to its first, empty entry, so a country from
        // the old region does not filter the new one down to nothing.
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                countrySpinner.setSelection(0);
                filterPorts();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filterPorts();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        selectionControl = (SelectionListView<PortModel>)rootView.findViewById(android.R.id.list);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ImageView leftButton = (ImageView)getActivity().findViewById(R.id.leftButton);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setImageResource(R.drawable.icon_back_arrow);
        leftButton.setOnClickListener(this);

        getActivity().findViewById(R.id.rightButton).setVisibility(View.INVISIBLE);

        TextView rightButton = (TextView)getActivity().findViewById(R.id.rightButtonText);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        getActivity().setTitle(R.string.addports_navigation_title);

        // Operation 31 goes to the activity controller before loading starts; onLoadFinished sends
        // 32 once the list is filled.
        this.getActivityController().acceptOperation(31);

        loadData();
    }

    @SuppressWarnings("unchecked")
    private void loadData()
    {
        final Bundle args = new Bundle();
        // A loader with id 0 left from an earlier view is restarted so the data is loaded afresh,
        // whereas initLoader would hand back its cached result.
        Loader<ArrayList<PortModel>> loader = getLoaderManager().getLoader(0);
        if(loader != null) {
            getLoaderManager().restartLoader(0, args, this);
        }
        else {
            getLoaderManager().initLoader(0, args, this);
        }
    }

    @Override
    public Loader<ArrayList<PortModel>> onCreateLoader(int id, Bundle args) {
        return new AddPortsDataLoader(getActivity(), this);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<PortModel>> loader,
        ArrayList<PortModel> data) {
        portModels = data;

        selectionControl.setData(portModels, true);

        // A port is marked chosen when its port code equals any stored id; the inner break keeps a
        // port from being added twice when ids repeat.
        globalSelectedItems = new ArrayList<PortModel>();
        int total = portModels.size();
        for(int i=0; i<total; i++) {
            PortModel pm = portModels.get(i);
            for(String s : selectedIds) {
                if(s.equals(pm.getPortCode())) {
                    globalSelectedItems.add(pm);
                    break;
                }
            }
        }

        // Cleared first because this final list outlives reloads and must hold only the newest
        // snapshot.
        originalSelectedItems.clear();
        originalSelectedItems.addAll(globalSelectedItems);

        selectionControl.setSelection(globalSelectedItems);

        // regions must already be set at this point, because addAll is given that list directly.
        regionAdapter.clear();
        regionAdapter.addAll(regions);

        this.getActivityController().acceptOperation(32);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<PortModel>> loader) {
    }

    /**
     * Rebuilds both the shown port list and the country choices from portModels. An empty region
     * or country selection applies no filter on that field. The country choices hold only
     * countries of ports in the chosen region, independent of the chosen country. Needs portModels
     * and globalSelectedItems from onLoadFinished.
     */
    private void filterPorts()
    {
        String countrySelection = (String)countrySpinner.getSelectedItem();
        String regionSelection = (String)regionSpinner.getSelectedItem();

        List<PortModel> portModelsToAdd = new ArrayList<PortModel>();

        List<String> countryNames = new ArrayList<String>();
        // The empty entry lets the user clear the country filter; after sorting it stays first
        // because the empty string orders before any other string.
        countryNames.add("");

        for(PortModel pm : portModels) {

            boolean correctRegion = true;
            if(regionSelection != null && ! regionSelection.isEmpty() && ! regionSelection.equals(pm.getRegion())) {
                correctRegion = false;
            }

            if(correctRegion && ! countryNames.contains(pm.getCountry())) {
                countryNames.add(pm.getCountry());
            }

            if( (countrySelection != null && ! countrySelection.isEmpty() && ! countrySelection.equals(pm.getCountry())) ||  ! correctRegion) {
                continue;
            }

            portModelsToAdd.add(pm);
        }

        Collections.sort(countryNames);
        countryAdapter.clear();
        countryAdapter.addAll(countryNames);

        // Store currently selected.
        globalSelectedItems.removeAll(selectionControl.getData());
        // Removing every shown port and adding back the shown ones still selected keeps ports
        // outside the view as they were. Example: global {A, B}, shown {A, C}, selected {C} gives
        // {B}, then {B, C}.
        globalSelectedItems.addAll(selectionControl.getSelection());

        // The merged set is applied again after the data swap, so ports that are still shown keep
        // their marks.
        selectionControl.setData(portModelsToAdd, true);
        selectionControl.setSelection(globalSelectedItems);
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.leftButton:
                this.getActivityController().acceptOperation(28);
                break;

            case R.id.rightButtonText:
                this.getActivityController().acceptOperation(31);

                List<PortModel> portsToAdd = new ArrayList<PortModel>();
                List<PortModel> portsToRemove = new ArrayList<PortModel>();

                // Same merge as in filterPorts, so changes made in the current view since the last
                // filter are counted.
                globalSelectedItems.removeAll(selectionControl.getData());
                globalSelectedItems.addAll(selectionControl.getSelection());

                // Diff against the snapshot: original {A, B} and final {B, C} give portsToAdd {C}
                // and portsToRemove {A}, with matching done by the lists' removeAll.
                portsToAdd.addAll(globalSelectedItems);
                portsToAdd.removeAll(originalSelectedItems);

                portsToRemove.addAll(originalSelectedItems);
                portsToRemove.removeAll(globalSelectedItems);

                this.getActivityController().acceptOperation(Controller.SAVE_ADDED_PORTS, portsToAdd, portsToRemove);

                break;

            default:
        }
    }

    public void setRegionCountryData(List<String> regionCountryData)
    {
        // Top one is empty.
        this.regions = regionCountryData;
        // The insertion modifies the list the caller passed in rather than a copy of it.
        this.regions.add(0, "");
    }

    /**
     * Replaces the stored ids rather than adding to them; they are read only in the next
     * onLoadFinished.
     */
    public void setSelection(Collection<String> selectedIds)
    {
        this.selectedIds.clear();
        this.selectedIds.addAll(selectedIds);
    }

    /**
     * Keeps its own copy of the strings and answers getCount and getItem from it, so clear, add
     * and addAll each update both that copy and the base adapter; using any other base mutator
     * would leave the two apart.
     */
    public class MyArrayAdapter extends ArrayAdapter<String>
    {
        private final List<String> items = new ArrayList<String>();

        public MyArrayAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public void clear() {
            items.clear();
            super.clear();
        }

        /**
         * An overload, not an override: only calls whose argument has static type List reach it,
         * as both calls in this fragment do.
         */
        public void addAll(List<String> strings)
        {
            items.addAll(strings);
            super.addAll(strings);
        }

        @Override
        public void add(String item)
        {
            items.add(item);
            super.add(item);
        }
    }
}
