/*
 * Loads the storm models from PortAppCatalogManager.getStormModels() in the background and copies
 * them into a fresh list, logging dev messages before and after. Because the result is a new
 * ArrayList, callers can add or remove entries without changing the list the catalog manager
 * returned.
 */
package dk.alririo.weathernews.portapp.loaders.worldViewScreen;

import android.content.Context;

import dk.alririo.bmp.bicore.log.LogsHandler;
import dk.alririo.weathernews.portapp.database.PortAppCatalogManager;
import dk.alririo.weathernews.portapp.models.StormModel;
import dk.alririo.weathernews.portapp.utils.AbstractGeneralLoader;

import java.util.ArrayList;

public class StormDataLoader extends AbstractGeneralLoader<ArrayList<StormModel>> {

    public StormDataLoader(Context context) {
        super(context);
    }

    @Override
    public ArrayList<StormModel> loadInBackground() {

        LogsHandler.logDevMessage("portapp", "Start - StormDataLoader");
        ArrayList<StormModel> loadedData = new ArrayList<>();
        // Load storm catalog
        loadedData.addAll(PortAppCatalogManager.getStormModels());

        LogsHandler.logDevMessage("portapp", "End - StormDataLoader");
        return loadedData;
    }


}
