/*
 * Builds the world-view port list in the background and attaches a per-user threshold level to
 * each port. It reads the child tags of the PORTAPP_PORT_LIST catalog tag and converts each tag to
 * a PortModel keyed by port code. It then runs one raw SQL query against BITagModel for keys of
 * the form <code>_<user>_threshold and copies the parsed levels onto the matching ports. The user
 * name comes from the validated user in BIAuthenticationUserPreferences, which the code expects to
 * be present.
 */
package dk.alririo.weathernews.portapp.loaders.worldViewScreen;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import dk.alririo.bmp.bicatalog.database.BICatalogDbManager;
import dk.alririo.bmp.bicatalog.database.CatalogManager;
import dk.alririo.bmp.bicatalog.models.TagModel;
import dk.alririo.bmp.bicore.log.LogsHandler;
import dk.alririo.customauth.preferences.BIAuthenticationUserPreferences;
import dk.alririo.weathernews.portapp.models.PortModel;
import dk.alririo.weathernews.portapp.utils.AbstractGeneralLoader;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PortsDataLoader extends AbstractGeneralLoader<ArrayList<PortModel>> {

    public PortsDataLoader(Context context) {
        super(context);
    }

    /**
     * Row holder for the threshold query; portCode is the element key up to its first underscore,
     * so "AGSJH_<user>_threshold" maps back to "AGSJH".
     */
    public static class ThresholdV {
        int thresholdLevel = 0;
        final String portCode;

        public ThresholdV(String elementKey , int thresholdLevel) {
            this.thresholdLevel = thresholdLevel;
            this.portCode = elementKey.split("_")[0];
        }
    }


    @Override
    public ArrayList<PortModel> loadInBackground() {
        LogsHandler.logDevMessage("portapp", "Start - PortsDataLoader");

        ArrayList<PortModel> loadedData = new ArrayList<>();
        // Keyed by port code, so two tags with the same code keep only the later one. The
        // threshold rows are matched against this map, and the result comes out in HashMap
        // iteration order, not in tag order.
        HashMap<String, PortModel> portsByCode = new HashMap<>();
        try {

            TagModel root = CatalogManager.getTagByElementKey("PORTAPP_PORT_LIST");
            List<TagModel> items = CatalogManager.getChildrenTags(root, "name", true);

            for(TagModel tag : items){
                try {
                    // Each tag is converted on its own, so a tag whose JSON fails to parse skips
                    // only that port.
                    PortModel instance = PortModel.getInstance(tag);
                    portsByCode.put(instance.getPortCode(), instance);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            BIAuthenticationUserPreferences preferences = BIAuthenticationUserPreferences.getInstance();
            // Lowercased, so every key below is built in the form AGSJH_<user>_threshold whatever
            // the case of the stored user name.
            String userName = preferences.getValidatedUserModel(getContext()).getUserName().toLowerCase();





            RawRowMapper<ThresholdV> mapper = new RawRowMapper<ThresholdV>() {
                @Override
                public ThresholdV mapRow(String[] columnNames, String[] resultColumns) {


                    // Column 1 is desc, read as the integer level, and a null desc counts as 0. A
                    // non-numeric desc throws NumberFormatException, which the catch below logs,
                    // ending the threshold pass.
                    int level = resultColumns[1] != null ? Integer.parseInt(resultColumns[1]) : 0;

                    return new ThresholdV(resultColumns[0], level);
                }
            };

            GenericRawResults<ThresholdV> raw = null;

            // one placeholder per port threshold key
            ArrayList<String> arguments = new ArrayList<>();
            // The arguments list is filled in the same iteration order as the ? marks, so each
            // mark binds to its own port's key and no key text is concatenated into the SQL.
            String placeholders = "";
            placeholders += "(";
            int index = 0;
            for (PortModel port : portsByCode.values()) {
                placeholders += "?";
                arguments.add(port.getPortCode() + "_" + userName + "_threshold");
                // Only the last port, at index size - 1, closes the parenthesis; for two ports the
                // string grows as (, (?, (?,?, (?,?).
                if (index == portsByCode.size() - 1) {
                    placeholders += ")";
                } else {
                    placeholders += ",";
                }
                index++;

            }
            // With no ports the loop never runs and placeholders is still "(", so ")" is appended
            // here to form "in ()".
            String query =
                    "select element_key , desc from BITagModel where element_key in " + (placeholders.equals("(") ? placeholders + ")" : placeholders);
            try {
                raw = BICatalogDbManager.getInstance().getBITagModelDao().queryRaw(query, mapper,
                        arguments.toArray(new String[0]));
                for (ThresholdV threshold : raw) {
                    // Rows are matched back by the code prefix of their key, which is whatever
                    // precedes the first underscore, so port codes must contain no underscore to
                    // match.
                    portsByCode.get(threshold.portCode).setThresholdLevel(threshold.thresholdLevel);
                }
            } catch (Exception e) {
                LogsHandler.logException(e);
            } finally {
                // Closing in finally releases the raw results even when mapping or matching
                // throws.
                if (raw != null) {
                    try {
                        raw.close();
                    } catch (IOException e) {
                        LogsHandler.logException(e);
                    }
                }
            }

            // Ports are added whether or not the threshold query succeeded; ports without a
            // matching row keep the level PortModel starts with, which is 0.
            loadedData.addAll(portsByCode.values());

        } catch (SQLException e) {
            // A SQLException from the catalog tag lookups skips everything above, so the returned
            // list is empty.
            e.printStackTrace();
        }

        LogsHandler.logDevMessage("portapp", "End - PortsDataLoader");
        return loadedData;
    }


}
