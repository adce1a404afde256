package dk.alririo.weathernews.portapp.fragments;

import android.location.Location;

import dk.alririo.weathernews.portapp.models.PortModel;
import dk.alririo.weathernews.portapp.models.StormModel;

import java.util.ArrayList;

/**
 * Map view contract: input is polygons, ports, storms and the GPS position; map taps are reported
 * to IWorldViewListener.
 */
public interface IWorldView
{
    public interface IWorldViewListener
    {
        void onPortSelected(final PortModel model);
        void onForecastPort(final PortModel model);
        void onAddPort(final PortModel model);
    }

    void setWorldViewListener(final IWorldViewListener listener);

    /**
     * Each double[] holds the coordinates of one polygon outline.
     */
    void initMap(final ArrayList<double[]> polygons);

    /**
     * Set all storm models to be displayed on map.
     */
    void setStormModels(final ArrayList<StormModel> stormModels);

    /**
     * Update port points to be displayed on map.
     */
    void setPortModels(final ArrayList<PortModel> portPoints);

    /**
     * Applies a change of scale and a translation by delta x and y to the map.
     */
    void applyScaleAndTranslation(final float scaleDelta, final float deltaX, final float deltaY);

    /**
     * Set user position, as read from GPS.
     */
    void setGpsLocation(final Location location);

    void refresh();
}
