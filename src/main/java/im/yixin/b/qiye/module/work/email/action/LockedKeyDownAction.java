/*
 * On its first call, attaches a global-layout listener to the window's decor view. On each layout
 * pass the listener compares the decor height with the bottom of the visible frame and counts a
 * gap larger than a quarter of the height as the keyboard. It replies under this call's id only
 * when the shown state flips.
 */
package im.yixin.b.qiye.module.work.email.action;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import com.alibaba.fastjson.JSONObject;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;

/**
 * listenKeybord: tells the page, under this call's id, each time the soft keyboard opens or
 * closes (data.show) and how high it is (data.height, px).
 */
public class LockedKeyDownAction extends JsAction {

    public LockedKeyDownAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    /**
     * transient keeps the listener out of Java serialization. A non-null value also marks it as
     * installed, so repeated excute calls do not add a second listener.
     */
    private transient ViewTreeObserver.OnGlobalLayoutListener mListener;
    /**
     * The last state reported. It starts false, so the first report is the first time the keyboard
     * opens, not a closed layout.
     */
    private boolean mShown;

    @Override
    public void excute() {
        if (mActivity == null || mActivity.isFinishing() || mListener != null) {
            return;
        }
        final View root = mActivity.getWindow().getDecorView();
        mListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once the activity is gone the listener removes itself, which stops callbacks
                // into a dead page.
                if (mActivity == null || mActivity.isDestroyedCompatible()) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // Example: a root 2000 px high with the visible bottom at 1200 gives 800, which is
                // over 500, so the keyboard counts as shown with height 800.
                int keyboardHeight = root.getHeight() - visible.bottom;
                // The quarter-height threshold keeps small gaps, such as a 100 px navigation bar
                // in that example, from counting as a keyboard.
                boolean shown = keyboardHeight > root.getHeight() / 4;
                if (shown != mShown) {
                    mShown = shown;
                    JSONObject data = new JSONObject();
                    data.put("show", shown);
                    // A closed keyboard reports height 0 instead of whatever small gap is left.
                    data.put("height", shown ? keyboardHeight : 0);
                    JSONObject result = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                    result.put("data", data);
                    callJs(result);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(mListener);
    }
}
