/*
 * Returns PortModels for the preferred port codes fetched from the server, plus the preselected
 * code when it is not already among them. Matching catalog tags are read by element_key, ordered
 * by name ascending, and each is converted to a PortModel. Codes with no matching tag, and tags
 * that fail to convert, produce no entry, so the list can be shorter than the code list or empty.
 */
package dk.alririo.weathernews.portapp.loaders.forecastScreen;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.models.TagModel;
import dk.alririo.bmp.bicore.log.LogsHandler;
import dk.alririo.weathernews.portapp.models.PortModel;
import dk.alririo.weathernews.portapp.utils.AbstractGeneralLoader;
import dk.alririo.weathernews.portapp.utils.WebserviceUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class PortDataLoader extends AbstractGeneralLoader<ArrayList<PortModel>> {

    /**
     * May be null. In that case only the server's preferred ports are looked up.
     */
    private final String preselectedPortCode;

    public PortDataLoader(Context context, String forecastType, String utcOffset, String preselectedPortCode) {
        super(context);
        this.preselectedPortCode = preselectedPortCode;
    }

    @Override
    public ArrayList<PortModel> loadInBackground() {

        LogsHandler.logDevMessage("portapp", "Start - ForecastScreen PortDataLoader");
        ArrayList<PortModel> list = new ArrayList<>();
        List<String> preferredPorts = new ArrayList<>();

        // The server codes come first and the preselected code is appended after them. The
        // contains check keeps it from being queried twice.
        preferredPorts.addAll(WebserviceUtils.getPreferredPortsFromServer(getContext()));
        if (preselectedPortCode != null && !preferredPorts.contains(preselectedPortCode))
            preferredPorts.add(preselectedPortCode);

        List<TagModel> preferredPortsTagModels = new ArrayList<>();
        RuntimeExceptionDao<TagModel, Long> portModelsDao = BICatalogDbManager.getInstance().getBITagModelDao();

        try {

            // The result follows the tag names in ascending order, not the order of
            // preferredPorts. An SQLException leaves the list empty, and the method then returns
            // an empty result.
            preferredPortsTagModels.addAll(portModelsDao.queryBuilder()
                    .orderBy("name", true).where()
                    .in("element_key", preferredPorts).query());

        } catch (SQLException e) {
            e.printStackTrace();
        }

        for (TagModel tagModel : preferredPortsTagModels) {
            try {
                PortModel portModel = PortModel.getInstance(tagModel);
                list.add(portModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogsHandler.logDevMessage("portapp", "End - ForecastScreen PortDataLoader");
        return list;


    }


}
