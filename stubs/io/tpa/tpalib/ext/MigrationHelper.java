package io.tpa.tpalib.ext;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Stand-in for the TPA library's migration of data left by older library versions. No older
 * version ever stored data here, so there is nothing to migrate and the callback runs at once.
 */
public class MigrationHelper {

    public static void migrate(@NonNull Context context, @NonNull Runnable onMigrated) {
        onMigrated.run();
    }
}
