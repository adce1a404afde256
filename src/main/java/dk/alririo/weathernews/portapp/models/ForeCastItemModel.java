/*
 * Parses one forecast entry from a JSON string into public numeric fields. getLightInstance fills
 * only wind speed, visibility and sea wave height. getInstance runs that same light fill first and
 * then reads the remaining keys. Every key is optional: an absent key leaves its field at its
 * default of 0, while a present value that cannot be read as a number throws JSONException.
 */
package dk.alririo.weathernews.portapp.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ForeCastItemModel {
    public int weatherIcon = 0;
    public long date;
    public double visibility = 0;
    public int windDirection = 0;
    public double mean10M = 0;
    public double mean50M = 0;
    public double gust10M = 0;
    public double gust50M = 0;
    public double waveSea = 0;
    public double waveSwell = 0;
    public int confidenceWind = 0;
    public int seaWaveDirection = 0;
    public int iceRiskLevel;
    public int stormRiskLevel;


    /**
     * Fills only WNDSPD, HVIS and SEWHGT, and every other field keeps its default. Throws
     * JSONException when jsonData is not a JSON object.
     */
    public static ForeCastItemModel getLightInstance(String jsonData) throws JSONException {
        JSONObject objectForeCastItem = new JSONObject(jsonData);
        ForeCastItemModel foreCastItemModel = new ForeCastItemModel();
        fillFromJsonLight(objectForeCastItem, foreCastItemModel);
        return foreCastItemModel;
    }

    public static ForeCastItemModel getInstance(String jsonData) throws JSONException {
        JSONObject objectForeCastItem = new JSONObject(jsonData);
        ForeCastItemModel foreCastItemModel = new ForeCastItemModel();
        fillFromJson(objectForeCastItem, foreCastItemModel);
        return foreCastItemModel;
    }

    /**
     * Delegates to fillFromJsonLight first, so a full instance always holds at least what a light
     * one holds.
     */
    private static void fillFromJson(JSONObject dataObject, ForeCastItemModel m) throws JSONException {

        fillFromJsonLight(dataObject, m);
        if (dataObject.has("WX")) {
            m.weatherIcon = dataObject.getInt("WX");
        }

        if (dataObject.has("WNDDIR")) {
            // org.json coerces numeric values, so a direction sent as 270.6 is stored as 270.
            m.windDirection = dataObject.getInt("WNDDIR");
        }

        if (dataObject.has("GUSTS")) {
            // The plain GUSTS key feeds the 10 m gust field, matching how WNDSPD feeds mean10M.
            m.gust10M = dataObject.getDouble("GUSTS");
        }

        if (dataObject.has("GUSTS_50M")) {
            m.gust50M = dataObject.getDouble("GUSTS_50M");
        }

        if (dataObject.has("WNDSPD_50M")) {
            m.mean50M = dataObject.getDouble("WNDSPD_50M");
        }

        if (dataObject.has("SWLHGT")) {
            m.waveSwell = dataObject.getDouble("SWLHGT");
        }

        if (dataObject.has("WIND_CNFDNC")) {
            m.confidenceWind = dataObject.getInt("WIND_CNFDNC");
        }

        if (dataObject.has("SEWDIR")) {
            m.seaWaveDirection = dataObject.getInt("SEWDIR");
        }

        if (dataObject.has("ICE_risk_level")) {
            m.iceRiskLevel = dataObject.getInt("ICE_risk_level");
        }
        if (dataObject.has("TYPHN_effect_level")) {
            m.stormRiskLevel = dataObject.getInt("TYPHN_effect_level");
        }

    }

    /**
     * Reads the three keys that both instance kinds share: WNDSPD into mean10M, HVIS into
     * visibility and SEWHGT into waveSea.
     */
    private static void fillFromJsonLight(JSONObject dataObject, ForeCastItemModel m) throws JSONException {
        if (dataObject.has("WNDSPD")) {
            m.mean10M = dataObject.getDouble("WNDSPD");
        }
        if (dataObject.has("HVIS")) {
            m.visibility = dataObject.getDouble("HVIS");
        }
        if (dataObject.has("SEWHGT")) {
            m.waveSea = dataObject.getDouble("SEWHGT");
        }
    }
}
