/*
 * Reads the bundled ne_110m.geojson asset on a background thread and flattens it into a list of
 * coordinate arrays, one array per polygon ring. loadInBackground opens and parses the asset, then
 * hands the FeatureCollection to generatePaths. generatePaths walks the Polygon or MultiPolygon
 * rings of each feature and converts each ring through polygonFromPoints into interleaved
 * longitude/latitude doubles. A missing asset or malformed JSON is logged and yields an empty list
 * rather than an exception.
 */
package dk.alririo.weathernews.portapp.loaders.worldViewScreen;

import android.content.Context;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.GeoJSON;
import com.cocoahero.android.geojson.Geometry;
import com.cocoahero.android.geojson.MultiPolygon;
import com.cocoahero.android.geojson.Polygon;
import com.cocoahero.android.geojson.Position;
import com.cocoahero.android.geojson.Ring;

import dk.alririo.bmp.bicore.log.LogsHandler;
import dk.alririo.weathernews.portapp.models.PortModel;
import dk.alririo.weathernews.portapp.models.StormModel;
import dk.alririo.weathernews.portapp.utils.AbstractGeneralLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MapDataLoader extends AbstractGeneralLoader<ArrayList<double[]>> {

    public MapDataLoader(Context context) {
        super(context);
    }

    @Override
    public ArrayList<double[]> loadInBackground() {
        LogsHandler.logDevMessage("portapp", "Start - MapDataLoader");

        ArrayList<double[]> geoJSON = new ArrayList<>();

        FeatureCollection loadedGeoJson = null;
        try {
            // The asset must parse to a FeatureCollection at its top level for this cast to
            // succeed.
            loadedGeoJson = (FeatureCollection) GeoJSON.parse(getContext().getResources().getAssets().open("ne_110m.geojson"));
            geoJSON = generatePaths(loadedGeoJson);
        } catch (IOException | JSONException e) {
            // On IOException or JSONException the empty list created above is returned unchanged.
            e.printStackTrace();
        }

        LogsHandler.logDevMessage("portapp", "End - MapDataLoader");
        return geoJSON;
    }


    /**
     * Pairs a threshold level with the port code taken from the text before the first underscore
     * of an element key, so "AGSJH_<user>_threshold" yields "AGSJH".
     */
    public static class ThresholdV {
        int thresholdLevel = 0;
        final String portCode;

        public ThresholdV(String elementKey , int thresholdLevel) {
            this.thresholdLevel = thresholdLevel;
            this.portCode = elementKey.split("_")[0];
        }
    }


    /**
     * Groups map paths with port and storm lists; the port and storm lists start empty while
     * geoJSONPoints starts null.
     */
    public class LoaderItem {
        public ArrayList<double[]> geoJSONPoints;
        public ArrayList<PortModel> portModels = new ArrayList<>();
        public ArrayList<StormModel> stormModels = new ArrayList<>();
    }

    /**
     * Returns one entry per ring in feature order, outer rings and holes alike, so a polygon with
     * one hole contributes two arrays; a null collection gives an empty list.
     */
    private ArrayList<double[]> generatePaths(FeatureCollection worldmap) {
        ArrayList<double[]> paths = new ArrayList<>();
        if (worldmap == null) {
            return paths;
        }
        String name = "";
        Integer itemId = 0;
        for (Feature feature : worldmap.getFeatures()) {

            final Geometry geometry = feature.getGeometry();
            // Only Polygon and MultiPolygon are handled. Any other geometry type throws an Error,
            // which ends the whole load because the catch in loadInBackground covers only
            // IOException and JSONException.
            switch (geometry.getType()) {
                case "MultiPolygon":
                    if (feature.getProperties().has("name")) {
                        try {
                            name = feature.getProperties().getString("name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (name.length() <= 0) {
                        name = String.format("id_%s", itemId);
                    }
                    final MultiPolygon multiPolygon = (MultiPolygon) geometry;
                    // Every ring of every member polygon becomes its own path, so a multipolygon
                    // made of three single-ring polygons adds three arrays.
                    for (Polygon polygon : multiPolygon.getPolygons()) {
                        for (Ring ring : polygon.getRings()) {
                            paths.add(polygonFromPoints(ring.getPositions()));
                        }
                    }
                    break;
                case "Polygon":
                    if (feature.getProperties().has("name")) {
                        try {
                            name = feature.getProperties().getString("name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (name.length() <= 0) {
                        name = String.format("id_%s", itemId);
                    }
                    final Polygon polygon = (Polygon) geometry;
                    for (Ring ring : polygon.getRings()) {
                        paths.add(polygonFromPoints(ring.getPositions()));
                    }
                    break;
                default:
                    throw new Error("Unsupported type: geometry[" + geometry.getType() + "]");
            }
        }


        return paths;
    }

    /**
     * Interleaves coordinates as [lon0, lat0, lon1, lat1, ...], so the array is twice the point
     * count. For example, positions lon 10/lat 20 and lon 11/lat 21 give {10, 20, 11, 21}, with
     * longitude first as in GeoJSON's x,y order.
     */
    private double[] polygonFromPoints(final List<Position> points) {
        int length = points.size();
        double[] polygon = new double[length * 2];
        int pos = 0;
        for (int i = 0; i < length; i++) {
            final Position point = points.get(i);
            polygon[pos + 0] = point.getLongitude();
            polygon[pos + 1] = point.getLatitude();

            pos += 2;
        }
        return polygon;
    }
}
