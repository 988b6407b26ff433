/*
 * Keeps one shared instance that tracks which activity is in the foreground, but only after
 * initialize has registered it with the Application. The tracked activity is set on start and on
 * resume. It is cleared on pause only when the pausing activity is the one being tracked. Before
 * initialize is called, currentActivity stays null.
 */
package com.pelmelix.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class UnityActivityManager implements Application.ActivityLifecycleCallbacks {
    protected Activity currentActivity;
    private static UnityActivityManager instance;
    private String mainPackageName;

    /**
     * Synchronized so that two threads making the first call at the same time cannot create two
     * instances.
     */
    public static synchronized UnityActivityManager getInstance() {
        if(instance == null) {
            instance = new UnityActivityManager();
        }

        return instance;
    }

    public void initialize(Application application) {
        application.registerActivityLifecycleCallbacks(this);
        this.mainPackageName = application.getPackageName();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // no-op
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The identity check means a pause from any activity other than the tracked one leaves
        // currentActivity as it is.
        if(activity == currentActivity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // no-op
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // no-op
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // no-op
    }
}
