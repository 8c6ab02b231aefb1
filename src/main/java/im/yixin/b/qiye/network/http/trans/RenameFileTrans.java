/*
 * Renames a file as command 0x2df (735), one above the move call. The RenameFileReqInfo is encoded
 * through FNHttpsParser.buildObjToJson.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.RenameFileReqInfo;
import im.yixin.b.qiye.network.http.res.CreateFileResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 * 重命名文件
 *
 */
public class RenameFileTrans extends FNHttpsTrans {

    public RenameFileTrans(RenameFileReqInfo reqData){
        super(2000, 2150);
        setReqData(reqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    /**
     * Reuses CreateFileResInfo as the response type, so the NoCheck decoder reads a rename reply
     * with the same shape as a file-creation reply.
     */
    @Override
    public Object decode(String result) throws HttpDataException {
        return buildJsonToContactObjNoCheck(result, CreateFileResInfo.class);
    }

    @Override
    public int getCmd() {
        return 0x0002df; //735;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
