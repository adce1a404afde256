package io.tpa.tpalib.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;

import io.tpa.tpalib.ext.Constants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the TPA library's lifecycle hub: registered with the application (loaded by
 * Constants.loadFromContext), it passes activity events on to the listeners added.
 */
public class AppLifeCycle implements Application.ActivityLifecycleCallbacks {

    private static AppLifeCycle instance;

    private final List<ActivityEventListener> listeners = new CopyOnWriteArrayList<>();

    @NonNull
    public static synchronized AppLifeCycle getInstance() {
        if (instance == null) {
            instance = new AppLifeCycle();
            ((Application) Constants.CONTEXT).registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void add(@NonNull ActivityEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ActivityEventListener listener : listeners) {
            listener.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (ActivityEventListener listener : listeners) {
            listener.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityEventListener listener : listeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityEventListener listener : listeners) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
