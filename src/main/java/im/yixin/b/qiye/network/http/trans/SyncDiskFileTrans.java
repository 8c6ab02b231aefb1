/*
 * Syncs cloud-disk files as command 0x2db (731). The SyncDiskFileReqInfo from the constructor is
 * encoded through FNHttpsParser.buildObjToJson, and the reply is decoded into SyncDiskFileResInfo
 * entries.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.SyncDiskFileReqInfo;
import im.yixin.b.qiye.network.http.res.SyncDiskFileResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 同步网盘文件
 *
 */
public class SyncDiskFileTrans extends FNHttpsTrans {

    public SyncDiskFileTrans(SyncDiskFileReqInfo reqData){
        super(2000, 2153);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Passes the key "files" with SyncDiskFileResInfo to the NoCheck decoder, whereas the other
     * list calls here pass "list".
     */
    @Override
    public Object decode(String result) throws HttpDataException {
        return buildJsonToContactObjNoCheck(result, SyncDiskFileResInfo.class, "files");
    }

    @Override
    public int getCmd() {
        return 0x0002db; //731;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
