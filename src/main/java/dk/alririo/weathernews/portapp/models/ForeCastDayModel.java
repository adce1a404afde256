/*
 * Holds one forecast day: its sunset data plus the forecast items, whose list is final and starts
 * empty.
 */
package dk.alririo.weathernews.portapp.models;

import java.util.ArrayList;
import java.util.List;

public class ForeCastDayModel {

    public SunsetKeysModel sunset;
    public final List<ForeCastItemModel> foreCastItemModels = new ArrayList<>();

}
