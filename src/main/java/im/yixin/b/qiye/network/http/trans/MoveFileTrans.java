/*
 * Moves a file as command 0x2de (734). The MoveFileReqInfo given to the constructor is passed to
 * FNHttpsParser.buildObjToJson, and the reply is mapped onto NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.MoveFileReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 移动文件
 *
 */
public class MoveFileTrans extends FNHttpsTrans {

    public MoveFileTrans(MoveFileReqInfo reqData){
        super(2000, 2149);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Uses the NoCheck variant of the base decoder rather than buildJsonToContactObj, as the
     * rename and sync file calls also do.
     */
    @Override
    public Object decode(String result) throws HttpDataException {
        return buildJsonToContactObjNoCheck(result, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return 0x0002de; //734;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
