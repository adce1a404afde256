package dk.alririo.customauth.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dk.alririo.bmp.biauthentication.models.UserModel;
import dk.alririo.customauth.models.ValidatedUserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BIAuthenticationUserPreferences Singleton Class to store Authentication Preference Parameters.
 * simple Shared Preferences singleton wrapper class
 */
public class BIAuthenticationUserPreferences {
    /**
     * Encrypted preferences file
     */
    public static final String USER_ENCRYPTED_PREFS = "encrypted_prefs";
    /**
     * Key of the Gson JSON that setUser stores and getUserModel parses back.
     */
    public static final String USER_MODEL_KEY = "user_model";
    public static final String USER_PASSWORD_KEY = "user_password";
    /**
     * Lazy singleton without synchronization; two threads calling getInstance at once can each
     * create an instance.
     */
    private static BIAuthenticationUserPreferences instance;
    private final String USER_PREFERENCES = "biathentication_user_preferences";
    /**
     * The JSON stored under this key uses the Gson field names of ValidatedUserModel, which the
     * reader below looks up by name.
     */
    public final String VALIDATED_USER_MODEL_KEY = "validated_user_model";

    private BIAuthenticationUserPreferences() {
    }

    /**
     * singleton instance getter
     */
    public static BIAuthenticationUserPreferences getInstance() {
        if (instance == null) {
            instance = new BIAuthenticationUserPreferences();
        }
        return instance;
    }

    /**
     * utility to get the shared prefs
     *
     * @param context app context
     * @return prefs object
     */
    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * utility to get a shared prefs editors
     *
     * @param context app context
     * @return editor object
     */
    public SharedPreferences.Editor getPreferencesEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * used to set the current user data
     */
    @SuppressLint("CommitPrefEdits")
    public void setUser(Context con, UserModel model) {
        SharedPreferences.Editor editor = getPreferencesEditor(con);
        // Gson writes the model's fields by name; getUserModel reads the keys userId, id, name,
        // username, email, password, phone and keyvalues back, and any other fields are not
        // restored.
        editor.putString(USER_MODEL_KEY, new GsonBuilder().create().toJson(model));
        // apply() writes asynchronously, so a read right afterwards sees the in-memory value but
        // the disk write may not have finished.
        editor.apply();
    }


    @SuppressLint("CommitPrefEdits")
    public void setValidatedUser(Context con, ValidatedUserModel model) {
        SharedPreferences.Editor editor = getPreferencesEditor(con);
        // Gson names the roles field "roles", while getValidatedUserModel reads roles only from
        // "solutions", so roles stored here do not come back.
        editor.putString(VALIDATED_USER_MODEL_KEY, new GsonBuilder().create().toJson(model));
        editor.apply();
    }

    public void clearAllUserPreferences(Context context) {
    }

    /**
     * get the current user data
     *
     * @param context - current context
     * @return current user data
     */
    public UserModel getUserModel(Context context) {
        SharedPreferences _preferences = getPreferences(context);

        UserModel userModel = null;
        try {
            // With nothing stored the default "{}" parses to an empty object, so a model with
            // default fields is returned instead of null.
            JSONObject json = new JSONObject(_preferences.getString(USER_MODEL_KEY, "{}"));
            userModel = new UserModel();
            // Every key is optional; a missing key leaves the model's default for that field.
            if (json.has("userId"))
                userModel.setUserId(json.getLong("userId"));

            if (json.has("id"))
                userModel.setId(json.getLong("id"));

            if (json.has("name"))
                userModel.setName(json.getString("name"));

            if (json.has("username"))
                userModel.setUsername(json.getString("username"));

            if (json.has("email"))
                userModel.setEmail(json.getString("email"));

            if (json.has("password"))
                userModel.setPassword(json.getString("password"));

            if (json.has("phone"))
                userModel.setPhone(json.getString("phone"));

            if (json.has("keyvalues"))
                userModel.setKeyValues(json.getString("keyvalues"));

        } catch (JSONException e) {

            // On a parse failure the partly filled model is returned if it was already created,
            // otherwise null.
            e.printStackTrace();
        }
        return userModel;
    }

    /**
     * get the Validated user data
     *
     * @param context - current context
     * @return current Validated user data
     */
    public ValidatedUserModel getValidatedUserModel(Context context) {
        SharedPreferences _preferences = getPreferences(context);

        ValidatedUserModel validatedUserModel = null;
        try {
            // The default "{}" means a model with empty strings and false flags is returned when
            // nothing was stored.
            JSONObject json = new JSONObject(_preferences.getString(VALIDATED_USER_MODEL_KEY, "{}"));
            validatedUserModel = new ValidatedUserModel();

            if (json.has("userName"))
                validatedUserModel.setUserName(json.getString("userName"));

            if (json.has("password"))
                validatedUserModel.setPassword(json.getString("password"));

            if (json.has("email"))
                validatedUserModel.setEmail(json.getString("email"));

            if (json.has("login"))
                validatedUserModel.setLogin(json.getString("login"));

            // getBoolean throws a JSONException if the value is not a boolean, which stops reading
            // the remaining fields.
            if (json.has("autoGeneratedPassword"))
                validatedUserModel.setAutoGeneratedPassword(json.getBoolean("autoGeneratedPassword"));

            if (json.has("businessAdmin"))
                validatedUserModel.setBusinessAdmin(json.getBoolean("businessAdmin"));

            if (json.has("superAdmin"))
                validatedUserModel.setSuperAdmin(json.getBoolean("superAdmin"));

            if (json.has("solutions")) {
                JSONArray jsonRoles = json.getJSONArray("solutions");
                Gson gson = new Gson();
                // The JSON array is converted through Gson into a String array; non-string entries
                // are converted as Gson allows.
                String[] roles = gson.fromJson(jsonRoles.toString(), String[].class);
                validatedUserModel.setRoles(roles);
            }

        } catch (JSONException e) {

            // A model is only null here when the stored text is not valid JSON.
            e.printStackTrace();
        }
        return validatedUserModel;
    }
}
