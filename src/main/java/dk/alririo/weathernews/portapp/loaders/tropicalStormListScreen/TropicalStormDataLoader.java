/*
 * Runs in the background and returns the storm models that PortAppCatalogManager.getStormModels()
 * supplies, typed through AbstractLoader<StormModel>. It keeps no state and does no filtering of
 * its own.
 */
package dk.alririo.weathernews.portapp.loaders.tropicalStormListScreen;

import android.content.Context;

import dk.alririo.bmp.bicore.loaders.AbstractLoader;
import dk.alririo.weathernews.portapp.database.PortAppCatalogManager;
import dk.alririo.weathernews.portapp.models.StormModel;

import java.util.ArrayList;

public final class TropicalStormDataLoader extends AbstractLoader<StormModel> {


    public TropicalStormDataLoader(Context context) {
        super(context);
    }

    @Override
    public ArrayList<StormModel> loadInBackground() {
        return PortAppCatalogManager.getStormModels();
    }

}
