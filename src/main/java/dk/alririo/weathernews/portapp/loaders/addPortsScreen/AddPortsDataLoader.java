/*
 * Loads the ports listed under the catalog tag "PORTAPP_PORT_LIST", turns each child tag into a
 * PortModel and returns them sorted by port name. On the way it collects the distinct regions,
 * sorts them and hands them to the fragment. It then fetches the preferred port codes from the
 * server and passes them to the fragment as its selection. Each hand-off is skipped when the
 * fragment is gone, but the port list is still returned.
 */
package dk.alririo.weathernews.portapp.loaders.addPortsScreen;

import android.content.Context;
import android.text.TextUtils;

import dk.alririo.bmp.bicatalog.database.CatalogManager;
import dk.alririo.bmp.bicatalog.models.TagModel;
import dk.alririo.bmp.bicore.loaders.AbstractLoader;
import dk.alririo.weathernews.portapp.fragments.AddPortsListFragment;
import dk.alririo.weathernews.portapp.models.PortModel;
import dk.alririo.weathernews.portapp.utils.WebserviceUtils;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AddPortsDataLoader extends AbstractLoader<PortModel> {

    /**
     * Held weakly, so a loader that outlives its screen does not keep the fragment alive.
     */
    private final WeakReference<AddPortsListFragment> fragmentWeakReference;


    public AddPortsDataLoader(Context context, AddPortsListFragment fragment) {
        super(context);
        this.fragmentWeakReference = new WeakReference<>(fragment);
    }

    @Override
    public ArrayList<PortModel> loadInBackground() {
        List<PortModel> portModelList = new ArrayList<>();
        List<String> regions = new ArrayList<>();
        List<TagModel> portTags = null;
        // An SQLException here abandons the whole tag loop. The fragment then still receives an
        // empty region list, and an empty port list is returned.
        try {
            TagModel tagModel = CatalogManager.getTagByElementKey("PORTAPP_PORT_LIST");
            portTags = CatalogManager.getChildrenTags(tagModel, "name", true);

            for (TagModel model : portTags) {
                // A tag that fails to convert is dropped on its own, and the loop goes on with the
                // next one.
                try {
                    PortModel portModel = PortModel.getInstance(model);
                    // A non-empty display name replaces the port name, so both the sort below and
                    // the list show it.
                    if (!TextUtils.isEmpty(portModel.getPortDisplayName()))
                        portModel.setPortName(portModel.getPortDisplayName());

                    // The contains check keeps each region once, so the fragment gets distinct
                    // values.
                    if (!regions.contains(portModel.getRegion()))
                        regions.add(portModel.getRegion());

                    portModelList.add(portModel);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        Collections.sort(regions);
        // The fragment may have been collected while the ports loaded; then nobody takes the data.
        AddPortsListFragment fragment = fragmentWeakReference.get();
        if (fragment != null)
            fragment.setRegionCountryData(regions);

        Collections.sort(portModelList, new Comparator<PortModel>() {
            @Override
            public int compare(PortModel portModel, PortModel portModel1) {
                // String.compareTo is case-sensitive, so "Zeebrugge" sorts before "aarhus".
                return portModel.getPortName().compareTo(portModel1.getPortName());
            }
        });

        List<String> preferredPortsCodes = WebserviceUtils.getPreferredPortsFromServer(getContext());

        // The reference is read again because the fragment may have been collected during the
        // server call above.
        fragment = fragmentWeakReference.get();
        if (fragment != null)
            fragment.setSelection(preferredPortsCodes);

        // The cast holds because portModelList was created as an ArrayList.
        return (ArrayList<PortModel>) portModelList;


    }

}
