/*
 * Keeps one user's profile in three forms: an ORMLite row in BIUserModel built from the annotated
 * fields, a Parcel written by writeToParcel and read back by the Parcel constructor, and plain
 * setters and getters for the rest of the program. The parcel carries all eleven fields, including
 * password and roles, which have no column. A field added to the class must be added to both
 * parcel methods at the same position, or every later field is read from the wrong place.
 */
package dk.alririo.bmp.biauthentication.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The user as the login sends it and as the preferences store it, both as Gson JSON by field
 * name (the preferences keep the password apart, encrypted). The local id (_id) is the server's
 * user id, set together with userId. password and roles are not stored in the table.
 */
@DatabaseTable(tableName = UserModel.TABLE_NAME)
public class UserModel implements Parcelable {

    /**
     * Column names are constants so the annotations below and any query built on them share one
     * string; renaming a constant renames the column.
     */
    public static final String TABLE_NAME = "BIUserModel";
    public static final String ID_COLUMN = "_id";
    public static final String USER_ID_COLUMN = "user_id";
    public static final String USERNAME_COLUMN = "username";
    public static final String NAME_COLUMN = "name";
    public static final String EMAIL_COLUMN = "email";
    public static final String ADDRESS_COLUMN = "address";
    public static final String PHONE_COLUMN = "phone";
    public static final String PROFILE_IMAGE_URL_COLUMN = "profile_image_url";
    public static final String KEY_VALUES_COLUMN = "key_values";

    /**
     * Primary key that is not generated, so its value must be set before the row is stored; unset
     * rows would all share the default 0.
     */
    @DatabaseField(columnName = ID_COLUMN, id = true)
    long id;

    @DatabaseField(columnName = USER_ID_COLUMN)
    long userId;

    @DatabaseField(columnName = USERNAME_COLUMN)
    String username;

    @DatabaseField(columnName = NAME_COLUMN)
    String name;

    @DatabaseField(columnName = EMAIL_COLUMN)
    String email;

    String password;

    @DatabaseField(columnName = ADDRESS_COLUMN)
    String address;

    @DatabaseField(columnName = PHONE_COLUMN)
    String phone;

    @DatabaseField(columnName = PROFILE_IMAGE_URL_COLUMN)
    String profileImageUrl;

    @DatabaseField(columnName = KEY_VALUES_COLUMN)
    String keyValues;

    /**
     * The solutions the server lists for the user.
     */
    String[] roles;


    /**
     * ORMLite needs this no-argument constructor to build objects from query results.
     */
    public UserModel() {
    }

    /**
     * Read order must match writeToParcel exactly.
     */
    public UserModel(Parcel in) {
        id = in.readLong();
        userId = in.readLong();
        username = in.readString();
        name = in.readString();
        email = in.readString();
        password = in.readString();
        address = in.readString();
        phone = in.readString();
        profileImageUrl = in.readString();
        keyValues = in.readString();
        // createStringArray returns null when writeToParcel wrote a null roles array, so a null
        // survives the round trip.
        roles = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(userId);
        dest.writeString(username);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeString(profileImageUrl);
        dest.writeString(keyValues);
        dest.writeStringArray(roles);
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds only longs, strings and a string array and no file
        // descriptors.
        return 0;
    }

    /*
        Parcel support
    */
    public static final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator<UserModel>() {
        // Android finds the unparcelling code through the static field named CREATOR; this method
        // only delegates to the Parcel constructor.
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Parcel fills when reading
            // typed arrays.
            return new UserModel[size];
        }
    };

    /*
        Setters
    */
    public void setId(long id) {
        this.id = id;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setKeyValues(String keyValues) {
        this.keyValues = keyValues;
    }

    public void setRoles(String[] roles) {
        this.roles = roles;
    }

    /*
        Getters
    */
    public long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
