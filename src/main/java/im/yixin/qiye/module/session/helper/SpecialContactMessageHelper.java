/*
 * Fetches and stores messages for a single fixed special contact. Creating the singleton binds a
 * remote receiver for fetch responses, so getInstance must be called before a fetch result can be
 * handled. A successful response whose request uid matches the special contact has its data parsed
 * into an attachment. That attachment is saved locally as the contact's message, and the biz-news
 * preference flag is cleared, either immediately or once login data sync completes.
 */
package im.yixin.qiye.module.session.helper;

import android.text.TextUtils;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.session.attachment.AttachmentParser;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.FetchSpecialContactMessageReqInfo;
import im.yixin.b.qiye.network.http.res.FetchSpecialContactMessageResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.nim.NimLoginSyncDataStatusObserver;
import im.yixin.qiye.R;

public class SpecialContactMessageHelper {

    /**
     * Resolved once, when the class is initialized.
     */
    private static final String tipText = AppState.getStringRes(R.string.auto_gen_stringid771);

    public static String getTipText() {
        return tipText;
    }

    private SpecialContactMessageHelper() {
        RemoteReceiver specialContactContentReceiver = new RemoteReceiver() {
            @Override
            public void onReceive(Remote remote) {
                // Only successful responses with action 2130 are handled. The request's uid, not
                // the response, decides whether the data belongs to the special contact.
                if (remote.getAction() == 2130) {
                    FNHttpsTrans trans = (FNHttpsTrans) remote.getPayload();
                    if (trans.isSuccess()) {
                        FetchSpecialContactMessageReqInfo reqInfo = (FetchSpecialContactMessageReqInfo) trans.getReqData();
                        if (SpecialContactMessageHelper.isSpecialContact(String.valueOf(reqInfo.getUid()))) {
                            FetchSpecialContactMessageResInfo resInfo = (FetchSpecialContactMessageResInfo) trans.getResData();
                            handleFetchedMessage(resInfo.getData());
                        }
                    }
                }
            }
        };
        specialContactContentReceiver.bind(true);
    }

    static class InstanceHolder {
        public static final SpecialContactMessageHelper INSTANCE = new SpecialContactMessageHelper();
    }

    public static SpecialContactMessageHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static boolean isSpecialContact(String account) {
        // The id is a non-null constant, so a null account never matches.
        return TextUtils.equals(getSpecialContactId(), account);
    }

    public void fetchSpecialContactMessage() {
        // The result arrives asynchronously through the receiver bound in the constructor.
        FNHttpClient.fetchMessageForSpecialContact(getSpecialContactId(), false);
    }

    private void handleFetchedMessage(String attachData) {
        // Empty data, and data the parser cannot turn into an attachment, are ignored.
        if (!TextUtils.isEmpty(attachData)) {
            final MsgAttachment msgAttachment = new AttachmentParser().parse(attachData);
            if (msgAttachment != null) {
                // store local the message when sync data is completed
                boolean observed = NimLoginSyncDataStatusObserver.getInstance()
                        .observeSyncDataCompletedEvent(new Observer<Void>() {
                            @Override
                            public void onEvent(Void v) {
                                MessageHelper.saveAttachmentToLocal(msgAttachment, getSpecialContactId());
                                AccountPrefs.setGetBizNews(false);
                            }
                        });
                // When observeSyncDataCompletedEvent returns true, the attachment is also saved
                // right away here, besides the observer being registered.
                if (observed) {
                    MessageHelper.saveAttachmentToLocal(msgAttachment, getSpecialContactId());
                    AccountPrefs.setGetBizNews(false);
                }
            }
        }
    }

    public static String getSpecialContactId() {
        return "5";
    }
}
