package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.module.todo.data.Comment;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.AddTaskCommentReqInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import java.util.HashMap;

/**
 * 添加任务评论
 */
public class AddTaskCommentTrans extends FNHttpsTrans {

    public AddTaskCommentTrans(AddTaskCommentReqInfo reqInfo) {
        super(2000, 2141);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String strResBody) throws HttpDataException {
        return buildJsonToContactObj(strResBody, Comment.class);
    }

    @Override
    public int getCmd() {
        // A fixed value, the same for every instance; it is hard-coded here rather than read from
        // the request.
        return 629;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
