/*
 * Persists the signed-in user across launches in a private SharedPreferences file, along with a
 * password-set flag. setUser splits the user in two: the profile goes in as JSON without its
 * password, and the password goes to a separate SecurePreferences store. getUserModel rebuilds the
 * model from both, so a user written by setUser only comes back whole when both stores hold their
 * parts. The class keeps no state of its own, so every method takes a Context to reach the stores.
 */
package dk.alririo.bmp.biauthentication.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import dk.alririo.bmp.biauthentication.models.UserModel;
import dk.alririo.bmp.bicore.utils.SecurePreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class BIAuthentificationUserPreferences {

    public static final String USER_ENCRYPTED_PREFS = "encrypted_prefs";
    public static final String USER_MODEL_KEY = "user_model";
    public static final String USER_PASSWORD_KEY = "user_password";

    private final String USER_PREFERENCES = "biathentication_user_preferences";
    private static BIAuthentificationUserPreferences instance;

    private BIAuthentificationUserPreferences() {
    }

    /**
     * Lazily creates the single instance on the first call.
     */
    public static BIAuthentificationUserPreferences getInstance() {
        if (instance == null)
            instance = new BIAuthentificationUserPreferences();
        return instance;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getPreferencesEditor(Context context) {
        return getPreferences(context).edit();
    }

    @SuppressLint("CommitPrefEdits")
    public void setUser(Context context, UserModel user) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        // Stored as Gson JSON; getUserModel reads it back field by field, so JSON key names must
        // match UserModel's serialized names. The password goes to the encrypted store instead.
        JsonObject userJson = new GsonBuilder().create().toJsonTree(user).getAsJsonObject();
        // Removing the key keeps the password out of the plain preferences file.
        userJson.remove("password");
        editor.putString(USER_MODEL_KEY, userJson.toString());
        // apply writes to disk in the background, while the in-memory preferences see the change
        // at once.
        editor.apply();
        setUserPassword(context, user.getPassword());
    }

    public UserModel getUserModel(Context context) {
        SharedPreferences settings = getPreferences(context);
        // With nothing stored, the default "{}" parses cleanly, so the caller gets a blank
        // UserModel, holding only the password from the separate store, rather than null.
        String userJsonStr = settings.getString(USER_MODEL_KEY, "{}");

        UserModel userModel = null;
        try {
            JSONObject jObject = new JSONObject(userJsonStr);
            userModel = new UserModel();
            if (jObject.has("userId")) userModel.setUserId(jObject.getLong("userId"));
            if (jObject.has("id")) userModel.setId(jObject.getLong("id"));
            if (jObject.has("name")) userModel.setName(jObject.getString("name"));
            if (jObject.has("username")) userModel.setUsername(jObject.getString("username"));
            if (jObject.has("email")) userModel.setEmail(jObject.getString("email"));
            // A password in the JSON was stored by an older version; newer ones keep it encrypted.
            userModel.setPassword(jObject.has("password") ? jObject.getString("password") : getUserPassword(context));
            if (jObject.has("address")) userModel.setAddress(jObject.getString("address"));
            if (jObject.has("phone")) userModel.setPhone(jObject.getString("phone"));
            if (jObject.has("profileImageUrl")) userModel.setProfileImageUrl(jObject.getString("profileImageUrl"));
            if (jObject.has("keyValues")) userModel.setKeyValues(jObject.getString("keyValues"));
            // Roles are kept as a JSON array and turned back into a String array through Gson.
            if (jObject.has("roles")) userModel.setRoles(new Gson().fromJson(jObject.getJSONArray("roles").toString(), String[].class));

        } catch (JSONException e) {
            // If the text cannot be parsed, userModel is still null here; if a later field read
            // fails, the fields set so far are kept and the rest stay at their defaults.
            e.printStackTrace();  }
        return userModel;
    }

    public void setUserPassword(Context context, String userPassword){
        // Both password methods open the same named store with the same arguments, so a value put
        // here is read back by getUserPassword.
        final SecurePreferences prefs = SecurePreferences.getInstance(context, USER_ENCRYPTED_PREFS, true);
        prefs.put(USER_PASSWORD_KEY, userPassword);
    }

    public String getUserPassword(Context context){
        final SecurePreferences prefs = SecurePreferences.getInstance(context, USER_ENCRYPTED_PREFS, true);
        return prefs.getString(USER_PASSWORD_KEY);
    }

    public void clearAllUserPreferences(Context context) {


    }

    public void setUserHasPassword(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The flag shares the plain preferences file with the user JSON, under the IS_PASSWORD_SET
        // key.
        editor.putBoolean(IS_PASSWORD_SET, value);
        editor.apply();
    }

    public static final String IS_PASSWORD_SET = "IS_PASSWORD_SET";
    public Boolean isPasswordSet(Context context) {
        SharedPreferences settings = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        // Defaults to false when the flag was never written.
        return settings.getBoolean(IS_PASSWORD_SET, false);
    }


}
