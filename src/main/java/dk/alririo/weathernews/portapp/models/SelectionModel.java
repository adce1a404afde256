/*
 * Parcelable key/value pair of strings, both starting empty and both public. The Parcel
 * constructor reads key then valueSet, the same order writeToParcel writes them, and CREATOR
 * rebuilds instances through that constructor. Changing the order in one method without the other
 * would swap the two fields.
 */
package dk.alririo.weathernews.portapp.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectionModel implements Parcelable {
    public String key = "";
    public String valueSet = "";

    public SelectionModel() {

    }

    public SelectionModel(Parcel in) {
        key = in.readString();
        valueSet = in.readString();
    }

    public SelectionModel(String key, String valueSet) {
        this.key = key;
        this.valueSet = valueSet;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(valueSet);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelectionModel> CREATOR = new Creator<SelectionModel>() {
        @Override
        public SelectionModel createFromParcel(Parcel in) {
            return new SelectionModel(in);
        }

        @Override
        public SelectionModel[] newArray(int size) {
            return new SelectionModel[size];
        }
    };
}
