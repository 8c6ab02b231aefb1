/*
 * Converts request objects to JSON text with fastjson and parses reply envelopes of code, msg and
 * result into BaseResult. buildJsonToObj maps result only when code is 200, while
 * buildJsonToObjNoCheck maps it for any code. Both log failures, set code -1 and still return the
 * result from finally.
 */
package im.yixin.b.qiye.network.http.policy;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.network.http.res.NoResInfo;

import java.io.Serializable;

public class FNHttpsParser {

    /**
     * Returns null when fastjson yields null or throws, and "{}" when the text is empty.
     */
    public static String buildObjToJson(Serializable obj) {
        String ret = null;
        try {
            Object jsonObj = JSON.toJSON(obj);
            if (jsonObj == null) {
                return null;
            }
            ret = jsonObj.toString();
            if (TextUtils.isEmpty(ret)) {
                ret = FNHttpsPolicy.emptyJson;
            }
        } catch (Exception e) {
            Logger.error("fnhttpparser::buildJsonToObject error!==" + e.getMessage());
        } finally {
            return ret;
        }
    }

    public static <T> BaseResult buildJsonToObj(String json, Class<T> tClass, final String p) {

        BaseResult<T> ret = new BaseResult<>();
        try {
            // The body starts as a fresh instance, so replies that are not 200 still carry a
            // non-null body. tClass needs a no-argument constructor, or the whole parse ends with
            // code -1.
            ret.setBody(tClass.newInstance());
            // A reply that is not a JSON object fails this cast and ends with code -1.
            JSONObject jsonObject = (JSONObject) JSON.parse(json);
            ret.setCode(jsonObject.getInteger("code"));
            ret.setMsg(jsonObject.getString("msg"));
            Object jsonObj = jsonObject.get("result");
            if (ret.getCode() == 200 && jsonObj != null) {
                String jsonStr = jsonObj.toString();
                //有进制数据直接强制赋值
                if (!TextUtils.isEmpty(p)) {
                    // Wraps the payload under the key p: p "list" and result [1,2] give
                    // {"list":[1,2]}, so an array or a scalar fills one field of tClass.
                    jsonStr = "{\"" + p + "\":" + jsonObj.toString() + "}";
                }

                // NoResInfo keeps the default instance, and the result is not parsed into it.
                if (tClass != NoResInfo.class) {
                    ret.setBody(JSON.parseObject(jsonStr, tClass));
                }
                ret.setCode(200);
            }
        } catch (Exception e) {
            Logger.error("fnhttpsparser::buildJsonToObject error!==" + e.getMessage());
            ret.setCode(-1);
        } finally {
            return ret;
        }
    }

    public static <T> BaseResult buildJsonToObjNoCheck(String json, Class<T> tClass, final String p) {

        BaseResult<T> ret = new BaseResult<>();
        try {
            // The code starts at -1, so a failure before the reply's code is read reports -1.
            ret.setCode(-1);
            ret.setBody(tClass.newInstance());
            JSONObject jsonObject = (JSONObject) JSON.parse(json);
            ret.setCode(jsonObject.getInteger("code"));
            ret.setMsg(jsonObject.getString("msg"));
            Object jsonObj = jsonObject.get("result");
            if (jsonObj != null) {
                String jsonStr = jsonObj.toString();
                //有进制数据直接强制赋值
                if (!TextUtils.isEmpty(p)) {
                    jsonStr = "{\"" + p + "\":" + jsonObj.toString() + "}";
                }
                // The body is parsed whatever the code, so error payloads also reach it.
                ret.setBody(JSON.parseObject(jsonStr, tClass));
            }
        } catch (Exception e) {
            Logger.error("fnhttpsparser::buildJsonToObject error!==" + e.getMessage());
            ret.setCode(-1);
        } finally {
            return ret;
        }
    }
}
