/*
 * Draws the call's floating bubble as a view added straight to the WindowManager, choosing the
 * window type by SDK level and permission. display must run first: it fetches the WindowManager,
 * builds the layout params, inflates the layout into this FrameLayout and adds it. onTouch and
 * hide then reuse those fields. Touches drag the window by rewriting the params' x and y. On
 * release the bubble snaps to the nearer screen edge and aligns its inner views to that side. A
 * tap that was not a drag opens the current call page through the owning FloatViewService.
 */
package im.yixin.b.qiye.module.telemeeting.widget;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.b.qiye.module.telemeeting.IFloatViewControl;
import im.yixin.b.qiye.module.telemeeting.service.FloatViewService;
import im.yixin.qiye.R;

public class FloatView extends FrameLayout implements View.OnTouchListener, IFloatViewControl {
    /**
     * Must be a FloatViewService, because the click handler casts it to call startTelNowActivity.
     */
    private Context mContext;
    private TextView mIvFloatLogo;
    private FrameLayout mFlFloatLogo;
    /**
     * Touch offset inside the view at ACTION_DOWN. It is subtracted from the raw screen position
     * so the bubble keeps the same grip point while dragged.
     */
    private float mTouchStartX, mTouchStartY;
    private boolean mIsRight;
    private WindowManager.LayoutParams mWmParams;
    private WindowManager mWindowManager;
    /**
     * Set by a move beyond the threshold and reset on each press; the click handler skips opening
     * the call page while it is true.
     */
    private boolean mDraging;

    public WindowManager.LayoutParams getWmParams() {
        return mWmParams;
    }

    public FloatView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * 初始化WindowManager.LayoutParams
     */
    WindowManager.LayoutParams initWindowManagerLayoutParam() {
        // Built locally and returned; display stores the result in mWmParams.
        WindowManager.LayoutParams mWmParams = new WindowManager.LayoutParams();
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.O)) {
            mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.N)) {
            mWmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            //判断是否有权限
            String packageName = mContext.getPackageName();
            // Below Android N the system-alert type is used only if the package holds the overlay
            // permission; otherwise a toast-type window is used.
            boolean grant = mContext.getPackageManager().checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, packageName) == PackageManager.PERMISSION_GRANTED;
            if (grant) {
                mWmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            } else {
                mWmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        //设置 WindowManager.LayoutParams 效果
        mWmParams.format = PixelFormat.RGBA_8888;    // 背景透明
        mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;                 //调整悬浮窗口 对齐方式
        mWmParams.x = 0;  //以屏幕左上角为原点，设置x、y初始值，相对于gravity
        // Starts at the left edge, halfway down: with a 1920-pixel-high screen, y is 960.
        mWmParams.y = DensityUtils.screenHeight / 2;
        mWmParams.width = width;  //设置悬浮窗口长宽数据
        mWmParams.height = height;
        return mWmParams;
    }

    private View createView() {
        // Inflating with this as root attaches the layout to the FloatView itself, which is why
        // the method returns this.
        View layout = LayoutInflater.from(mContext).inflate(R.layout.pj_widget_float_view, this);
        mFlFloatLogo = (FrameLayout) layout.findViewById(R.id.pj_float_view);
        mIvFloatLogo = (TextView) layout.findViewById(R.id.pj_float_view_icon_imageView);

        layout.setOnTouchListener(this);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs on every click, before the drag and rapid-repeat checks.
                AccountPrefs.setBossMode(true);
                if (!mDraging) {
                    if (DateUtils.isRapidRepeat()) {
                        return;
                    }
                    if (mContext != null) {
                        ((FloatViewService) mContext).startTelNowActivity();
                    }
                }
            }
        });

        int wc = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hc = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measures the layout at its natural size with no bounds, since the view has no parent yet
        // to size it.
        layout.measure(wc, hc);

        return this;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //获取相对按钮的坐标。
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();

                // 按下的时候 不透明显示
                mWmParams.alpha = 1.0f;
                mWindowManager.updateViewLayout(this, mWmParams);
                mDraging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float mMoveX = event.getX();
                float mMoveY = event.getY();
                // The gesture counts as a drag only when both axes have moved more than 3 pixels
                // from the press point. Smaller movement leaves it a possible click.
                if (Math.abs(mTouchStartX - mMoveX) > 3 && Math.abs(mTouchStartY - mMoveY) > 3) {
                    mDraging = true;

                    mWmParams.x = (int) (rawX - mTouchStartX);
                    mWmParams.y = (int) (rawY - mTouchStartY);
                    mWindowManager.updateViewLayout(this, mWmParams);

                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to whichever half the left edge lies in. With a 1080-pixel-wide screen, x
                // of 600 is at least 540, so x becomes 1080 and the bubble docks right; x of 300
                // resets to 0.
                if (mWmParams.x >= DensityUtils.screenWidth / 2) {
                    mWmParams.x = DensityUtils.screenWidth;
                    mIsRight = true;
                } else if (mWmParams.x < DensityUtils.screenWidth / 2) {
                    mIsRight = false;
                    mWmParams.x = 0;
                }

                refreshFloatMenu(mIsRight);

                mWindowManager.updateViewLayout(this, mWmParams);
                // Cleared so the next gesture starts from a fresh press offset.
                mTouchStartX = mTouchStartY = 0;

                break;
            default:
                break;
        }
        return false;  //此处必须返回false，否则OnClickListener获取不到监听
    }

    /**
     * 更新小悬浮窗的布局
     *
     * @param isInRight 是否停靠在屏幕右侧
     */
    private void refreshFloatMenu(boolean isInRight) {
        if (isInRight) {
            // Both the icon and its container get new gravity so the content hugs the docked edge;
            // only the left case also clears the icon's margins.
            FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams)mIvFloatLogo.getLayoutParams());
            layoutParams.gravity = Gravity.RIGHT;
            mIvFloatLogo.setLayoutParams(layoutParams);


            FrameLayout.LayoutParams layoutParams2 = ((FrameLayout.LayoutParams)mFlFloatLogo.getLayoutParams());
            layoutParams2.gravity = Gravity.RIGHT;
            mFlFloatLogo.setLayoutParams(layoutParams2);
        } else {
            FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams)mIvFloatLogo.getLayoutParams());
            layoutParams.setMargins(0 , 0, 0, 0);
            layoutParams.gravity = Gravity.LEFT;
            mIvFloatLogo.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams layoutParams2 = ((FrameLayout.LayoutParams)mFlFloatLogo.getLayoutParams());
            layoutParams2.gravity = Gravity.LEFT;
            mFlFloatLogo.setLayoutParams(layoutParams2);
        }
    }

    @Override
    public void display() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWmParams = initWindowManagerLayoutParam();
        createView();
        // mWindowManager and mWmParams are set before this call, and onTouch and hide rely on
        // both.
        mWindowManager.addView(this, mWmParams);
    }

    @Override
    public void hide() {
        if (mWindowManager != null) {
            // Skipped when display never ran, since there is then no window to remove.
            mWindowManager.removeViewImmediate(this);
        }
    }
}
