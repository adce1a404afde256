package io.tpa.tpalib.ext;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.UUID;

/**
 * Stand-in for the TPA library's installation id: a random UUID made on first use and kept in the
 * app's SharedPreferences.
 */
public class Installation {

    private static Installation installation;

    private final String id;
    private final boolean newInstallation;

    private Installation(String id, boolean newInstallation) {
        this.id = id;
        this.newInstallation = newInstallation;
    }

    @NonNull
    public static synchronized Installation id() {
        if (installation == null) {
            SharedPreferences prefs = Constants.CONTEXT.getSharedPreferences("TPA", Context.MODE_PRIVATE);
            String id = prefs.getString("installationId", null);
            if (id != null) {
                installation = new Installation(id, false);
            } else {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("installationId", id).apply();
                installation = new Installation(id, true);
            }
        }
        return installation;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public boolean isNewInstallation() {
        return newInstallation;
    }
}
