/*
 * Queries user status under command 405 and, unlike most transactions, parses the reply itself.
 * decode rejects an empty reply, runs buildJsonArrayToObj, and copies the code, message and list
 * into the base result fields. The parse never throws; failures come back as code -1 with an empty
 * list.
 */
package im.yixin.b.qiye.network.http.trans;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.network.http.policy.BaseResult;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.GetUserStatusReqInfo;
import im.yixin.b.qiye.network.http.res.GetUserStatusResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetUserStatusTrans extends FNHttpsTrans {

    public GetUserStatusTrans(GetUserStatusReqInfo reqBean){
        super(2000, 2013);
        setReqData(reqBean);
    }

    @Override
    public int getCmd() {
        return 405;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String result) throws HttpDataException {
        // TextUtils.isEmpty is true for both null and "", so either one raises HttpDataException
        // before any parsing.
        if (TextUtils.isEmpty(result)) {
            throw new HttpDataException("result is null");
        }
        BaseResult<List<GetUserStatusResInfo>> bean =  buildJsonArrayToObj(result);
        // 处理返回结果
        setResCode(bean.getCode());
        setResMsg(bean.getMsg());
        // Callers read the parsed list through the result data; the raw string returned below is
        // not the parsed object.
        setResData((Serializable)bean.getBody());

        return result;
    }

    public static BaseResult<List<GetUserStatusResInfo>> buildJsonArrayToObj(String json) {
        BaseResult<List<GetUserStatusResInfo>> r = new BaseResult<List<GetUserStatusResInfo>>();
        try {
            // Set first so the body is an empty list, not null, whenever the code is not 200,
            // "result" is missing, or parsing fails.
            r.setBody(new ArrayList<GetUserStatusResInfo>());             //默认为空列表
            JSONObject obj = (JSONObject) JSON.parse(json);
            r.setCode(obj.getInteger("code"));
            r.setMsg(obj.getString("msg"));

            Object object = obj.get("result");
            // Only a code of 200 with a non-null "result" fills the list. For example,
            // {"code":200,"result":[{...}]} yields one entry, while {"code":500} keeps the empty
            // list.
            if (r.getCode() == 200 && object != null) {
                r.setBody(JSONArray.parseArray(object.toString(),GetUserStatusResInfo.class));
                r.setCode(200);
            }
        } catch (Exception ex) {
            Logger.log("EnterGroupByQRTrans::buildJsonToObject error!==" + ex.getMessage());
            r.setCode(-1);
        } finally {
            // Returning from finally hands back r even if something in the catch block throws.
            return r;
        }

    }
}
