/*
 * Sends a request carrying no input and parses the reply into GetSessionTopListResInfo.
 * SetSessionTopTrans is the writing call beside it, sending a SessionTopInfo and decoding
 * NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.res.GetSessionTopListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 获取会话置顶列表
 */
public class GetSessionTopListTrans extends FNHttpsTrans {

    /**
     * Nothing is passed to setReqData here, and encode never reads getReqData, so this class keeps
     * no request state of its own.
     */
    public GetSessionTopListTrans() {
        super(2000, 2084);
    }

    @Override
    public Object encode() {
        // No parameters: the body goes out as "{}".
        return null;
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, GetSessionTopListResInfo.class);
    }

    @Override
    public int getCmd() {
        return 429;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
