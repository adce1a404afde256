/*
 * Holds the update service's answer: required and recommended version strings and an update link,
 * any of which may be null. ClientInfoModelToReceiveDeserializer fills it. As a Parcelable it can
 * be passed between Android components, and CREATOR rebuilds it through the Parcel constructor.
 */
package dk.alririo.bmp.biclientupdate.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ClientInfoToReceiveModel implements Parcelable {

    private String requiredVersion;
    private String recommendedVersion;
    private String updateLink;

    public ClientInfoToReceiveModel() {
    }

    public ClientInfoToReceiveModel(Parcel parcel) {
        // Reads the three strings in the order writeToParcel writes them: required, recommended,
        // then link. Changing one order without the other silently swaps the fields.
        requiredVersion = parcel.readString();
        recommendedVersion = parcel.readString();
        updateLink = parcel.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(requiredVersion);
        parcel.writeString(recommendedVersion);
        parcel.writeString(updateLink);
    }

    /**
     * Android requires this static CREATOR to recreate the model from a Parcel and to size arrays
     * of it.
     */
    public static final Parcelable.Creator<ClientInfoToReceiveModel> CREATOR = new Parcelable.Creator<ClientInfoToReceiveModel>() {
        @Override
        public ClientInfoToReceiveModel createFromParcel(Parcel parcel) {
            return new ClientInfoToReceiveModel(parcel);
        }

        @Override
        public ClientInfoToReceiveModel[] newArray(int size) {
            return new ClientInfoToReceiveModel[size];
        }
    };

    public void setRecommendedVersion(String recommendedVersion) {
        this.recommendedVersion = recommendedVersion;
    }

    public void setRequiredVersion(String requiredVersion) {
        this.requiredVersion = requiredVersion;
    }

    public void setUpdateLink(String updateLink) {
        this.updateLink = updateLink;
    }

    public String getRecommendedVersion() {
        return recommendedVersion;
    }

    public String getRequiredVersion() {
        return requiredVersion;
    }

    public String getUpdateLink() {
        return updateLink;
    }
}
