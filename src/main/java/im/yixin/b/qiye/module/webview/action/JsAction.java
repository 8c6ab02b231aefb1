/*
 * Base for every JavaScript bridge command. It keeps the originating JSMessage, the hosting
 * fragment and its activity, and gives subclasses helpers for building replies and requesting
 * runtime permissions. A subclass does its work in excute and answers through callJs, which posts
 * a JSON object carrying a code back to the page under the message id. While a permission request
 * or a started activity is pending, the subclass sets requsetCode and registers with
 * JsActionManager. The manager later calls onRequestPermissionsResult or onActivityResult on it;
 * both hooks do nothing here.
 */
package im.yixin.b.qiye.module.webview.action;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

import java.io.Serializable;

/**
 * Jsaction 是与js方法对应的action 的抽象基类
 */
public abstract class JsAction implements Serializable {

    public static final String TAG = "JsAction";

    private static final long serialVersionUID = 7315758014890815804L;

    protected JSMessage jsMessage;

    protected TActionBarActivity mActivity;

    protected YXWebViewFragment mFragment;

    /**
     * Set by a subclass before it issues a request; JsActionManager compares it with incoming
     * result codes to find the waiting action.
     */
    protected int requsetCode;

    protected boolean isRunning=false;


    public JsAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        this.jsMessage = jsMessage;
        mFragment = fragment;
        // The activity is captured once at construction; setActivity replaces it if the host
        // activity changes.
        this.mActivity = (TActionBarActivity) fragment.getActivity();
    }

    //需要activity重设mActivity时
    public void setActivity(TActionBarActivity acitvity) {
        this.mActivity = acitvity;
    }

    public JSMessage getJsMessage() {
        return jsMessage;
    }

    protected JSONObject getBaseJSON(JsonParseUtil.JsResponseType responseType) {
        JSONObject object = new JSONObject();
        object.put("code", responseType.getCode());
        return object;
    }

    protected String getString(JSONObject jsonObject, String key) {
        // A missing key comes back as "" instead of null, so callers need no null check.
        String result = jsonObject.getString(key);
        if (result == null) {
            return "";
        }
        return result;
    }

    /**
     * 请求权限，有则执行，无则发出申请操作
     *
     * @param requestCode 请求码
     * @param promission  一个权限
     * @return true有权限，false无权限，已发出申请
     */
    public boolean requestPermission(int requestCode, String promission) {
        // Below Android M, or when there is no fragment, no check is made and true is returned.
        if (VersionUtils.isAtLeast(Build.VERSION_CODES.M) && mFragment != null) {
            if (ActivityCompat.checkSelfPermission(mActivity, promission) == PackageManager.PERMISSION_DENIED) {
                mFragment.requestPermissions(new String[]{promission}, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * 请求权限，两个权限都没有时发出申请操作
     *
     * @param requestCode 请求码
     * @param promission1 第一个权限
     * @param promission2 第二个权限
     * @return true有权限，false无权限
     */
    public boolean requestPermission(int requestCode, String promission1, String promission2) {
        if (VersionUtils.isAtLeast(Build.VERSION_CODES.M) && mFragment != null) {
            // A request is issued only if both permissions are denied; holding either one returns
            // true, so callers must cope with having only one of them.
            if (ActivityCompat.checkSelfPermission(mActivity, promission1) == PackageManager.PERMISSION_DENIED
                    && ActivityCompat.checkSelfPermission(mActivity, promission2) == PackageManager.PERMISSION_DENIED) {
                mFragment.requestPermissions(new String[]{promission1, promission2}, requestCode);
                return false;
            }
        }
        return true;
    }

    //动态获取权限返回接口,不同权限需要有不同权限专用的返回
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    //activity已销毁或fragment为空时不回调js
    protected void callJs(JSONObject object) {
        if (mActivity == null || mActivity.isDestroyedCompatible() || mFragment == null) {
            return;
        }
        mFragment.jsApiOnCallback(jsMessage.id, object);
    }

    /**
     * Lets a subclass answer a message id other than the one it was created for, with the same
     * destroyed-activity guard.
     */
    protected void callJs(int id, JSONObject object) {
        if (mActivity == null || mActivity.isDestroyedCompatible() || mFragment == null) {
            return;
        }
        mFragment.jsApiOnCallback(id, object);
    }

    /**
     * 此方法判断执行各自具体方法逻辑，并回调发送结果给js
     */
    public abstract void excute();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
