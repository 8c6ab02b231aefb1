/*
 * Sends a DeleteFavorReqInfo as JSON under command 434 and decodes the reply into
 * FavorDeleteResInfo. It follows the same steps as FetchFavorTrans, which uses command 432 in this
 * package.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.DeleteFavorReqInfo;
import im.yixin.b.qiye.network.http.res.FavorDeleteResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 删除收藏
 */
public class DeleteFavorTrans extends FNHttpsTrans {

    public DeleteFavorTrans(DeleteFavorReqInfo reqInfo) {
        super(2000, 2087);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // The result is a FavorDeleteResInfo. Any HttpDataException from parsing is passed on to
        // the caller, not caught.
        return buildJsonToContactObj(strResBody, FavorDeleteResInfo.class);
    }

    @Override
    public int getCmd() {
        return 434;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
