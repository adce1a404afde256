/*
 * Describes one media file both as an ORMLite row in the BIMediaModel table and as an Android
 * Parcelable. It adds size, transfer flags, checksum, type strings, filename and two URLs to the
 * fields inherited from AbstractBmpModel. The Parcel constructor and writeToParcel must handle the
 * same fields in the same order, each after its superclass part, or every later value is read from
 * the wrong slot. getFilePath derives a path from contentURL.
 */
package dk.alririo.bmp.bicatalog.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = MediaModel.TABLE_NAME)
public class MediaModel extends AbstractBmpModel {

    public static final String TABLE_NAME = "BIMediaModel";

    public static final String SIZE_COLUMN = "size";
    @DatabaseField(columnName = SIZE_COLUMN)
    protected long size = 0;

    public static final String IS_DOWNLOADED_COLUMN = "is_downloaded";
    /**
     * Kept as an int rather than a boolean; the getter and setter pass the int through unchanged,
     * so callers decide which values mean downloaded.
     */
    @DatabaseField(columnName = IS_DOWNLOADED_COLUMN)
    protected int isDownloaded = 0;

    public static final String IS_UPLOADED_COLUMN = "is_uploaded";
    /**
     * Uses the same int convention as isDownloaded.
     */
    @DatabaseField(columnName = IS_UPLOADED_COLUMN)
    protected int isUploaded = 0;

    public static final String BINARY_CHECK_SUM_COLUMN = "binarychecksum";
    @DatabaseField(columnName = BINARY_CHECK_SUM_COLUMN)
    protected String binarychecksum = "";

    public static final String MEDIA_TYPE_COLUMN = "mmedia_type";
    @DatabaseField(columnName = MEDIA_TYPE_COLUMN)
    protected String mediaType = "";

    public static final String MIME_TYPE_COLUMN = "mime_type";
    @DatabaseField(columnName = MIME_TYPE_COLUMN)
    protected String mimeType = "";

    public static final String FILENAME_COLUMN = "filename";
    @DatabaseField(columnName = FILENAME_COLUMN)
    protected String filename = "";

    /*-----------------------
     * NON-COMMON FIELDS
     * ----------------------*/

    public static final String CONTENT_URL_COLUMN = "content_url";
    @DatabaseField(columnName = CONTENT_URL_COLUMN)
    protected String contentURL = "";

    public static final String DOWNLOAD_URL_COLUMN = "download_url";
    @DatabaseField(columnName = DOWNLOAD_URL_COLUMN)
    protected String downloadURL = "";

    protected String uploadMediaUri = ""; // Not stored in the database

    /**
     * ORMLite builds rows through this no-arg constructor, so every field holds its initializer
     * default until the column values are applied.
     */
    public MediaModel() {
    }


    /**
     * Known media types.
     *
     */
    public enum MediaType {
        MEDIA_MP4, MEDIA_MP3, MEDIA_3GP, MEDIA_AVI, MEDIA_JPG, MEDIA_PNG, MEDIA_PDF, MEDIA_DOC, MEDIA_DOCX, MEDIA_MPEG, RSS_MEDIA
    }

    public enum MediaUploadType {
        GALLERY_ELEMENT(0),
        CONTACT_PICTURE(1);

        private int type;

        MediaUploadType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Linear search over the constants comparing getType: 1 gives CONTACT_PICTURE, and any
         * value other than 0 or 1 throws IllegalArgumentException rather than returning null.
         */
        public static MediaUploadType forValue(int value) throws IllegalArgumentException {
            for (MediaUploadType t : values()) {
                if (t.getType() == value) {
                    return t;
                }
            }
            throw new IllegalArgumentException("there is no MediaUploadType for the provided type");
        }
    }


    /**
     * This constructor is called automatically by the parcelable classes. Must be in the same order as {@link MediaModel#writeToParcel}
     *
     * @param in A parcelable object to read from.
     */
    public MediaModel(Parcel in) {
        // The superclass fields come first in the parcel, matching the super.writeToParcel call at
        // the start of writeToParcel.
        super(in);

        size = in.readLong();
        isDownloaded = in.readInt();
        isUploaded = in.readInt();
        binarychecksum = in.readString();


        contentURL = in.readString();
        downloadURL = in.readString();

        // uploadMediaUri sits between the URLs and mediaType on both sides; moving it on one side
        // only shifts mediaType, mimeType and filename into the wrong slots.
        uploadMediaUri = in.readString();

        mediaType = in.readString();
        mimeType = in.readString();
        filename = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Any field added here needs a matching read at the same position in the Parcel
        // constructor.
        super.writeToParcel(parcel, i);
        parcel.writeLong(size);
        parcel.writeInt(isDownloaded);
        parcel.writeInt(isUploaded);
        parcel.writeString(binarychecksum);

        parcel.writeString(contentURL);
        parcel.writeString(downloadURL);
        parcel.writeString(uploadMediaUri);

        parcel.writeString(mediaType);
        parcel.writeString(mimeType);
        parcel.writeString(filename);
    }

    /**
     * Android uses CREATOR to rebuild MediaModel instances from a parcel, including the elements
     * of typed lists read with MediaModel.CREATOR.
     */
    public static final Parcelable.Creator<MediaModel> CREATOR
            = new Parcelable.Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };


    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Returns the raw int flag, not a boolean, despite the "is" prefix.
     */
    public int isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(int isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public int isUploaded() {
        return isUploaded;
    }

    public void setUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public String getBinarychecksum() {
        return binarychecksum;
    }

    public void setBinarychecksum(String binarychecksum) {
        this.binarychecksum = binarychecksum;
    }

    public String getContentURL() {
        return contentURL;
    }

    public void setContentURL(String contentURL) {
        this.contentURL = contentURL;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getUploadMediaUri() {
        return uploadMediaUri;
    }

    public void setUploadMediaUri(String uploadMediaUri) {
        this.uploadMediaUri = uploadMediaUri;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }


    public String getMimeType() {
        return mimeType;
    }


    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }


    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    public String getFilePath() {
        if (contentURL != null && !contentURL.isEmpty()) {
            Uri path = Uri.parse(contentURL);
            return path.getPath();
        }
        return "";
    }

    @Override
    public int describeContents() {
        // No special objects such as file descriptors are written into the parcel, so the flags
        // are 0.
        return 0;
    }
}
