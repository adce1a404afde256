package io.tpa.tpalib.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Stand-in for the TPA library's activity listener: the activity events AppLifeCycle passes on.
 */
public interface ActivityEventListener {

    void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState);

    void onActivitySaveInstanceState(@NonNull Activity activity, @Nullable Bundle outState);

    void onActivityResumed(@NonNull Activity activity);

    void onActivityPaused(@NonNull Activity activity);
}
