/*
 * Holds one timed entry of a storm (an analysis, forecast or track point), built from JSON and
 * passable between Android components as a Parcelable. getStormItemModel creates an empty
 * instance, and fillFromJson copies whichever keys are present. It uses ForceWindArea for the two
 * wind-area objects and Point for the position, which becomes a Location. Parcelling writes and
 * reads a fixed field sequence that must stay in step on both sides, and the class, title and wind
 * areas are not part of it.
 */
package dk.alririo.weathernews.portapp.models;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class StormItemModel implements Parcelable, Serializable {
    /**
     * The pattern has no zone part, so validTime text is read in the default time zone; this one
     * instance is shared by every fillFromJson call.
     */
    private static final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    public String stormClass, stormTitle;
    public long validTime;
    public String validTimeS;
    public double tropSpeed = 0, tropHeading = 0;
    public ForceWindArea galeForceWindArea, stormForceWindArea;

    public StormModel stormModel;
    public double windspeed_10min_max = 0, gusts = 0, pressure = 0;
    public Location location;

    public StormItemModel(){

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; stormClass, stormTitle and both
     * wind areas are not in the parcel and come back null.
     */
    private StormItemModel(Parcel in){
        this.stormModel = in.readParcelable(StormModel.class.getClassLoader());
        this.validTime = in.readLong();
        this.validTimeS = in.readString();
        this.tropSpeed = in.readDouble();
        this.tropHeading = in.readDouble();
        this.windspeed_10min_max = in.readDouble();
        this.gusts = in.readDouble();
        this.pressure = in.readDouble();
        this.location = in.readParcelable(Location.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The owning StormModel is parcelled without its item lists, so writing it does not lead
        // back into the items.
        dest.writeParcelable(this.stormModel, flags);
        dest.writeLong(this.validTime);
        dest.writeString(this.validTimeS);
        dest.writeDouble(this.tropSpeed);
        dest.writeDouble(this.tropHeading);
        dest.writeDouble(this.windspeed_10min_max);
        dest.writeDouble(this.gusts);
        dest.writeDouble(this.pressure);
        dest.writeParcelable(this.location, flags);
    }

    @Override
    public int describeContents() {return 0;}

    public static final Creator<StormItemModel> CREATOR = new Creator<StormItemModel>() {
        @Override
        public StormItemModel createFromParcel(Parcel source) {return new StormItemModel(source);}

        @Override
        public StormItemModel[] newArray(int size) {return new StormItemModel[size];}
    };

    /**
     * Radius and angle pairs for up to four wind radii; any radius missing from the JSON keeps 0.
     */
    public static class ForceWindArea{
        public int radii_1_radius, radii_1_angle, radii_2_radius, radii_2_angle,
        radii_3_radius, radii_3_angle, radii_4_radius, radii_4_angle;

        public ForceWindArea(JSONObject jsonObject){
            try {

                // Each value is "radius:angle", so "120:45" gives radius 120 and angle 45.
                if(jsonObject.has("radii_1")) {
                    String[] split = jsonObject.getString("radii_1").split(":");
                    radii_1_radius = Integer.parseInt(split[0]);
                    radii_1_angle = Integer.parseInt(split[1]);
                }
                if(jsonObject.has("radii_2")) {
                    String[] split = jsonObject.getString("radii_2").split(":");
                    radii_2_radius = Integer.parseInt(split[0]);
                    radii_2_angle = Integer.parseInt(split[1]);
                }
                if(jsonObject.has("radii_3")) {
                    String[] split = jsonObject.getString("radii_3").split(":");
                    radii_3_radius = Integer.parseInt(split[0]);
                    radii_3_angle = Integer.parseInt(split[1]);
                }
                if(jsonObject.has("radii_4")) {
                    String[] split = jsonObject.getString("radii_4").split(":");
                    radii_4_radius = Integer.parseInt(split[0]);
                    radii_4_angle = Integer.parseInt(split[1]);
                }
            }catch (Exception e){
                // Any parse error stops here: pairs already read are kept, the rest stay 0, and
                // the caller never sees the failure.
                e.printStackTrace();
            }
        }
    }

    /**
     * Intermediate holder for the point object; a missing lat or lon stays 0.0, and a non-numeric
     * one throws JSONException.
     */
    public static class Point{
        public double lon, lat;

        public Point(JSONObject jsonObject) throws JSONException {
            if(jsonObject.has("lat"))
                lat = jsonObject.getDouble("lat");
            if(jsonObject.has("lon"))
                lon = jsonObject.getDouble("lon");
        }
    }

    public static StormItemModel getStormItemModel(JSONObject jsonObject) throws JSONException {
        StormItemModel obj = new StormItemModel();
        fillFromJson(jsonObject, obj);
        return obj;
    }

    /**
     * Only keys present in the JSON are copied, so absent ones keep their defaults. A value of the
     * wrong type throws JSONException to the caller, except inside the validTime block. stormTitle
     * and stormModel are left for StormModel to set.
     */
    protected static void fillFromJson(JSONObject jsonObject, StormItemModel obj) throws JSONException {
        if (jsonObject.has("class"))
            obj.stormClass = jsonObject.getString("class");
        try {
            if (jsonObject.has("validTime")) {
                // If the date fails to parse, the exception comes before validTimeS is assigned,
                // so validTime stays 0 and validTimeS stays null.
                obj.validTime = df.parse(jsonObject.getString("validTime")).getTime();
                // Takes the day-of-month and hour characters, so a value with day 14 and hour 06
                // gives "14/06z".
                obj.validTimeS = jsonObject.getString("validTime").substring(8,10)+"/"+jsonObject.getString("validTime").substring(11,13)+"z";
            }
        }catch (Exception e){e.printStackTrace();}
        if (jsonObject.has("windspeed_10min_max"))
            obj.windspeed_10min_max = jsonObject.getDouble("windspeed_10min_max");
        if (jsonObject.has("pressure"))
            obj.pressure = jsonObject.getDouble("pressure");
        if (jsonObject.has("gusts"))
            obj.gusts = jsonObject.getDouble("gusts");
        if (jsonObject.has("tropSpeed"))
            obj.tropSpeed = jsonObject.getDouble("tropSpeed");
        if (jsonObject.has("tropHeading"))
            obj.tropHeading = jsonObject.getDouble("tropHeading");

        if(jsonObject.has("galeForceWindArea")){
            JSONObject item = jsonObject.getJSONObject("galeForceWindArea");
            obj.galeForceWindArea = new ForceWindArea(item);
        }

        if(jsonObject.has("stormForceWindArea")){
            JSONObject item = jsonObject.getJSONObject("stormForceWindArea");
            obj.stormForceWindArea = new ForceWindArea(item);
        }

        if (jsonObject.has("point")){
            JSONObject item = jsonObject.getJSONObject("point");
            Point p = new Point(item);
            // Only longitude and latitude are set on this Location; its other properties are left
            // unfilled.
            obj.location = new Location("");
            obj.location.setLongitude(p.lon);
            obj.location.setLatitude(p.lat);
        }
    }
}
