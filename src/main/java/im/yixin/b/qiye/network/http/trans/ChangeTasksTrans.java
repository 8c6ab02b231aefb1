/*
 * Posts a Task as JSON under command 621 and parses the reply back into a Task, so the same class
 * is used for both the request and the result.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 新建或修改任务
 */
public class ChangeTasksTrans extends FNHttpsTrans {

    public ChangeTasksTrans(Task reqInfo) {
        super(2000, 2132);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        // The reply is parsed into the same Task class as the request, so callers cast the Object
        // result to Task.
        return buildJsonToContactObj(strResBody, Task.class);
    }

    @Override
    public int getCmd() {
        return 621;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
