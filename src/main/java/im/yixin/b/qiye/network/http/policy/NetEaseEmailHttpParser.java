/*
 * Parses replies whose envelope carries a string code and a payload under "var" into BaseResult.
 * NetEaseHttpResCode turns the string into the numeric code and message. The body is parsed for
 * any code, and any failure is logged and gives code -1.
 */
package im.yixin.b.qiye.network.http.policy;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.network.http.code.NetEaseHttpResCode;

public class NetEaseEmailHttpParser {
    public static <T> BaseResult buildJsonToObjNoCheck(String json, Class<T> tClass, final String p) {

        BaseResult<T> ret = new BaseResult<>();
        try {
            ret.setCode(-1);
            ret.setBody(tClass.newInstance());
            JSONObject jsonObject = (JSONObject) JSON.parse(json);
            // A reply that is not a JSON object fails the cast above and ends with code -1.
            NetEaseHttpResCode code = new NetEaseHttpResCode(jsonObject.getString("code"));
            ret.setCode(code.getCode());
            ret.setMsg(code.getMsg());
            Object jsonObj = jsonObject.get("var");
            if (jsonObj != null) {
                String jsonStr = jsonObj.toString();
                //有进制数据直接强制赋值
                if (!TextUtils.isEmpty(p)) {
                    JSONObject wrapped = new JSONObject();
                    // Unlike FNHttpsParser, the payload goes in as a string: p "data" with var
                    // {"a":1} gives {"data":"{\"a\":1}"}, so the field named p must accept text.
                    wrapped.put(p, jsonObj.toString());
                    jsonStr = wrapped.toJSONString();
                }
                ret.setBody(JSON.parseObject(jsonStr, tClass));
            }
        } catch (Exception e) {
            Logger.error("NetEaseEmailHttpParser::buildJsonToObject error!==" + e.getMessage());
            ret.setCode(-1);
        } finally {
            return ret;
        }
    }
}
