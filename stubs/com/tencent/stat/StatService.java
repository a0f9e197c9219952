/*
 * Logs page start on resume and page end on pause under the tag MTA, and starts only with an app
 * key given or read from meta-data TA_APPKEY, otherwise throwing MtaSDkException.
 */
package com.tencent.stat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Tencent MTA's analytics service, which no registry serves: it logs page visits
 * under the tag MTA instead of reporting them to the MTA server.
 */
public class StatService {
    private static final String TAG = "MTA";

    public static void registerActivityLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(TAG, "page start: " + activity.getLocalClassName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d(TAG, "page end: " + activity.getLocalClassName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * A null appKey is read from the manifest's meta-data TA_APPKEY; without one the start fails.
     */
    public static void startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
        if (appKey == null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null)
                    appKey = info.metaData.getString("TA_APPKEY");
            } catch (PackageManager.NameNotFoundException e) {
                throw new MtaSDkException(e.toString());
            }
        }
        if (appKey == null || appKey.isEmpty())
            throw new MtaSDkException("no MTA app key");
        Log.d(TAG, "stat service started, app key " + appKey + ", sdk " + sdkVersion);
    }
}
