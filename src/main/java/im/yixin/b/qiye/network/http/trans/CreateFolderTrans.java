/*
 * Creates a folder and tags the returned folder with the disk type the request asked for. encode
 * sends the CreateFolderReqInfo as JSON. decode parses the reply into CreateFolderResInfo with
 * "files" as the key argument. Only on success does it read the parsed result back through
 * getResData and set the disk type on the first file, so the request object must still be held
 * when decode runs. getCmd reports 736.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.CreateFolderReqInfo;
import im.yixin.b.qiye.network.http.res.CreateFileResInfo;
import im.yixin.b.qiye.network.http.res.CreateFolderResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;
import java.util.List;

/**
 *创建文件夹，返回的首个文件按请求的 bizType 标记网盘类型
 */
public class CreateFolderTrans extends FNHttpsTrans {
    public CreateFolderTrans(CreateFolderReqInfo clsReqData) {
        super(2000, 2152);
        setReqData(clsReqData);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        Object res = buildJsonToContactObjNoCheck(strResBody, CreateFolderResInfo.class, "files");
        // Tagging happens only when isSuccess holds; otherwise the parse result is returned
        // untouched.
        if (isSuccess()){
            // The cast relies on the parse call just above having stored its result as the
            // response data.
            CreateFolderResInfo resInfo = (CreateFolderResInfo) getResData();
            List<CreateFileResInfo> files = resInfo.getFiles();
            // A null or empty files list leaves nothing to tag.
            if(files != null && files.size() > 0){
                CreateFolderReqInfo reqInfo = (CreateFolderReqInfo) getReqData();
                // Any bizType other than 0 becomes disk type 1: bizType 0 gives 0, while 2 or -1
                // both give 1. Only index 0 is tagged; later entries keep whatever disk type they
                // were parsed with.
                files.get(0).setDiskType(reqInfo.getBizType() == 0 ? 0:1);
            }
        }
        return res;
    }

    @Override
    public int getCmd() {
        return 736;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
