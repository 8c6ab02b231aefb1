/*
 * Wraps an AddFavorReqInfo as an HTTPS transaction: encode serializes it to JSON with
 * FNHttpsParser, and decode maps the reply body to a FavorListResInfo.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.AddFavorReqInfo;
import im.yixin.b.qiye.network.http.res.FavorListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 添加收藏
 */
public class AddFavorTrans extends FNHttpsTrans {

    public AddFavorTrans(AddFavorReqInfo reqInfo) {
        super(2000, 2088);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // Unlike the sibling transactions, which call buildJsonToContactObj, this one uses the
        // inherited NoCheck variant of the parser.
        return buildJsonToContactObjNoCheck(strResBody, FavorListResInfo.class);
    }

    @Override
    public int getCmd() {
        return 438;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
