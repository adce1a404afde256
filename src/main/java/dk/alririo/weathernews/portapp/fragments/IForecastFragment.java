/*
 * Contract for fragments that take a ThresholdModel through setThreshold.
 */
package dk.alririo.weathernews.portapp.fragments;

import dk.alririo.weathernews.portapp.models.ThresholdModel;

public interface IForecastFragment
{
    public void setThreshold(ThresholdModel threshold);
}
