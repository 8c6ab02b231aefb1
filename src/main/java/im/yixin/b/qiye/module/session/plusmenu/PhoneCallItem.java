/*
 * Plus-menu action that dials the chat peer's bound mobile number. A click checks
 * CallStartChecker, then calls doCall if the detailed contact is already cached. onReceiveRemote
 * also calls doCall when a user-info fetch for this session succeeds. doCall formats the number
 * into mPhoneNumber and shows either a no-number notice or a confirm dialog whose OK runs
 * callPhone. callPhone requests CALL_PHONE if it is denied, and onRequestPermissionsResult dials
 * the stored number once the permission is granted.
 */
package im.yixin.b.qiye.module.session.plusmenu;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.audiovideo.CallStartChecker;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.login.CountryCodes;
import im.yixin.b.qiye.module.session.module.SessionModuleContext;
import im.yixin.b.qiye.network.http.req.GetUserInfoReqInfo;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.app.qiye.session.SessionNames;
import im.yixin.qiye.R;

/**
 * Plus菜单项：拨打电话
 */
public class PhoneCallItem extends SessionAction {

    /**
     * Holds the number last formatted by doCall, so the permission callback can dial it after the
     * prompt.
     */
    private String mPhoneNumber;
    private HttpTrans mHttpTrans;

    /**
     * The container is set here at construction because doCall and callPhone read the session id
     * and activity from it.
     */
    public PhoneCallItem(SessionModuleContext container) {
        super(R.drawable.message_action_call_selector, R.string.input_call_number);
        setContainer(container);
    }

    @Override
    public void onClick() {
        super.onClick();
        if (!CallStartChecker.checkCanStart(false)) {
            return;
        }

        // 通过cache里面获取到的user, 是个详细的user
        final Contact contact = ContactsDataCache.getInstance().getContactInDetail(getContainer().sessionId, true);
        // A null contact means nothing is dialed on this click; onReceiveRemote is the other way
        // into doCall.
        if (contact != null) {
            doCall();
        }

        Analytics.sendEvent("Plus menu-phone", null);
    }

    public void callPhone(String phoneNumber) {
        // When the permission is denied this only requests it with code 1014 and does not call;
        // dialing happens later through onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(getContainer().activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(getContainer().activity, new String[]{Manifest.permission.CALL_PHONE}, 1014);
        } else {
            // ACTION_CALL dials directly rather than opening the dialer, which is why CALL_PHONE
            // is checked first.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
            getContainer().activity.startActivity(intent);
        }

    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Returns true only when it actually dialed, which also requires a non-empty stored
        // number.
        boolean flag = false;
        //暂时不判断requestCode
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && !TextUtils.isEmpty(mPhoneNumber)) {
            callPhone(mPhoneNumber);
            flag = true;
        }
        return flag;
    }

    public void onReceiveRemote(Remote re) {
        // 用户信息拉取成功后拨打
        if (re.getWhat() == 2009) {
            GetUserInfoTrans trans = (GetUserInfoTrans) re.getPayload();
            GetUserInfoReqInfo req = (GetUserInfoReqInfo) trans.getReqData();
            // Matching the requested uid to this session's id means fetches for other users never
            // start a call here.
            if (TextUtils.equals(req.getUid(), getContainer().sessionId) && trans.isSuccess()) {
                doCall();
            }
        }
    }

    private void doCall() {
        // The contact must be in the cache, because getContact's result is dereferenced directly.
        Contact contact = ContactsDataCache.getInstance().getContact(getContainer().sessionId);
        mPhoneNumber = CountryCodes.formatPhoneNumber(contact.getCountryCode(),
                contact.getBindMobile(),
                true);

        /**本次号码为空时,弹出无电话号码的dialog*/
        if (TextUtils.isEmpty(mPhoneNumber)) {
            ConfirmDialog.showDialog(getContainer().activity, null,
                    SessionNames.getSessionDisplayName(getContainer().sessionId, SessionTypeEnum.P2P)
                            + AppState.getStringRes(R.string.auto_gen_stringid254),
                    AppState.getStringRes(R.string.iknow),
                    true,
                    null);
        } else {
            // The number is shown as the dialog message and OK dials it; cancel does nothing.
            ConfirmDialog.showDialog(getContainer().activity, SessionNames.getSessionDisplayName(getContainer().sessionId, SessionTypeEnum.P2P)
                            + AppState.getStringRes(R.string.auto_gen_stringid255),
                    mPhoneNumber,
                    AppState.getStringRes(R.string.auto_gen_stringid256),
                    null,
                    true,
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void doOkAction() {
                            callPhone(mPhoneNumber);
                        }

                        @Override
                        public void doCancelAction() {

                        }
                    }).show();
        }
    }
}
