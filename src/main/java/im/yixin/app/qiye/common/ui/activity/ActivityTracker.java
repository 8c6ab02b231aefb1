/*
 * Tracks every activity in the app once register has been called with the Application, so it must
 * be called before any getter returns useful data. It keeps live activities in creation order, a
 * count of started-but-not-stopped activities, the currently resumed activity, and the current
 * one-to-one and team audio/video chat activities. When the started count rises from zero to one,
 * it enqueues a Remote built from 3000 and 3025 and asks the starting TActionBarActivity to
 * showLockActivity. When the count falls to zero, it enqueues a Remote built from 3000 and 3024.
 * One instance is shared app-wide through a lazy holder class.
 */
package im.yixin.app.qiye.common.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteResultHandler;
import im.yixin.b.qiye.module.audiovideo.activity.AVChatActivity;
import im.yixin.b.qiye.module.audiovideo.teamavchat.activity.TeamAVChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity Tracker
 */
public class ActivityTracker {

    /**
     * The holder class is initialised by the JVM only on first access, so the instance is created
     * once and lazily.
     */
    public static ActivityTracker getInstance() {
        return ActivityTracker.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static ActivityTracker INSTANCE = new ActivityTracker();
    }

    // init
    private int activityCount = 0;
    /**
     * Activities are added on create and removed on destroy, so the last element is the most
     * recently created activity still alive.
     */
    private  List<Activity> activities = new ArrayList<>();

    /**
     * In the shown code this flag is only ever cleared, when the app returns to the foreground.
     */
    public boolean lockPending = Boolean.FALSE;

    /**
     * Holds the latest created AVChatActivity; destroying any AVChatActivity sets it back to null.
     */
    private AVChatActivity avChatActivity;
    private TeamAVChatActivity teamAvChatActivity;

    public int getActivityCount() {
        return activityCount;
    }

    public AVChatActivity getAvChatActivity() {
        return avChatActivity;
    }

    public TeamAVChatActivity getTeamAvChatActivity() { return teamAvChatActivity; }

    /**
     * Returns a copy, so callers can iterate or modify it without touching the tracked list.
     */
    public List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }

    // reg
    public void register(Application application) {
        // Each call adds another callback set, so calling this twice would step the count twice
        // per event.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
                if(activity instanceof AVChatActivity) {
                    avChatActivity = (AVChatActivity) activity;
                } else if(activity instanceof TeamAVChatActivity) {
                    teamAvChatActivity = (TeamAVChatActivity) activity;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Android starts the next activity before stopping the previous one (A started: 1,
                // B started: 2, A stopped: 1), so reaching 1 only happens when returning from the
                // background.
                ActivityTracker.this.activityCount++;
                if (activityCount == 1) {
                    Remote r = new Remote(3000, 3025);
                    RemoteResultHandler.getInstance().enqueue(r);
                    if (lockPending) {
                        lockPending = Boolean.FALSE;
                    }
                    // Only the activity that brought the app forward is asked, and only if it
                    // extends TActionBarActivity.
                    if (activity instanceof TActionBarActivity) {
                        TActionBarActivity aboutAdmin = (TActionBarActivity) activity;
                        aboutAdmin.showLockActivity();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // The guard stops a late pause of an older activity from clearing a newer one that
                // has already resumed.
                if (resumedActivity == activity) {
                    resumedActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ActivityTracker.this.activityCount--;
                // Clamping to zero absorbs a stop that had no matching start, such as for an
                // activity started before register ran.
                if (activityCount <= 0) {
                    activityCount = 0;
                    Remote r = new Remote(3000, 3024);
                    RemoteResultHandler.getInstance().enqueue(r);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
                if(activity instanceof AVChatActivity) {
                    avChatActivity = null;
                } else if(activity instanceof TeamAVChatActivity) {
                    teamAvChatActivity = null;
                }
            }
        });
    }

    private Activity resumedActivity;

    public Activity getResumedActivity() {
        return resumedActivity;
    }

    /**
     * Returns null when no activity is alive; getFirstActivity behaves the same.
     */
    public Activity getLastActivity(){
        if ( activities.size()>0 ){
            return activities.get(activities.size()-1);
        }
        return null;
    }

    public Activity getFirstActivity(){
        if ( activities.size()>0 ){
            return activities.get(0);
        }
        return null;
    }
}
