/*
 * Fetches messages for one fixed special contact over HTTP and stores the returned attachment
 * locally. fetchMessages sends the request, either delayed on registration or gated by a stored
 * version value and the fetching flag. A RemoteReceiver bound in the singleton's constructor takes
 * the response and clears the flag; for a successful reply to the special uid it hands the data to
 * onFetchResult. onFetchResult stores the version value 212 so that later gated calls stop, parses
 * the data, and saves the attachment either at once or from a sync-completed observer.
 */
package im.yixin.qiye.module.session.helper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import im.yixin.b.qiye.module.session.attachment.AttachmentParser;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.FetchSpecialContactMessageReqInfo;
import im.yixin.b.qiye.network.http.res.FetchSpecialContactMessageResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.nim.NimLoginSyncDataStatusObserver;
import im.yixin.qiye.R;

/**
 * 特殊联系人消息 拉取
 */
public class SpecialContactMessageFetcher {

    private static final String SPECIAL_CONTACT_NAME = AppState.getStringRes(
            R.string.auto_gen_stringid787);

    /**
     * Set when a request is sent and cleared when any action-2130 response arrives, successful or
     * not; it keeps the gated path from sending a second request while one is pending.
     */
    private boolean fetching;


    public static SpecialContactMessageFetcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SpecialContactMessageFetcher() {

        RemoteReceiver receiver = new RemoteReceiver() {
            @Override
            public void onReceive(Remote r) {
                switch (r.getAction()) {
                    case 2130:
                        fetching = false;
                        FNHttpsTrans trans = (FNHttpsTrans) r.getPayload();
                        if (trans.isSuccess()) {
                            FetchSpecialContactMessageReqInfo req = (FetchSpecialContactMessageReqInfo) trans.getReqData();
                            // Responses for other uids are ignored apart from clearing the flag.
                            if (isSpecialUid(String.valueOf(req.getUid()))) {
                                onFetchResult((FetchSpecialContactMessageResInfo) trans.getResData());
                            }
                        }
                        break;
                }
            }
        };

        receiver.bind(true);
    }

    /**
     * 是否是特殊联系人的uid
     *
     * @return true 是，false 不是
     */
    public static boolean isSpecialUid(String uid) {
        return TextUtils.equals(getSpecialUid(), uid);
    }

    public static String getSpecialTitle() {
        return SPECIAL_CONTACT_NAME;
    }

    public final void fetchMessages(boolean onRegister) {
        // The registration path skips both the version check and the flag test, and posts the
        // request one second later on the main thread.
        if (onRegister) {
            fetching = true;
            // 延时1秒拉取
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    FNHttpClient.fetchMessageForSpecialContact(getSpecialUid(), true);
                }
            }, 1000);
        } else {
            int res_version = AccountPrefs.getAppVersion();
            // Once onFetchResult has stored 212, this branch sends nothing more.
            if (res_version != 212 && !fetching) {
                fetching = true;
                FNHttpClient.fetchMessageForSpecialContact(getSpecialUid(), false);
            }
        }
    }

    private final void onFetchResult(FetchSpecialContactMessageResInfo resInfo) {
        AccountPrefs.setAppVersion(212);
        String data = resInfo.getData();
        // The version is already stored at this point, so an empty or null reply still stops later
        // gated fetches.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        final MsgAttachment attachment = new AttachmentParser().parse(data);
        if (attachment != null) {
            Observer syncCompletedObserver = new Observer<Void>() {
                @Override
                public void onEvent(Void v) {
                    MessageHelper.saveAttachmentToLocal(attachment, getSpecialUid());
                }
            };
        
            // When this call returns true, the attachment is saved right away; otherwise saving
            // waits for the observer's onEvent.
            if (NimLoginSyncDataStatusObserver.getInstance().observeSyncDataCompletedEvent(syncCompletedObserver)) {
                MessageHelper.saveAttachmentToLocal(attachment, getSpecialUid());
            }
        }
    }

    /**
     * 获取特殊联系人的uid
     */
    public static String getSpecialUid() {
        return "7";
    }

    private static class SingletonHolder {
        public static SpecialContactMessageFetcher INSTANCE = new SpecialContactMessageFetcher();
    }
}
