/*
 * Reports a mixed-push registration to the server as command 0x38c (908). The caller fills a
 * ReqInfo, encode passes it to FNHttpsParser.buildObjToJson, and decode expects only a status
 * reply, mapped onto NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 混合推送注册上报
 *
 */
public class MixPushRegisterTrans extends FNHttpsTrans {

    public MixPushRegisterTrans(ReqInfo reqData){
        super(2000, 2170);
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
        return 0x00038c; //908;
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
         * type and client keep their defaults of 0 and null unless their setters are called.
         */
        private int type;

        private String client;

        /**
         * Starts at 1, so a registration reports device type 1 unless setDeviceType changes it.
         */
        private int deviceType = 1;



        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getClient() {
            return client;
        }

        public void setClient(String client) {
            this.client = client;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }
    }
}
