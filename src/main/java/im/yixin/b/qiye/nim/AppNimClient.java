/*
 * Connects the NIM SDK to the app's ContentManager. A login request carried in a NimTrans goes to
 * AuthService, and its outcome is written back into that same NimTrans as a result code and sent
 * on as a response. Static observers, attached or removed by the regrist methods, turn custom
 * notifications into pre-responses and start a full client sync when login sync completes. They
 * also log the user out or start a session depending on the online status. All state sits in
 * static fields, so one set of observers serves the whole app.
 */
package im.yixin.b.qiye.nim;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import android.text.TextUtils;
import android.util.Log;

import im.yixin.b.qiye.common.content.ContentManager;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.login.helper.LoginDataStore;
import im.yixin.b.qiye.nim.fnpush.FNParser;
import im.yixin.b.qiye.nim.trans.NimTrans;

import java.io.Serializable;

public class AppNimClient {


    /**
     * The request data must be a LoginInfo. Success maps to code 200 with no data, failure to the
     * SDK's code, and an exception to -200 with its message.
     */
    public static void reqLoginTask(final NimTrans trans){
        LoginInfo info= (LoginInfo) trans.getReqData();

        NIMClient.getService(AuthService.class).login(info).setCallback(new RequestCallback<LoginInfo>() {

            @Override
            public void onSuccess(LoginInfo param) {
                submitSuccess(trans,null);
            }

            @Override
            public void onFailed(int code) {
                submitFailed(trans,code);
            }

            @Override
            public void onException(Throwable exception) {
                submitError(trans,exception);
            }
        });
    }

    /**
     * true registers the observer with the SDK and false removes it; NimApis keeps track of which
     * was done last.
     */
    public static  void regristNimCustomNotification(boolean isRegrist){
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(commandObserver, isRegrist);
    }


    private static Observer<LoginSyncStatus> loginSyncObserver = new Observer<LoginSyncStatus>() {
        public void onEvent(LoginSyncStatus status) {
            if (status == LoginSyncStatus.BEGIN_SYNC) {
                Logger.info("login sync data begin");
            } else if (status == LoginSyncStatus.SYNC_COMPLETED) {
                Logger.info("login sync data completed");
                LoginDataStore loginDS = LoginDataStore.getInstance();
                loginDS.clientAllSync();
            }
        }
    };

    public static void regristNimLoginSyncDataStatus(boolean isRegrist){
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(loginSyncObserver, isRegrist);
    }

    /**
     * Notifications that FNParser cannot turn into a NimTrans are logged and dropped; the rest are
     * sent as pre-responses rather than responses.
     */
    private static Observer<CustomNotification> commandObserver = new Observer<CustomNotification>() {
        public void onEvent(CustomNotification message) {
            Logger.info("message type == "+message.getSessionType().getValue());
            Logger.info("message content=="+message.getContent());
            Logger.info("message message=="+message);
            NimTrans pushMessage= FNParser.buildTrans(message);
            if(pushMessage!=null){
                responsePreDo(pushMessage);
            }else {
                Logger.error("nim push msg is empty error,has been discarded!!!");
            }
        }
    };



    private static Observer<StatusCode> userStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode status) {
            Log.i("dev_i", "userstatus ==" + status.name());
            // When the SDK will not log in again by itself, the app logs out with reason 3 for a
            // wrong password, 2 for forbidden and 4 for any other such status.
            if (status.wontAutoLogin()) {
                if (status == StatusCode.PWD_ERROR) {
                    LoginHelper.logout(3);
                } else if (status == StatusCode.FORBIDDEN) {
                    LoginHelper.logout(2);
                } else {
                    LoginHelper.logout(4);
                }

            } else {
                // Network loss and the unlogged state need no action here. On LOGINED a session
                // starts only if both the saved account and the NIM token are non-empty.
                if (status == StatusCode.NET_BROKEN || status == StatusCode.UNLOGIN) {
                } else if (status == StatusCode.LOGINED) {
                    if(!TextUtils.isEmpty(FNPreferences.ACCOUNT.getString(null))&&!TextUtils.isEmpty(FNPreferences.NIMTOKEN.getString(null))){
                        LoginDataStore.getInstance().onSessionStart(FNPreferences.ACCOUNT.getString(null), FNPreferences.NIMTOKEN.getString(null));
                    }
                }
            }
        }
    };

    public static  void regristOnlineStatus(boolean isRegrist){
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, isRegrist);
    }


    /**
     * The three submit methods put the result on the request's own NimTrans; response then
     * converts it with toRemote and passes it to ContentManager.
     */
    public static void submitSuccess(NimTrans trans, Serializable data){
        trans.setResCode(200);
        trans.setResData(data);
        response(trans);
    }
    public static void submitFailed(NimTrans trans, int resCode){
        trans.setResCode(resCode);
        response(trans);
    }
    public static void submitError(NimTrans trans, Throwable o){
        trans.setResCode(-200);
        trans.setResMsg(o.getMessage());
        response(trans);
    }

    public static void response(NimTrans trans){
        ContentManager.getInstance().sendResponse(trans.toRemote());
    }

    public static void responsePreDo(NimTrans trans){
        ContentManager.getInstance().sendPreResponse(trans.toRemote());
    }

}
