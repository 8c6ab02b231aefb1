/*
 * Hosts the telephone-meeting floating window. A bound client receives this instance through the
 * binder and calls showFloat and hideFloat on it, and a tap on the window calls back into
 * startTelNowActivity. The call id comes from the bind intent or from showFloat(long). It is 0
 * while no call is active, which makes a tap do nothing. doClose resets it and tears everything
 * down.
 */
package im.yixin.b.qiye.module.telemeeting.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import im.yixin.b.qiye.module.telemeeting.IFloatViewControl;
import im.yixin.b.qiye.module.telemeeting.TelNowActivity;
import im.yixin.b.qiye.module.telemeeting.config.TelConfigManager;
import im.yixin.b.qiye.module.telemeeting.widget.FloatView;

/**
 * 承载电话会议悬浮窗的服务，点击悬浮窗回到当前电联页面。
 */
public class FloatViewService extends Service {
    private static final String TAG = FloatViewService.class.getSimpleName();

    public static final String ARG_NOW_ID = "arg_now_id";

    private IFloatViewControl mIFloatViewControl;
    /**
     * Id of the current call; 0 means none, and startTelNowActivity then does nothing.
     */
    private long nowId;

    @Override
    public IBinder onBind(Intent intent) {
        nowId = intent.getLongExtra(ARG_NOW_ID, 0);
        return new FloatViewServiceBinder();
    }

    public class FloatViewServiceBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    //进入当前电联额页面
    public void startTelNowActivity() {
        if (nowId != 0) {
            Intent mTelNowI = new Intent(this.getBaseContext(), TelNowActivity.class);
            // Needed because the activity is started from a Service context, which has no task of
            // its own.
            mTelNowI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mTelNowI.putExtra("arg_nowid", nowId);
            startActivity(mTelNowI);
        }
    }

    public void showFloat() {
        // Calling again while a window is shown keeps the existing one, so only one overlay is
        // added.
        if (mIFloatViewControl != null) {
            return;
        }
        // 添加全局的window view
        mIFloatViewControl = new FloatView(this);
        mIFloatViewControl.display();
    }

    public void showFloat(long nowId){
        this.nowId = nowId;
        showFloat();
    }

    public void hideFloat() {
        if (mIFloatViewControl != null) {
            mIFloatViewControl.hide();
            // Cleared so that a later showFloat builds and adds a fresh view.
            mIFloatViewControl = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideFloat();
    }

    public void doClose() {
        nowId = 0;
        TelConfigManager.getInstance().setTelEnd();
        hideFloat();
        stopSelf();
    }

}
