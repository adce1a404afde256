/*
 * Parcelable pair of an interest key, which defaults to "feeds", and a value string that starts
 * empty. The Parcel constructor reads the two strings in the same order writeToParcel writes them,
 * key then value, so changing one order without the other swaps the fields.
 */
package dk.alririo.weathernews.portapp.models;

import android.os.Parcel;
import android.os.Parcelable;

public class InterestModel implements Parcelable {

    private String interestKey = "feeds";
    private String valueSet = "";

    public InterestModel() {
    }

    public InterestModel(Parcel in) {
        interestKey = in.readString();
        valueSet = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(interestKey);
        dest.writeString(valueSet);
    }

    public void setKey(String interestKey) {
        this.interestKey = interestKey;
    }

    public void setValue(String valueSet) {
        this.valueSet = valueSet;
    }

    @Override
    public int describeContents() {
        return 0;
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
}
