/*
 * Shows an app-upgrade download in one status-bar notification: an indeterminate "ready" notice,
 * percentage updates, then a finished notice that starts InstallService with the file path when
 * tapped. All three builders post under one fixed id, so each call replaces what was shown before.
 * startTime, set by showStartNotify, lets setProgress stay silent for the first two seconds.
 */
package im.yixin.b.qiye.module.upgrade.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.upgrade.InstallService;
import im.yixin.b.qiye.nim.NotificationHelper;
import im.yixin.b.qiye.nim.NotifyChannel;
import im.yixin.qiye.R;

public class FNProgressNotifyManager {
    private static FNProgressNotifyManager instance;
    private Context mContext;
    /**
     * One id for the start, progress and end notifications so they replace one another.
     */
    private int mNotifyId;
    private long startTime;

    NotificationCompat.Builder mBuilder;
    NotificationCompat.Builder mStartBuilder;
    NotificationCompat.Builder mEndBuilder;

    private FNProgressNotifyManager(Context context){
        this.mContext = context;
        mNotifyId = 34785;
    }

    /**
     * The context from the first call is kept for the singleton's lifetime; contexts passed later
     * are ignored.
     */
    public static FNProgressNotifyManager getInstance(Context context){
        if (instance == null){
            instance = new FNProgressNotifyManager(context);
            instance.initNotify();
        }
        return instance;
    }

    private void initNotify(){
        mStartBuilder = createDefaultBuilder();
        mEndBuilder = createDefaultBuilder();
        mBuilder = createDefaultBuilder();
    }

    private NotificationCompat.Builder createDefaultBuilder(){

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,NotifyChannel.UPGRADE_APP.id);
        // Priority -2 is the lowest notification priority; setOngoing(false) lets the user dismiss
        // the notice.
        builder.setWhen(System.currentTimeMillis()).setPriority(-2).setOngoing(false)
                .setSmallIcon(R.drawable.ic_stat_notify_msg)
                .setDefaults(Notification.DEFAULT_LIGHTS);
        return  builder;
    }

    public void  showStartNotify(){
        // Opens the window in which setProgress posts nothing.
        startTime = System.currentTimeMillis();

        mStartBuilder.setContentTitle(mContext.getResources().getString(R.string.app_name))//设置通知标题
                .setContentText(mContext.getResources().getString(R.string.upgrage_notify_ready))
                .setTicker(mContext.getResources().getString(R.string.upgrage_notify_ready))
                .setProgress(0, 0, true);
        NotificationHelper.showNotification(mNotifyId, mStartBuilder);
    }

    public void showEndNotify(final String path){
        Context context = AppState.getContext();

        // Strings still come from mContext, while the intent and pending intent use the app
        // context.
        Intent intentStartService = new Intent(context, InstallService.class);
        intentStartService.putExtra("extra_data", path);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this service with request
        // code 0, so a tap delivers the latest path.
        mEndBuilder.setContentTitle(mContext.getResources().getString(R.string.app_name))//设置通知标题
                .setContentIntent(PendingIntent.getService(context,0,intentStartService,PendingIntent.FLAG_CANCEL_CURRENT))
                .setContentText(mContext.getResources().getString(R.string.upgrage_notify_downed))
                .setTicker(mContext.getResources().getString(R.string.upgrage_notify_downed))
                .setProgress(0, 0, false)
                .setAutoCancel(true);
        NotificationHelper.showNotification(mNotifyId, mEndBuilder);
    }

    public void setProgress(int progress, float downed, float total){

        long interval = System.currentTimeMillis() - startTime;

        // Drops updates less than 2 seconds after showStartNotify, e.g. started at 10,000 ms, a
        // call at 11,500 is skipped and one at 12,100 is shown; if showStartNotify was never
        // called, startTime is 0 and every update passes.
        if (0 < interval && interval < 2000 ){
            return;
        }
        // The format string receives the percentage and the downloaded and total sizes exactly as
        // passed in.
        String text = mContext.getResources().getString(R.string.upgrage_notify_downing, progress, downed, total);

        mBuilder.setContentTitle(mContext.getResources().getString(R.string.app_name))//设置通知标题
                .setContentText(text)//设置通知内容
                .setProgress(100, progress, false);
        NotificationHelper.showNotification(mNotifyId, mBuilder);

    }

    /**
     * Removes whichever of the three notifications is currently shown.
     */
    public void clearNotify(){
        NotificationHelper.cancelById(mNotifyId);
    }
}
