/*
 * Saves the user's custom app grouping as command 0x1d1 (465), one above the call that reads it at
 * 0x1d0. The caller wraps the whole grouping in a ReqParams string, and encode passes it to
 * FNHttpsParser.buildObjToJson. decode expects a status-only reply in NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 保存用户自定义分组设置
 *
 */
public class SaveUserAppGroupTrans extends FNHttpsTrans {
    public SaveUserAppGroupTrans(ReqParams reqData) {
        super(2000, 2176);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String result) throws HttpDataException {
        return buildJsonToContactObj(result, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return 0x0001d1; //465;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    /*
    请求参数
     */
    public static class ReqParams implements Serializable {
        /**
         * The whole grouping travels as a single string; whatever format it has is built by the
         * caller, not here.
         */
        private String appGroupSet;

        public String getAppGroupSet() {
            return appGroupSet;
        }

        public void setAppGroupSet(String appGroupSet) {
            this.appGroupSet = appGroupSet;
        }
    }
}
