/*
 * Holds the JSON body that registers or deregisters a device for push notifications, with Gson
 * mapping each field to the key in its @SerializedName. Platform and language start with defaults,
 * device id and model come from a constructor or setters, and interests build up in a list of
 * InterestModel entries, which can also travel in an Android Parcel.
 */
package dk.alririo.weathernews.portapp.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

public class CloudRegistrationModel {

    @SerializedName("platform")
    private String platform = "Android";
    @SerializedName("preferred_language")
    private String preferred_language = Locale.ENGLISH.getLanguage();
    @SerializedName("interests")
    private ArrayList<InterestModel> interests = new ArrayList<>();
    @SerializedName("device_id")
    private String device_id;

    @SerializedName("device_model")
    private String device_model;

    /**
     * Leaves device id and model null and keeps the field defaults, so callers fill them in
     * afterwards through the setters.
     */
    protected CloudRegistrationModel() {

    }

    public CloudRegistrationModel(String device_id, String device_model) {
        this.device_id = device_id;
        this.device_model = device_model;
    }

    public CloudRegistrationModel(String device_id, String device_model,
                                  ArrayList<InterestModel> interests) {
        this.device_id = device_id;
        this.device_model = device_model;
        // Stores the caller's list itself rather than a copy, so later addInterest calls also
        // change that list.
        this.interests = interests;
    }

    public void setPreferred_language(String preferred_language) {
        this.preferred_language = preferred_language;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    /**
     * Appends to the current list; an entry added twice is serialized twice.
     */
    public void addInterest(InterestModel interest) {
        interests.add(interest);
    }

    public void addInterests(ArrayList<InterestModel> i) {
        interests.addAll(i);
    }

    /**
     * Returns the live list, so changes made through it alter what Gson serializes.
     */
    public ArrayList<InterestModel> getInterests() {
        return interests;
    }

    public void setInterests(ArrayList<InterestModel> interests) {
        this.interests = interests;
    }

    public static class InterestModel implements Parcelable {
        @SerializedName("valueSet")
        private String valueSet;

        @SerializedName("interestKey")
        private String interestKey = "feeds";

        /**
         * Reads in the order writeToParcel writes, interestKey first and then valueSet; changing
         * one order without the other swaps the two values.
         */
        protected InterestModel(Parcel in) {
            interestKey = in.readString();
            valueSet = in.readString();
        }

        public static final Creator<InterestModel> CREATOR = new Creator<InterestModel>() {
            @Override
            public InterestModel createFromParcel(Parcel in) {
                return new InterestModel(in);
            }

            @Override
            public InterestModel[] newArray(int size) {
                return new InterestModel[size];
            }
        };

        public InterestModel(String valueSet) {
            this.valueSet = valueSet;
        }

        /**
         * Takes valueSet first and interestKey second, the opposite of the parcel order.
         */
        public InterestModel(String valueSet, String interestKey) {
            this.interestKey = interestKey;
            this.valueSet = valueSet;
        }

        public String getInterestKey() {
            return interestKey;
        }

        @Override
        public int describeContents() {
            // Zero means the parcel carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(interestKey);
            dest.writeString(valueSet);
        }
    }


}
