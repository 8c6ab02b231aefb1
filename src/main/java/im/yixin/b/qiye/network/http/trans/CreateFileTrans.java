/*
 * Creates a file together with its file object. The constructor stores the CreateFileReqInfo, and
 * encode serializes it to JSON with FNHttpsParser. decode parses the reply into CreateFileResInfo
 * using the NoCheck variant. getCmd reports 732.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.CreateFileReqInfo;
import im.yixin.b.qiye.network.http.res.CreateFileResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

/**
 *文件以及文件对象创建
 */
public class CreateFileTrans extends FNHttpsTrans {
    public CreateFileTrans(CreateFileReqInfo clsReqData) {
        super(2000, 2147);
        setReqData(clsReqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // CreateFolderTrans reuses CreateFileResInfo for each entry of its files list, so a change
        // to this type affects both replies.
        return buildJsonToContactObjNoCheck(strResBody, CreateFileResInfo.class);
    }

    @Override
    public int getCmd() {
        return 732;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
