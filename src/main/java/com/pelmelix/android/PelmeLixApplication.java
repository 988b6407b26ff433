/*
 * Passes application start to UnityActivityManager's initialize after the multidex superclass
 * setup.
 */
package com.pelmelix.android;

import androidx.multidex.MultiDexApplication;

public class PelmeLixApplication extends MultiDexApplication {

    static final String TAG = "Fabric";

    @Override
    public void onCreate() {
        super.onCreate();
        UnityActivityManager.getInstance().initialize(this);
    }
}
