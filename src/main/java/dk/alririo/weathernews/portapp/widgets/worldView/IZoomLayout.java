package dk.alririo.weathernews.portapp.widgets.worldView;

/**
 * Layout that pans and zooms the world map it holds.
 */
public interface IZoomLayout {

    /**
     * Centres the map on the given point at the given zoom; zoom 1 is the scale at which the map
     * fills the view.
     */
    void centerPoint(int zoom, double longitude, double latitude);

    /**
     * Centres the map on the given point, keeping the current zoom.
     */
    void centerPoint(double longitude, double latitude);
}
