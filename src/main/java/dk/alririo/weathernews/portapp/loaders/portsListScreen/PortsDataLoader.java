/*
 * Builds the port list from the user's preferred port codes on the server: matching catalog tags
 * are loaded by name and turned into PortModels keyed by port code. Without thresholds the ports
 * are returned in that name order. With thresholds, one raw SQL query reads each port's
 * "<code>_<user>_threshold" tag. fillPortThresholds then sets each port's level and a summary text
 * made of HTML strong tags. The result lists level 2 ports first, then level 1, then level 0, and
 * level 0 includes ports with no threshold row, which are marked "OK". ThresholdV carries one raw
 * row and takes the port code from its element key.
 */
package dk.alririo.weathernews.portapp.loaders.portsListScreen;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.models.TagModel;
import dk.alririo.bmp.bicore.loaders.AbstractLoader;
import dk.alririo.bmp.bicore.log.LogsHandler;
import dk.alririo.customauth.preferences.BIAuthenticationUserPreferences;
import dk.alririo.weathernews.portapp.loaders.forecastScreen.ForecastDataLoader;
import dk.alririo.weathernews.portapp.models.PortModel;
import dk.alririo.weathernews.portapp.models.ThresholdValuesModel;
import dk.alririo.weathernews.portapp.utils.Utils;
import dk.alririo.weathernews.portapp.utils.WebserviceUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

public final class PortsDataLoader extends AbstractLoader<PortModel> {

    /**
     * Kept for the server call and for looking up the signed-in user.
     */
    private final Context context;
    private final boolean includeThreshold;
    /**
     * Used to format the numeric values in the threshold text.
     */
    private final DecimalFormat df;

    public PortsDataLoader(Context context, boolean includeThreshold) {
        super(context);
        this.context = context;
        this.includeThreshold = includeThreshold;
        this.df = Utils.getDecimalFormatter();
    }

    @Override
    public ArrayList<PortModel> loadInBackground() {

        LogsHandler.logDevMessage("portapp", "Start - PortsDataLoader");

        List<String> list = new ArrayList<>();
        list.addAll(WebserviceUtils.getPreferredPortsFromServer(context));

        List<TagModel> preferredPortsTagModels = new ArrayList<>();
        RuntimeExceptionDao<TagModel, Long> portModelsDao = BICatalogDbManager.getInstance().getBITagModelDao();

        try {

            // The query result replaces the empty list. On an SQLException that empty list stays,
            // so no ports are returned.
            preferredPortsTagModels = portModelsDao.queryBuilder()
                    .orderBy("name", true).where()
                    .in("element_key", list).query();

        } catch (SQLException e) {
            LogsHandler.logException(e);
        }

        // This loader does not format with ForecastDataLoader.df itself. The UTC zone set here
        // applies wherever that static formatter is used.
        ForecastDataLoader.df.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Insertion order preserves the name order of the query. A duplicate port code replaces
        // the earlier model but keeps the key's first position.
        LinkedHashMap<String, PortModel> localPortsMap = new LinkedHashMap<>();

        for (int i = 0, size = preferredPortsTagModels.size(); i < size; i++) {
            TagModel tagModel  = preferredPortsTagModels.get(i);

            try {
                PortModel portModel = PortModel.getInstance(tagModel);

                if (!TextUtils.isEmpty(portModel.getPortDisplayName()))
                    portModel.setPortName(portModel.getPortDisplayName());

                localPortsMap.put(portModel.getPortCode(), portModel);

            } catch (Exception e) {
                LogsHandler.logException(e);
            }
        }

        if (!includeThreshold) {
            LogsHandler.logDevMessage("portapp", "End - PortsDataLoader");
            return new ArrayList<>(localPortsMap.values());
        }

        ArrayList<PortModel> level2Ports = new ArrayList<>();
        List<PortModel> level1Ports = new ArrayList<>();
        List<PortModel> level0Ports = new ArrayList<>();

        // The user name is lower-cased so it matches the threshold element keys built below.
        String userId = BIAuthenticationUserPreferences.getInstance().getValidatedUserModel(context).getUserName().toLowerCase();

        // The columns follow the select list: element_key, json_data, desc, server_id. A null desc
        // counts as level 0. A non-numeric desc or server_id throws, which the catch below turns
        // into the end of row processing.
        RawRowMapper<ThresholdV> rawRowMapper = new RawRowMapper<ThresholdV>() {
            @Override
            public ThresholdV mapRow(String[] columnNames, String[] resultColumns) {
                return new ThresholdV(resultColumns[0],
                        resultColumns[1],
                        resultColumns[2] == null ? 0 : Integer.parseInt(resultColumns[2]),
                        Long.parseLong(resultColumns[3]));
            }
        };

        // Threshold element keys are bound as query arguments, one placeholder each
        List<String> thresholdKeys = new ArrayList<>();
        // For example, codes "A" and "B" with user "u" give "(?,?)" and the arguments
        // "A_u_threshold" and "B_u_threshold". The placeholders and the arguments stay in step
        // because both are added in the same loop.
        String portCodeInString = "(";

        int i = 0, size = list.size();
        if (size == 0) {
            portCodeInString += ")";

        } else {

            for (; i < size; i++) {
                portCodeInString += "?";
                thresholdKeys.add(list.get(i) + "_" + userId + "_threshold");

                if (i == size - 1) {
                    portCodeInString += ")";

                } else {
                    portCodeInString += ",";
                }
            }
        }

        // Rows come back in element_key order, so within each level the ports are ordered by
        // element key, not by the name order of the map.
        String query = "select element_key , json_data , desc , server_id from BITagModel where element_key in "
                + portCodeInString + " order by element_key";

        GenericRawResults<ThresholdV> rawResults = null;

            try {
                rawResults = BICatalogDbManager.getInstance().getBITagModelDao().queryRaw(query, rawRowMapper,
                        thresholdKeys.toArray(new String[0]));
                // An exception stops processing of all remaining rows. Ports not yet matched stay
                // in the map and fall through to level 0 "OK".
                for (ThresholdV threshold : rawResults) {
                    // Removing a matched port from the map leaves only ports with no threshold
                    // row, which later become level 0 "OK". A row whose port is not (or no longer)
                    // in the map is skipped.
                    PortModel port = localPortsMap.remove(threshold.portCode);
                    if (port == null)
                        continue;
                    fillPortThresholds(port, threshold);

                    // Any level other than 1 or 2 goes to the level 0 group, but the port keeps
                    // the level that fillPortThresholds stored.
                    switch (port.getThresholdLevel()) {
                        case 1:
                            level1Ports.add(port);
                            break;
                        case 2:
                            level2Ports.add(port);
                            break;
                        default:
                            level0Ports.add(port);
                    }

                }
            } catch (Exception e) {
                LogsHandler.logException(e);
            }finally {

            // Closing in finally releases the raw results even after a failure.
            if (rawResults != null) {
                try {
                    rawResults.close();
                } catch (IOException e) {
                    LogsHandler.logException(e);
                }
            }
        }

        // Whatever is left in the map had no usable threshold row.
        for (PortModel p : localPortsMap.values()) {
            p.setThresholdLevel(0);
            p.setThresholdText("OK");
            level0Ports.add(p);
        }

        // level2Ports becomes the result, so the order is level 2, then 1, then 0.
        level2Ports.addAll(level1Ports);
        level2Ports.addAll(level0Ports);

        LogsHandler.logDevMessage("portapp", "End - PortsDataLoader");

        return level2Ports;


    }

    /**
     * Only a level above 0 gets a detailed text; otherwise the text stays "OK". Each non-null JSON
     * field adds "<strong>Label</strong> value unit | ". Visibility is divided by 1000 and shown
     * in Km, so 2500 becomes 2.5 before formatting. Ice and Storm show "warning" for 2 and
     * "caution" otherwise; Dust Storm shows "severe" for 2003 and "moderate" otherwise. If the
     * JSON cannot be parsed, the text stays "OK" while the level stays above 0.
     */
    private void fillPortThresholds(PortModel portModel, ThresholdV model) {
        String myText = "OK";
        int thresholdLevel = model.thresholdLevel;

        if (thresholdLevel > 0) {

            ThresholdValuesModel thresholdValuesModel = null;
            try {

                thresholdValuesModel = ThresholdValuesModel.getInstance(model.jsonData);

            } catch (JSONException e) {

            }

            if (thresholdValuesModel != null) {

                try {
                    myText =
                            ""
                                    + (thresholdValuesModel.wind != null ? ("<strong>Mean</strong> " + df.format(Double.parseDouble(thresholdValuesModel.wind)) + " kts | ") : "")
                                    + (thresholdValuesModel.gust != null ? ("<strong>Gust</strong> " + df.format(Double.parseDouble(thresholdValuesModel.gust)) + " kts | ") : "")
                                    + (thresholdValuesModel.wave != null ? ("<strong>Sea</strong> " + df.format(Double.parseDouble(thresholdValuesModel.wave)) + " m | ") : "")
                                    + (thresholdValuesModel.swell != null ? ("<strong>Swell</strong> " + df.format(Double.parseDouble(thresholdValuesModel.swell)) + " m | ") : "")
                                    + (thresholdValuesModel.visibility != null ? ("<strong>Visibility</strong> " + df.format(Double.parseDouble(thresholdValuesModel.visibility) / 1000) + " Km | ") : "")
                                    + (thresholdValuesModel.ice != null ? ("<strong>Ice</strong> " + (Double.parseDouble(thresholdValuesModel.ice) == 2 ? "warning" : "caution") + " | ") : "")
                                    + (thresholdValuesModel.typhn != null ? ("<strong>Storm</strong> " + (Double.parseDouble(thresholdValuesModel.typhn) == 2 ? "warning" : "caution") + " | ") : "")
                                    + (thresholdValuesModel.dust != null ? ("<strong>Dust Storm</strong> " + (Double.parseDouble(thresholdValuesModel.dust) == 2003 ? "severe" : "moderate") + " | ") : "");
                } catch (Exception ex) {
                    // If any value fails to parse as a number, every field is shown again as its
                    // raw string with a fixed unit.
                    myText =
                            ""
                                    + (thresholdValuesModel.wind != null ? ("<strong>Mean</strong> " + thresholdValuesModel.wind + "kts | ") : "")
                                    + (thresholdValuesModel.gust != null ? ("<strong>Gust</strong> " + thresholdValuesModel.gust + "kts | ") : "")
                                    + (thresholdValuesModel.wave != null ? ("<strong>Wave</strong> " + thresholdValuesModel.wave + " m | ") : "")
                                    + (thresholdValuesModel.swell != null ? ("<strong>Swell</strong> " + thresholdValuesModel.swell + " m | ") : "")
                                    + (thresholdValuesModel.visibility != null ? ("<strong>Visibility</strong> " + thresholdValuesModel.visibility + " m | ") : "")
                                    + (thresholdValuesModel.ice != null ? ("<strong>Ice</strong> " + thresholdValuesModel.ice + " m | ") : "")
                                    + (thresholdValuesModel.typhn != null ? ("<strong>Storm</strong> " + thresholdValuesModel.typhn + " m | ") : "")
                                    + (thresholdValuesModel.dust != null ? ("<strong>Dust Storm</strong> " + thresholdValuesModel.dust + " m | ") : "");
                }

                // Removes the trailing " | " from the last segment. If every field is null, the
                // text is empty and no trimming takes place.
                if (myText.length() >= 3)
                    myText = myText.substring(0, myText.length() - 3);
            }

        }

        portModel.setThresholdLevel(thresholdLevel);
        portModel.setThresholdText(myText);
    }


    /**
     * One row of the raw threshold query.
     */
    public static class ThresholdV {
        final String jsonData;
        final int thresholdLevel;
        final String portCode;
        final long serverId;

        public ThresholdV(String elementKey, String jsonData, int thresholdLevel, long serverId) {
            this.jsonData = jsonData;
            this.thresholdLevel = thresholdLevel;
            // Only the part before the first underscore is kept, so "ABC_u_threshold" gives "ABC",
            // which is the key into localPortsMap.
            this.portCode = elementKey.split("_")[0];
            this.serverId = serverId;
        }

    }

}
