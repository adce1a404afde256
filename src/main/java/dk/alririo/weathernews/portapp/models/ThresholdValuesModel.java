/*
 * Holds eight threshold settings as raw strings, copied from a JSON string by getInstance.
 */
package dk.alririo.weathernews.portapp.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ThresholdValuesModel {
    public String wave, swell, visibility, wind, gust, ice, typhn, dust;

    public ThresholdValuesModel(){

    }

    /**
     * Returns null for null input and throws JSONException when the text is not a JSON object.
     */
    public static ThresholdValuesModel getInstance(String json) throws JSONException {
        if(json == null) return null;
        ThresholdValuesModel model = new ThresholdValuesModel();
        fillFromJson(new JSONObject(json), model);
        return model;
    }

    /**
     * Each field is set only when its key exists, so absent keys leave the field null; there are
     * no defaults and no numeric conversion here.
     */
    private static void fillFromJson(JSONObject jsonObject, ThresholdValuesModel model) throws JSONException {
        if(jsonObject.has("wave"))
            model.wave = jsonObject.getString("wave");
        if(jsonObject.has("swell"))
            model.swell = jsonObject.getString("swell");
        if(jsonObject.has("visibility"))
            model.visibility = jsonObject.getString("visibility");
        if(jsonObject.has("wind"))
            model.wind = jsonObject.getString("wind");
        if(jsonObject.has("gust"))
            model.gust = jsonObject.getString("gust");
        if(jsonObject.has("ice"))
            model.ice = jsonObject.getString("ice");
        if(jsonObject.has("typhn"))
            model.typhn = jsonObject.getString("typhn");
        if(jsonObject.has("dust"))
            model.dust = jsonObject.getString("dust");
    }
}
