/*
 * Reports that mixed push has been unregistered, as command 0x38d (909), the counterpart of the
 * registration call at 0x38c. The request carries only the client value, passed through
 * FNHttpsParser.buildObjToJson, and decode maps the status-only reply onto NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 混合推送反注册上报
 *
 */
public class MixPushUnregisterTrans extends FNHttpsTrans {

    public MixPushUnregisterTrans(ReqInfo reqData){
        super(2000, 2171);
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
        return 0x00038d; //909;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }


    /*
        请求参数
     */
    public static class ReqInfo implements Serializable {

        private static final long serialVersionUID = -6305556850921885556L;

        /**
         * The only request field; it stays null unless setClient is called.
         */
        private String client;

        public String getClient() {
            return client;
        }

        public void setClient(String client) {
            this.client = client;
        }
    }
}
