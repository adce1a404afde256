/*
 * Holds caution and warning limits for nine weather quantities, read from a JSON string by
 * getInstance. Each quantity is a ThresholdValue that always exists; fillFromJson only overwrites
 * the ones whose key appears in the JSON.
 */
package dk.alririo.weathernews.portapp.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ThresholdModel {
    /**
     * A quantity whose key is absent keeps caution and warning at 0.0.
     */
    public final ThresholdValue visibility, wind50, precipitation, sea, gust, sigWave, swell, gust50, wind;

    public ThresholdModel(){
        this.visibility = new ThresholdValue();
        this.wind50 = new ThresholdValue();
        this.precipitation = new ThresholdValue();
        this.sea = new ThresholdValue();
        this.gust = new ThresholdValue();
        this.sigWave = new ThresholdValue();
        this.swell = new ThresholdValue();
        this.gust50 = new ThresholdValue();
        this.wind = new ThresholdValue();
    }

    public static class ThresholdValue{
        public double caution, warning;

        /**
         * Both limits start at unlimited, so a present object that lacks a key, or holds a
         * non-numeric value (the error is swallowed), leaves that limit at unlimited. For example,
         * {"caution": 10} with Double.MAX_VALUE gives caution 10 and warning Double.MAX_VALUE.
         */
        public void fillFromJson(JSONObject jsonObject, double unlimited){
            caution = warning = unlimited;
            if(jsonObject.has("caution")) {
                try{caution = jsonObject.getDouble("caution");}catch(Exception e){}
            }
            if(jsonObject.has("warning")) {
                try{warning = jsonObject.getDouble("warning");}catch(Exception e){}
            }
        }
    }

    /**
     * Returns null for null input; text that is not a JSON object, or a listed key whose value is
     * not an object, throws JSONException.
     */
    public static ThresholdModel getInstance(String json) throws JSONException {
        if(json == null) return null;
        ThresholdModel model = new ThresholdModel();
        fillFromJson(new JSONObject(json), model);
        return model;
    }

    private static void fillFromJson(JSONObject jsonObject, ThresholdModel model) throws JSONException {
        if(jsonObject.has("visibility")) {
            // Visibility uses 0 as its unlimited value, while every other quantity uses
            // Double.MAX_VALUE.
            model.visibility.fillFromJson(jsonObject.getJSONObject("visibility"), 0);
        }
        if(jsonObject.has("wind50")) {
            model.wind50.fillFromJson(jsonObject.getJSONObject("wind50"), Double.MAX_VALUE);
        }
        if(jsonObject.has("precipitation")) {
            model.precipitation.fillFromJson(jsonObject.getJSONObject("precipitation"), Double.MAX_VALUE);
        }
        if(jsonObject.has("sea")) {
            model.sea.fillFromJson(jsonObject.getJSONObject("sea"), Double.MAX_VALUE);
        }
        if(jsonObject.has("gust")) {
            model.gust.fillFromJson(jsonObject.getJSONObject("gust"), Double.MAX_VALUE);
        }
        if(jsonObject.has("sigWave")) {
            model.sigWave.fillFromJson(jsonObject.getJSONObject("sigWave"), Double.MAX_VALUE);
        }
        if(jsonObject.has("swell")) {
            model.swell.fillFromJson(jsonObject.getJSONObject("swell"), Double.MAX_VALUE);
        }
        if(jsonObject.has("gust50")) {
            model.gust50.fillFromJson(jsonObject.getJSONObject("gust50"), Double.MAX_VALUE);
        }
        if(jsonObject.has("wind")) {
            model.wind.fillFromJson(jsonObject.getJSONObject("wind"), Double.MAX_VALUE);
        }
    }
}
