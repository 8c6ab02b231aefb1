/*
 * Reports a finished upload to the server as command 0x38b (907), one below the push registration
 * call. The caller fills a ReqInfo with the file's name, address and size. encode passes it to
 * FNHttpsParser.buildObjToJson, and decode expects only a status reply, mapped onto NoResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.res.NoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.io.Serializable;
import java.util.HashMap;

/**
 * nos上传凭证回报
 *
 */
public class NosUploadRecordTrans extends FNHttpsTrans {

    /**
     * Keeps the ReqInfo as the request data that encode reads later through getReqData.
     */
    public NosUploadRecordTrans(ReqInfo reqData){
        super(2000, 2172);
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
        return 0x00038b; //907;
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

        /*
        文件名(含扩展名)
         */
        private String fileName;

        /*
            文件上传后的url地址
         */
        private String fileUrl;

        /*
            文件大小(Byte字节)
         */
        private long fileSizeByte;


        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        /**
         * The size is a long, so values beyond the int limit of 2147483647 bytes (about 2 GB) are
         * carried without overflow.
         */
        public long getFileSizeByte() {
            return fileSizeByte;
        }

        public void setFileSizeByte(long fileSizeByte) {
            this.fileSizeByte = fileSizeByte;
        }
    }
}
