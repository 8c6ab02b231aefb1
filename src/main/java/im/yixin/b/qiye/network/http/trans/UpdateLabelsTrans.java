package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.UpdateLabelsReqInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 新建或修改标签
 */
public class UpdateLabelsTrans extends FNHttpsTrans {

    public UpdateLabelsTrans(UpdateLabelsReqInfo reqInfo) {
        super(2000, 2135);
        // The request stored here is what encode serializes.
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // A change to Label's fields changes what this parse produces.
        return buildJsonToContactObj(strResBody, Label.class);
    }

    @Override
    public int getCmd() {
        // Command code 624, returned unchanged on each call.
        return 624;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
