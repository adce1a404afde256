package dk.alririo.customauth.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import dk.alririo.bmp.biauthentication.models.UserModel;
import dk.alririo.bmp.biauthentication.preferences.BIAuthentificationUserPreferences;
import dk.alririo.bmp.bicore.utils.SecurePreferences;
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
    public static final String VALIDATED_USER_PASSWORD_KEY = "validated_user_password";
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
        // Gson writes the model's fields by name, and getUserModel reads each of them back; the
        // password goes to the encrypted store instead.
        JsonObject json = new GsonBuilder().create().toJsonTree(model).getAsJsonObject();
        json.remove("password");
        editor.putString(USER_MODEL_KEY, json.toString());
        // apply() writes asynchronously, so a read right afterwards sees the in-memory value but
        // the disk write may not have finished.
        editor.apply();
        BIAuthentificationUserPreferences.getInstance().setUserPassword(con, model.getPassword());
    }


    @SuppressLint("CommitPrefEdits")
    public void setValidatedUser(Context con, ValidatedUserModel model) {
        SharedPreferences.Editor editor = getPreferencesEditor(con);
        // Gson names the fields as getValidatedUserModel reads them; the password goes to the
        // encrypted store instead.
        JsonObject json = new GsonBuilder().create().toJsonTree(model).getAsJsonObject();
        json.remove("password");
        editor.putString(VALIDATED_USER_MODEL_KEY, json.toString());
        editor.apply();
        SecurePreferences.getInstance(con, USER_ENCRYPTED_PREFS, true).put(VALIDATED_USER_PASSWORD_KEY, model.getPassword());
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

            // A password in the JSON was stored by an older version; newer ones keep it encrypted.
            userModel.setPassword(json.has("password") ? json.getString("password")
                    : BIAuthentificationUserPreferences.getInstance().getUserPassword(context));

            if (json.has("address"))
                userModel.setAddress(json.getString("address"));

            if (json.has("phone"))
                userModel.setPhone(json.getString("phone"));

            if (json.has("profileImageUrl"))
                userModel.setProfileImageUrl(json.getString("profileImageUrl"));

            if (json.has("keyValues"))
                userModel.setKeyValues(json.getString("keyValues"));

            if (json.has("roles"))
                userModel.setRoles(new Gson().fromJson(json.getJSONArray("roles").toString(), String[].class));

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

            // A password in the JSON was stored by an older version; newer ones keep it encrypted.
            String password = json.has("password") ? json.getString("password")
                    : SecurePreferences.getInstance(context, USER_ENCRYPTED_PREFS, true)
                            .getString(VALIDATED_USER_PASSWORD_KEY);
            if (password != null)
                validatedUserModel.setPassword(password);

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

            if (json.has("roles")) {
                JSONArray jsonRoles = json.getJSONArray("roles");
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
