/*
 * Describes a partial sync request. It holds flags for whether items and media infos belong in the
 * response, a sub-level count below top-level tags, and the top-level tag ids with timestamps,
 * plus a KnownData list of id and timestamp pairs. Every class here is Parcelable. Nested lists
 * are written with writeSerializable as whole ArrayLists, so their elements go through Java
 * serialization instead of their own writeToParcel. As a result, a transient field survives direct
 * parcelling but is dropped inside those lists.
 */
package dk.alririo.bmp.bicatalog.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class PartialSyncModel implements Parcelable {

    /**
     * Wraps a list of KnownDataModel entries that starts empty; the whole list is parcelled
     * through Java serialization.
     */
    public static class KnownData implements Parcelable {

        public ArrayList<KnownDataModel> tags = new ArrayList<>();

        public KnownData() {
        }

        /**
         * The elements are restored by serialization, so KnownDataModel's own Parcel constructor
         * is not involved here.
         */
        private KnownData(Parcel parcel) {
            // readSerializable returns Object, so this is an unchecked cast. KnownDataModel is
            // Serializable, so the list serializes with its elements.
            tags = (ArrayList<KnownDataModel>) parcel.readSerializable();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeSerializable(tags);
        }

        public static final Creator<KnownData> CREATOR
                = new Creator<KnownData>() {
            @Override
            public KnownData createFromParcel(Parcel parcel) {
                return new KnownData(parcel);
            }

            @Override
            public KnownData[] newArray(int i) {
                return new KnownData[i];
            }
        };
    }

    public static class KnownDataModel implements Parcelable, Serializable {
        public long id = 0L;

        public long latestServerUpdatedTimestamp = 0L;

        public KnownDataModel(long id, long latestServerUpdatedTimestamp) {
            this.id = id;
            this.latestServerUpdatedTimestamp = latestServerUpdatedTimestamp;
        }

        /**
         * Reads the two longs in the order writeToParcel writes them. This path runs only when an
         * instance is parcelled on its own, not when it travels inside KnownData.tags.
         */
        private KnownDataModel(Parcel parcel) {
            id = parcel.readLong();
            latestServerUpdatedTimestamp = parcel.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeLong(id);
            parcel.writeLong(latestServerUpdatedTimestamp);
        }

        public static final Creator<KnownDataModel> CREATOR
                = new Creator<KnownDataModel>() {
            @Override
            public KnownDataModel createFromParcel(Parcel parcel) {
                return new KnownDataModel(parcel);
            }

            @Override
            public KnownDataModel[] newArray(int i) {
                return new KnownDataModel[i];
            }
        };
    }

    public static class IdWithTimestampModel implements Parcelable, Serializable {
        public long id = 0L;

        public long timestamp = 0L;

        /**
         * Transient, so Java serialization skips it. Inside topLevelTagIds, which PartialSyncModel
         * writes with writeSerializable, it comes back as 0, while parcelling one instance
         * directly keeps it.
         */
        public transient int levelsUpdated = 0;

        public IdWithTimestampModel(long id, long timestamp, int levelsUpdated) {
            this.id = id;
            this.timestamp = timestamp;
            this.levelsUpdated = levelsUpdated;
        }

        private IdWithTimestampModel(Parcel parcel) {
            id = parcel.readLong();
            timestamp = parcel.readLong();
            levelsUpdated = parcel.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeLong(id);
            parcel.writeLong(timestamp);
            parcel.writeInt(levelsUpdated);
        }

        public static final Creator<IdWithTimestampModel> CREATOR
                = new Creator<IdWithTimestampModel>() {
            @Override
            public IdWithTimestampModel createFromParcel(Parcel parcel) {
                return new IdWithTimestampModel(parcel);
            }

            @Override
            public IdWithTimestampModel[] newArray(int i) {
                return new IdWithTimestampModel[i];
            }
        };
    }


    public boolean includeItemsInResponse = false;
    public boolean includeMediaInfosInResponse = false;
    /**
     * Defaults to Integer.MAX_VALUE, the largest value an int holds, and travels through the
     * parcel unchanged.
     */
    public int includedSubLevelsBelowTopLevelTags = Integer.MAX_VALUE;
    public ArrayList<IdWithTimestampModel> topLevelTagIds = new ArrayList<>();


    public PartialSyncModel() {
    }

    private PartialSyncModel(Parcel parcel) {
        // Booleans travel as ints: writeToParcel writes 1 for true and 0 for false, and only
        // exactly 1 reads back as true.
        includeItemsInResponse = parcel.readInt() == 1;
        includeMediaInfosInResponse = parcel.readInt() == 1;
        includedSubLevelsBelowTopLevelTags = parcel.readInt();
        // Unchecked cast from Object. It is read last because writeToParcel writes the list after
        // the three ints.
        topLevelTagIds = (ArrayList<IdWithTimestampModel>) parcel.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(includeItemsInResponse?1:0);
        parcel.writeInt(includeMediaInfosInResponse?1:0);
        parcel.writeInt(includedSubLevelsBelowTopLevelTags);
        parcel.writeSerializable(topLevelTagIds);
    }

    public static final Creator<PartialSyncModel> CREATOR
            = new Creator<PartialSyncModel>() {
        @Override
        public PartialSyncModel createFromParcel(Parcel parcel) {
            return new PartialSyncModel(parcel);
        }

        @Override
        public PartialSyncModel[] newArray(int i) {
            return new PartialSyncModel[i];
        }
    };
}
