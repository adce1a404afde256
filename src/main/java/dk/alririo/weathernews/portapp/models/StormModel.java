/*
 * Represents one storm with its analysis, forecast and track entries, built from JSON by
 * getStormModel. fillFromJson reads the storm's name fields first. It then turns every element of
 * the three nested arrays into a StormItemModel that points back to this model and carries its
 * tropName as title. Only the four scalar fields travel through a Parcel.
 */
package dk.alririo.weathernews.portapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StormModel implements Parcelable {
    /**
     * name, id and issueTime are not set by fillFromJson, and issueTime is also left out of the
     * parcel.
     */
    public String name, tropName, tropType;
    public long issueTime;

    public long id;

    /**
     * Final and created in both constructors, so the lists are never null; fillFromJson only
     * appends to them.
     */
    public final List<StormItemModel> analisysInfolist, forecastInfolist, trackInfolist;

    public StormModel(){
        this.analisysInfolist = new ArrayList<>();
        this.forecastInfolist = new ArrayList<>();
        this.trackInfolist = new ArrayList<>();
    }

    private StormModel(Parcel in){
        this.name = in.readString();
        this.tropName = in.readString();
        this.tropType = in.readString();
        this.id = in.readLong();
        // the item lists are not parcelled, so they start out empty
        this.analisysInfolist = new ArrayList<>();
        this.forecastInfolist = new ArrayList<>();
        this.trackInfolist = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeString(this.name);
        dest.writeString(this.tropName);
        dest.writeString(this.tropType);
        dest.writeLong(this.id);
    }

    public static final Creator<StormModel> CREATOR = new Creator<StormModel>() {
        @Override
        public StormModel createFromParcel(Parcel source) {return new StormModel(source);}

        @Override
        public StormModel[] newArray(int size) {return new StormModel[size];}
    };

    public static StormModel getStormModel(JSONObject jsonObject) throws JSONException {
        StormModel stormModel = new StormModel();
        fillFromJson(jsonObject, stormModel);
        return stormModel;
    }

    /**
     * Calling this again on the same model appends a second copy of the items, because the lists
     * are not cleared.
     */
    protected static void fillFromJson(JSONObject jsonObject, StormModel stormModel) throws JSONException {
        if (jsonObject.has("tropName"))
            stormModel.tropName = jsonObject.getString("tropName");
        // tropName is filled before the loops so every item copies it as stormTitle; a missing key
        // gives items an empty title rather than null.
        if(stormModel.tropName == null)
            stormModel.tropName = "";

        if (jsonObject.has("tropType"))
            stormModel.tropType = jsonObject.getString("tropType");

        if (jsonObject.has("analysisInfolist")) {
            JSONObject item = jsonObject.getJSONObject("analysisInfolist");
            if (item.has("analysisInfo")) {
                JSONArray analysisInfoList = item.getJSONArray("analysisInfo");
                int i = analysisInfoList.length();
                // Walks indices from length-1 down to 0, so the list holds items in reverse JSON
                // order; a length of 3 visits 2, 1, 0, and an empty array skips the loop.
                while (--i > -1) {
                    // An element that is not a JSON object makes this cast throw
                    // ClassCastException, which is not a JSONException.
                    JSONObject analysisInfo = (JSONObject) analysisInfoList.get(i);
                    StormItemModel stormItemModel = StormItemModel.getStormItemModel(analysisInfo);
                    stormItemModel.stormModel = stormModel;
                    stormItemModel.stormTitle = stormModel.tropName;
                    stormModel.analisysInfolist.add(stormItemModel);
                }
            }
        }

        if (jsonObject.has("forecastInfolist")) {
            JSONObject item = jsonObject.getJSONObject("forecastInfolist");
            if (item.has("forecastInfo")) {
                JSONArray forecastInfoList = item.getJSONArray("forecastInfo");
                int i = forecastInfoList.length();
                // Same reverse walk as the analysis list.
                while (--i > -1) {
                    JSONObject forecastInfo = (JSONObject) forecastInfoList.get(i);
                    StormItemModel stormItemModel = StormItemModel.getStormItemModel(forecastInfo);
                    stormItemModel.stormModel = stormModel;
                    stormItemModel.stormTitle = stormModel.tropName;
                    stormModel.forecastInfolist.add(stormItemModel);
                }
            }
        }

        if (jsonObject.has("trackInfolist")) {
            JSONObject item = jsonObject.getJSONObject("trackInfolist");
            if (item.has("trackInfo")) {
                JSONArray trackInfoList = item.getJSONArray("trackInfo");
                int i = trackInfoList.length();
                while (--i > -1) {
                    JSONObject trackInfo = (JSONObject) trackInfoList.get(i);
                    StormItemModel stormItemModel = StormItemModel.getStormItemModel(trackInfo);
                    stormItemModel.stormModel = stormModel;
                    stormItemModel.stormTitle = stormModel.tropName;
                    stormModel.trackInfolist.add(stormItemModel);
                }
            }
        }
    }
}
