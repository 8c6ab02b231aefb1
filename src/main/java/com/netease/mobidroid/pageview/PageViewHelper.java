/*
 * Hooks activity resumes to page views and gives both activities and fragments one shared check
 * before trackScreen is called: a tracker must exist, page tracking must be on, and the name must
 * not be in the disabled list.
 */
package com.netease.mobidroid.pageview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.Settings2;

/**
 * Records a page view each time an activity comes to the front, unless page tracking is off or
 * the activity was excluded (DATracker.filterAutoTrackActivities).
 */
public class PageViewHelper {
    /**
     * Guarded by the class lock in init, so the callbacks are registered only once however often
     * init is called.
     */
    private static boolean registered;

    public static synchronized void init(Context context) {
        if (registered || context == null) {
            return;
        }
        registered = true;
        // The callbacks hang on the application, so they outlive any single activity context
        // passed in.
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Fires on every resume, so coming back to an activity counts as a new view.
                trackPage(activity.getClass().getName());
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Names are full class names; a missing tracker or switched-off page tracking records nothing.
     */
    static void trackPage(String name) {
        DATracker tracker = DATracker.getInstance();
        if (tracker == null || !Settings2.getInstance().isPageTrackEnabled()) {
            return;
        }
        if (tracker.getDisabledActivity() != null && tracker.getDisabledActivity().contains(name)) {
            return;
        }
        tracker.trackScreen(name);
    }
}
