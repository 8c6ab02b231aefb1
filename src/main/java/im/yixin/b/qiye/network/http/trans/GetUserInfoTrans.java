/*
 * Fetches a contact's profile. The constructor stores the GetUserInfoReqInfo, encode passes it to
 * FNHttpsParser.buildObjToJson, and decode maps the reply onto GetUserInfoResInfo under command
 * 0x1ba (442). A static helper lets result handlers tell whether a finished call loaded the
 * signed-in user's own profile.
 */
package im.yixin.b.qiye.network.http.trans;

import android.text.TextUtils;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.GetUserInfoReqInfo;
import im.yixin.b.qiye.network.http.res.GetUserInfoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 获取联系人个人资料接口
 *
 *
 */
public class GetUserInfoTrans extends FNHttpsTrans {

    public GetUserInfoTrans(GetUserInfoReqInfo reqData) {
        super(2000, 2009);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String result) throws HttpDataException {
        return buildJsonToContactObj(result, GetUserInfoResInfo.class);
    }

    /**
     * True only when the request uid equals AppState.getAccount() and the call succeeded;
     * TextUtils.equals also counts two nulls as equal. The payload must be a GetUserInfoTrans
     * built with a GetUserInfoReqInfo, or the casts throw ClassCastException.
     */
    public final static boolean isGetMyInfoSuccess(Remote remote) {
        GetUserInfoTrans trans = (GetUserInfoTrans) remote.getPayload();
        return TextUtils.equals(((GetUserInfoReqInfo) trans.getReqData()).getUid(), AppState.getAccount()) && trans.isSuccess();
    }

    @Override
    public int getCmd() {
        return 0x0001ba; //442;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
