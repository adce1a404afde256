package dk.alririo.bmp.bicatalog.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.table.DatabaseTable;

import dk.alririo.bmp.bicore.BmpConstants;
import dk.alririo.bmp.bicore.config.BMPServerVersion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = ItemModel.TABLE_NAME)
public class ItemModel extends AbstractBmpModel
{
    public static final String TABLE_NAME = "BIItemModel";
    /**
     * This field is transient, so it is neither parcelled nor serialized and is lost when the
     * model is recreated.
     */
    private transient int iconResourceId;
    private List<MediaModel> media;
    private int bmpServerVersion = 1;

    public ItemModel()
    {
    }

    /**
     * The extra fields must be read in the same order writeToParcel writes them: type, sortOrder,
     * jsonData, media.
     */
    public ItemModel(Parcel parcel)
    {
        super(parcel);

        type = parcel.readInt();
        sortOrder = parcel.readInt();
        jsonData = parcel.readString();

        // media is always null in a freshly constructed object, so the first branch is the one
        // that runs.
        if (media == null)
        {
            media = parcel.createTypedArrayList(MediaModel.CREATOR);
        } else
        {
            parcel.readTypedList(media, MediaModel.CREATOR);
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeInt(type);
        dest.writeInt(sortOrder);
        dest.writeString(jsonData);
        dest.writeTypedList(media);

    }


    /**
     *
     * @return icon resource id of this item
     */
    public int getIconResourceId()
    {
        return iconResourceId;
    }

    public ItemModel setIconResourceId(int iconResourceId)
    {
        this.iconResourceId = iconResourceId;
        return this;
    }

    /**
     *
     * @param mediaContainers list of media containers to be added to the attached media
     */
    public void addMediaAll(List<MediaModel> mediaContainers)
    {
        // The incoming list is copied, so the caller's list is never aliased; a null argument
        // throws.
        if (this.media == null)
        {
            this.media = new ArrayList<>(mediaContainers);
        } else
        {
            this.media.addAll(mediaContainers);
        }
    }


    /**
     * Add media object to the list of attached media
     *
     * @param bmpMediaModel
     */
    public void addMedia(MediaModel bmpMediaModel)
    {
        if (this.media == null)
        {
            this.media = new ArrayList<>();
        }
        this.media.add(bmpMediaModel);
    }

    /**
     *
     * @param i index of the media object
     * @return media based on the index
     */
    public MediaModel getMedia(int i)
    {
        // A negative index is not caught here and throws from get().
        if (this.media != null && this.media.size() > i)
        {
            return this.media.get(i);
        }
        return null;
    }


    /**
     *
     * @param i index of the media object
     * @return the removed media based on the index
     */
    public MediaModel removeMedia(int i)
    {
        if (this.media != null && this.media.size() > i)
        {
            return this.media.remove(i);
        }
        return null;
    }


    /**
     * @return the attached media if it exist
     */
    @Override
    public List<MediaModel> getMedia()
    {
        return media;
    }

    /**
     *
     * @return the amount of media attached to this item
     */
    public int getMediaSize()
    {
        return media != null ? media.size() : 0;
    }

    @Override
    public void fillFromJson(JSONObject jsonObject) throws JSONException
    {
        super.fillFromJson(jsonObject);

        // sortOrder is taken from JSON only when the configured server version is 1.5; otherwise
        // the value stays as it was.
        if(BMPServerVersion.BMP_SERVER_V_1_5 == BmpConstants.BMP_SERVER_VERSION && jsonObject.has("sortOrder"))
        {
            setSortOrder(jsonObject.getInt("sortOrder"));
        }
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<ItemModel> CREATOR = new Parcelable.Creator<ItemModel>()
    {
        @Override
        public ItemModel[] newArray(int size)
        {
            return new ItemModel[size];
        }

        @Override
        public ItemModel createFromParcel(Parcel source)
        {
            return new ItemModel(source);
        }
    };
}
