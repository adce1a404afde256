/*
 * Builds, for one port, a map from local day key ("yyyy-MM-dd" in the port's time zone) to that
 * day's forecast items. The items come from the catalog tag "<portCode>_<forecastType>FCST",
 * limited to the span from now to forecastType days ahead, with the preceding entry put in front
 * when one exists. At most forecastType + 1 days are kept. Each day then gets its sunset data from
 * "<portCode>_SUN", and the user's threshold model is passed to the fragment before the map is
 * returned. A null port gives an empty map; an SQLException returns whatever days were built so
 * far.
 */
package dk.alririo.weathernews.portapp.loaders.forecastScreen;

import android.content.Context;

import dk.alririo.bmp.bicatalog.models.TagModel;
import dk.alririo.bmp.bicore.log.LogsHandler;
import dk.alririo.common.utils.DateUtils;
import dk.alririo.customauth.preferences.BIAuthenticationUserPreferences;
import dk.alririo.weathernews.portapp.database.PortAppCatalogManager;
import dk.alririo.weathernews.portapp.fragments.IForecastFragment;
import dk.alririo.weathernews.portapp.models.ForeCastDayModel;
import dk.alririo.weathernews.portapp.models.ForeCastItemModel;
import dk.alririo.weathernews.portapp.models.PortModel;
import dk.alririo.weathernews.portapp.models.SunsetKeysModel;
import dk.alririo.weathernews.portapp.models.ThresholdModel;
import dk.alririo.weathernews.portapp.utils.AbstractGeneralLoader;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public final class ForecastDataLoader extends AbstractGeneralLoader<HashMap<String, ForeCastDayModel>> {

    private final WeakReference<IForecastFragment> fragmentWeakReference;

    /**
     * Days ahead to load. It also forms part of the element key and caps the number of days; the
     * constructor always overwrites the initial 2.
     */
    private int forecastType = 2;
    /**
     * Static formatters shared by every instance. PortsDataLoader sets df's zone to UTC; this
     * class formats only through a clone of dayf.
     */
    public static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final DateFormat dayf = new SimpleDateFormat("yyyy-MM-dd");

    private final TimeZone timeZone;
    private final PortModel portModel;


    public ForecastDataLoader(Context context,
                              IForecastFragment fragment,
                              int forecastType,
                              TimeZone timeZone,
                              PortModel portModel) {

        super(context);
        this.fragmentWeakReference = new WeakReference<>(fragment);
        this.forecastType = forecastType;
        this.timeZone = timeZone;
        this.portModel = portModel;
    }

    @Override
    public HashMap<String, ForeCastDayModel> loadInBackground() {
        HashMap<String, ForeCastDayModel> foreCastDayModels = new HashMap<>();

        if (portModel == null)
            return foreCastDayModels;

        LogsHandler.logDevMessage("portapp", "Start - ForecastDataLoader");
        // Day keys must be in the port's time zone, so a sample near midnight lands on the port's
        // local day rather than the device's. Each load sets it on its own copy of the formatter.
        DateFormat dayf = (DateFormat) ForecastDataLoader.dayf.clone();
        dayf.setTimeZone(timeZone);

        List<TagModel> children = null;
        TagModel parentTagModel = null;
        TagModel sunsetParentTagModel = null;
        Calendar calendar = Calendar.getInstance(timeZone);
        try {
            // For example, port code "ABC" with forecastType 5 gives the key "ABC_5FCST".
            String elementKey = portModel.getPortCode() + "_" + forecastType + "FCST";
            parentTagModel = PortAppCatalogManager.getTagByElementKey(elementKey);
            // The upper bound is now plus forecastType days in milliseconds; 5 days is 432,000,000
            // ms. Each child's description holds its epoch-millisecond timestamp, which the loop
            // below parses.
            children = PortAppCatalogManager.getPortForecast(parentTagModel,
                    "name",
                    true,
                    System.currentTimeMillis(),
                    System.currentTimeMillis() + (forecastType * 24 * 60 * 60 * 1000));

            if (!children.isEmpty()) {
                // Asks for the child just before the first child's timestamp and, if it exists,
                // puts it at the front of the list.
                TagModel previousChildren = PortAppCatalogManager.getPreviousChildrenTag(parentTagModel,
                        "desc",
                        false,
                        Long.parseLong(children.get(0).getDescription()));

                if (previousChildren != null)
                    children.add(0, previousChildren);
            }



            // Timestamps already seen are skipped, so two tags with the same time give only one
            // item.
            List<Long> dates = new ArrayList<>();
            for (int i = 0, size = children.size(); i < size; i++) {
                TagModel tagModel = children.get(i);
                try {
                    long time = Long.parseLong(tagModel.getDescription());
                    if (!dates.contains(time)) {
                        dates.add(time);

                        // removeTime on a calendar in the port's zone yields that local day's
                        // midnight. Formatting it with the zone-set dayf produces the day key.
                        calendar.setTimeInMillis(time);
                        long date = DateUtils.removeTime(calendar);

                        String dayKey = dayf.format(date);
                        ForeCastItemModel foreCastItemModel = ForeCastItemModel.getInstance(tagModel.getJsonData());
                        foreCastItemModel.date = time;
                        ForeCastDayModel dayModel = foreCastDayModels.get(dayKey);
                        if (dayModel == null) {
                            // The cap: with forecastType 2, three day keys are allowed. The first
                            // item that would open a fourth day ends the loop, and no later
                            // children are read, even ones belonging to days already in the map.
                            if (foreCastDayModels.keySet().size() == forecastType + 1) {
                                break;
                            }
                            dayModel = new ForeCastDayModel();
                            foreCastDayModels.put(dayKey, dayModel);
                        }
                        dayModel.foreCastItemModels.add(foreCastItemModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            sunsetParentTagModel = PortAppCatalogManager.getTagByElementKey(portModel.getPortCode() + "_" + "SUN");
            // The sunset children are queried by the collected day keys. Each tag's name is
            // matched against a day key, and names with no matching day are ignored.
            List<TagModel> sunsetChildren = PortAppCatalogManager.getSunsetChildrenTags(sunsetParentTagModel, "name",
                    true, new ArrayList<String>(foreCastDayModels.keySet()));

            for (TagModel sunsetTagModel: sunsetChildren) {
                ForeCastDayModel value = foreCastDayModels.get(sunsetTagModel.getName());
                if (value != null)
                    value.sunset = sunsetTagModel.getElementKeyModel(SunsetKeysModel.class);
            }

            ThresholdModel thresholdModel = null;
            try {
                // The threshold tag key is "<portCode>_<lower-cased user name>_threshold_wni". Any
                // failure while getting the user, the tag or its JSON leaves thresholdModel null.
                String userId = BIAuthenticationUserPreferences.getInstance().getValidatedUserModel(getContext()).getUserName().toLowerCase();

                TagModel parent = PortAppCatalogManager.getTagByElementKey(portModel.getPortCode() + "_" + userId + "_threshold_wni");
                thresholdModel = ThresholdModel.getInstance(parent.getJsonData());

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The threshold is handed over even when it is null, and only if the fragment still
            // exists.
            if(fragmentWeakReference.get() != null)
                fragmentWeakReference.get().setThreshold(thresholdModel);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        LogsHandler.logDevMessage("portapp", "End - ForecastDataLoader");
        return foreCastDayModels;


    }


}
