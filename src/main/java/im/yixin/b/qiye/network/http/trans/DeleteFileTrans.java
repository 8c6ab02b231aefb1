/*
 * Deletes a file. The DeleteFileReqInfo passed to the constructor is sent as JSON by encode.
 * decode maps the reply onto NoResInfo with the NoCheck parse variant, the same target used by the
 * folder-permission and question-deletion trans. getCmd reports 737.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.DeleteFileReqInfo;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 *删除文件
 */
public class DeleteFileTrans extends FNHttpsTrans {
    public DeleteFileTrans(DeleteFileReqInfo clsReqDeleteFileInfo) {
        super(2000, 2148);
        setReqData(clsReqDeleteFileInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObjNoCheck(strResBody, NoResInfo.class);
    }

    @Override
    public int getCmd() {
        return 737;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
