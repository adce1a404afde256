/*
 * Port record built from a catalog TagModel. The JSON payload of the tag supplies name, code,
 * coordinates, country and time zone, while the tag itself supplies server id, update time and
 * display name. getInstance fills these fields, then replaces the country with a locale display
 * name and derives the region from the first segment of the time zone. Instances can also be
 * passed as Parcelable, and the parcel form carries nine fields in one fixed order shared by
 * writeToParcel and the Parcel constructor.
 */
package dk.alririo.weathernews.portapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import dk.alririo.bmp.bicatalog.models.TagModel;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PortModel implements Parcelable, Serializable {

   private String portName = "";
   private String portCode = "";
   private double longitude = 0;
   private double latitude = 0;
   private String country = "";
   private String timezone = "";
   /**
    * Set after construction through setThresholdLevel, for example from the per-user threshold
    * rows; it stays 0 when no row exists.
    */
   private int thresholdLevel = 0;
   private String thresholdText = "";
   private String region = "";

   private long serverId;
   private long updatedTimestamp;
   private String portDisplayName = "";
   /**
    * Private, so other classes obtain instances through getInstance or CREATOR.
    */
   private PortModel() {

   }

   /**
    * Reads in exactly the order writeToParcel writes. thresholdLevel, thresholdText and region are
    * not in the parcel and keep their initial values.
    */
   private PortModel(Parcel in) {
      serverId = in.readLong();
      updatedTimestamp = in.readLong();
      portName = in.readString();
      portCode = in.readString();
      longitude = in.readDouble();
      latitude = in.readDouble();
      country =  in.readString();
      timezone =  in.readString();
      portDisplayName = in.readString();
   }

   public String getPortName() {
      return portName;
   }

   public void setPortName(String portName) {
      this.portName = portName;
   }


   public String getPortCode() {
      return portCode;
   }

   private void setPortCode(String portCode) {
      this.portCode = portCode;
   }

   public String getPortDisplayName() {
      return portDisplayName;
   }


   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeLong(serverId);
      dest.writeLong(updatedTimestamp);
      dest.writeString(portName);
      dest.writeString(portCode);
      dest.writeDouble(longitude);
      dest.writeDouble(latitude);
      dest.writeString(country);
      dest.writeString(timezone);
      dest.writeString(portDisplayName);
   }

   /**
    * Returns null for a null tag. Throws JSONException when the JSON data of the tag is not an
    * object, or when a present key holds a value of the wrong type.
    */
   public static PortModel getInstance(TagModel model) throws JSONException {
      if(model == null){
         return null;
      }
      PortModel portModel = new PortModel();
      portModel.serverId = model.getServerId();
      portModel.updatedTimestamp = model.getUpdatedTimestamp();
      portModel.portDisplayName = model.getDescription();
      //{"Country":"Antigua & Barbuda","Lon":-61.741974,"PortName":"Saint Johns","Code":"AGSJH","Lat":17.116881,"TZ":"America/Antigua"}
      fillFromJson(new JSONObject(model.getJsonData()), portModel);
      // The country value is used as the region part of a Locale with an empty language, and
      // getDisplayCountry names it in the default locale; for example, DK gives Denmark under an
      // English default.
      String countryCode = portModel.getCountry();
      Locale loc = new Locale("", countryCode);
      String displayCountry = loc.getDisplayCountry();

      final String defaultRegion = portModel.getTimezone();
      String region = defaultRegion;
      // split always returns at least one element, so region becomes the text before the first
      // slash. America/Antigua gives America, a time zone without a slash is kept whole, and an
      // empty time zone gives an empty region.
      String[] split = portModel.getTimezone().split("/");
      if (split.length > 0) {
         region = split[0];
      }

      // Overwrites the raw country value read from JSON, so getCountry returns the display form
      // from here on.
      portModel.setCountry(displayCountry);
      portModel.setRegion(region);

      return portModel;
   }

   /**
    * Each key is optional and case-sensitive; a missing key leaves its field at the default of ""
    * or 0.
    */
   private static void fillFromJson(JSONObject object, PortModel model) throws JSONException {
      if (object.has("PortName")) {
         model.setPortName(object.getString("PortName"));
      }
      if (object.has("Code")) {
         model.setPortCode(object.getString("Code"));
      }
      if (object.has("Lon")) {
         model.setLongitude(object.getDouble("Lon"));
      }
      if (object.has("Lat")) {
         model.setLatitude(object.getDouble("Lat"));
      }
      if (object.has("Country")) {
         String country = object.getString("Country");
         model.setCountry(country);
      }
      if (object.has("TZ")) {
         String timezone = object.getString("TZ");
         model.setTimezone(timezone);
      }
   }

   private void setLongitude(double longitude) {
      this.longitude = longitude;
   }

   public double getLongitude() {
      return longitude;
   }

   private void setLatitude(double latitude) {
      this.latitude = latitude;
   }

   public double getLatitude() {
      return latitude;
   }

   public void setCountry(String country) {
      this.country = country;
   }

   public String getCountry() {
      return country;
   }

   public void setTimezone(String timezone) {
      this.timezone = timezone;
   }

   public String getTimezone() {
      return timezone;
   }

   public void setRegion(String region) {
      this.region = region;
   }

   public String getRegion() {
      return region;
   }



   public long getServerId() {
      return serverId;
   }

   public long getUpdatedTimestamp() {
      return updatedTimestamp;
   }

   public void setThresholdLevel(int thresholdLevel) {
      this.thresholdLevel = thresholdLevel;
   }

   public void setThresholdText(String thresholdText) {
      this.thresholdText = thresholdText;
   }

   public int getThresholdLevel() {
      return thresholdLevel;
   }

   public String getThresholdText() {
      return thresholdText;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   public static final Creator<PortModel> CREATOR = new Creator<PortModel>() {
      @Override
      public PortModel createFromParcel(Parcel in) {
         return new PortModel(in);
      }

      @Override
      public PortModel[] newArray(int size) {
         return new PortModel[size];
      }
   };
}
