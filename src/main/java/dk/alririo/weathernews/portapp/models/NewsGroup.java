/*
 * Describes a news entry by a navigation type plus a title resource id and an image resource id,
 * and can be passed through a Parcel. writeToParcel and the private Parcel constructor handle only
 * the two resource ids, title first and image second.
 */
package dk.alririo.weathernews.portapp.models;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsGroup implements Parcelable {

    public static enum TYPE {
        GO_TO_MYPORTS,
        GO_TO_FORECAST,
        GO_TO_TROPICAL_STORMS,
        GO_TO_WORLDVIEW
    }

    private TYPE type = TYPE.GO_TO_MYPORTS;

    public TYPE getType() {
        return type;
    }

    private int titleResource;
    private int imageResource;

    public NewsGroup() {
    }

    /**
     * Reads title then image, the order writeToParcel writes them; type is not read here and keeps
     * its field default of GO_TO_MYPORTS.
     */
    private NewsGroup(Parcel in) {
        titleResource = in.readInt();
        imageResource = in.readInt();
    }

    public NewsGroup(TYPE type, int titleResource, int imageResource) {
        this.type = type;
        this.titleResource = titleResource;
        this.imageResource = imageResource;
    }

    /**
     * Returns the title as a resource id, which callers resolve to text themselves.
     */
    public int getTitle() {
        return titleResource;
    }

    public int getImageResource() {
        return imageResource;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(titleResource);
        dest.writeInt(imageResource);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewsGroup> CREATOR = new Creator<NewsGroup>() {
        @Override
        public NewsGroup createFromParcel(Parcel in) {
            return new NewsGroup(in);
        }

        @Override
        public NewsGroup[] newArray(int size) {
            return new NewsGroup[size];
        }
    };
}
