/*
 * Reads single typed values out of JSON object text. Each call parses params again and falls back
 * to a default when the text is empty or will not parse, or, for strings, when the value is empty.
 * All of them go through parseJsonObject, which logs and returns null instead of throwing. JsonKey
 * gathers common field names, and JsResponseType pairs result kinds with numeric codes.
 */
package im.yixin.b.qiye.module.webview;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.qiye.common.util.Logger;

public class JsonParseUtil {

    public static final String TAG = "JsonParserUtl";

    public static String getStringFromJsonByKey(String params, String jsonKey){
        return getStringFromJsonByKey(params,jsonKey,"");
    }

    /**
     * An empty string value counts as missing, so {"k":""} gives the default. A non-string value
     * comes back as its text, e.g. {"k":5} gives "5".
     */
    public static String getStringFromJsonByKey(String params, String jsonKey, String defaultString){
        if (TextUtils.isEmpty(params)) {
            return defaultString;
        }
        JSONObject jsonObject = parseJsonObject(params);
        if (jsonObject == null) {
            return defaultString;
        }

        String string = jsonObject.getString(jsonKey);
        if (TextUtils.isEmpty(string)) {
            return defaultString;
        }
        return string;
    }

    public static final int getIntFromJsonByKey(String params, String jsonKey){
        return getIntFromJsonByKey(params,jsonKey,0);
    }
    public static final int getIntFromJsonByKey(String params, String jsonKey, int Default){
        if (TextUtils.isEmpty(params)) {
            return Default;
        }
        JSONObject json = parseJsonObject(params);
        if (json == null) {
            return Default;
        }
        try {
            // fastjson's getIntValue returns 0 for a missing key rather than throwing. So {"a":1}
            // read with key "b" and Default 7 gives 0; Default applies only to empty or unparsable
            // params or a value that fails conversion.
            int defaultInt = json.getIntValue(jsonKey);
            return defaultInt;
        }catch (Exception e){}

        return Default;
    }

    public static final long getLongFromJsonByKey(String params, String jsonKey){
        return getLongFromJsonByKey(params,jsonKey,0);
    }
    public static final long getLongFromJsonByKey(String params, String jsonKey, long Default){
        if (TextUtils.isEmpty(params)) {
            return Default;
        }
        JSONObject json = parseJsonObject(params);
        if (json == null) {
            return Default;
        }
        try {
            // As with ints, a missing key gives 0 here, not Default.
            long defaultInt = json.getLongValue(jsonKey);
            return defaultInt;
        }catch (Exception e){}

        return Default;
    }

    public static final boolean getBooleanFromJsonByKey(String params, String jsonKey, boolean Default){
        if (TextUtils.isEmpty(params)) {
            return Default;
        }
        JSONObject json = parseJsonObject(params);
        if (json == null) {
            return Default;
        }
        try {
            // A missing key gives false here, not Default.
            boolean defaultBool = json.getBooleanValue(jsonKey);
            return defaultBool;
        }catch (Exception e){}

        return Default;
    }

    /**
     * With a null values argument, the raw stored object comes back. Otherwise the stored value is
     * converted to values' runtime class, and values itself is returned when the result is null:
     * values "" with {"k":12} gives "12".
     */
    public static <T> Object getValueFromJsonByKey(String params, String jsonKey, T values){
        if (TextUtils.isEmpty(params)) {
            return values;
        }
        JSONObject jsonObject = parseJsonObject(params);
        if (jsonObject == null) {
            return values;
        }

        if (values == null){
            return jsonObject.get(jsonKey);
        } else {
            Class<?> tClass = values.getClass();
            Object object = jsonObject.getObject(jsonKey, tClass);
            if (object == null) {
                return values;
            }
            return object;
        }
    }

    public static JSONArray getArrayFromJsonByKey(String params, String jsonKey){
        if (TextUtils.isEmpty(params)) {
            return null;
        }
        JSONObject jsonObject = parseJsonObject(params);
        if (jsonObject == null) {
            return null;
        }
        // Also returns null when the key is absent.
        return jsonObject.getJSONArray(jsonKey);
    }

    public static JSONObject parseJsonObject(String params) {
        try {
            // Any parse error is logged together with the raw params and turned into null, so
            // callers treat malformed text like empty text.
            return JSONObject.parseObject(params);
        } catch (Exception e) {
            Logger.logWithTag(TAG, "parseJsonObject error + params=" + params);
            return null;
        }
    }

    public interface JsonKey{
        String ID = "id";
        String TIP = "tip";
        String SIZE = "size";
        String DATA = "data";
        String KEY = "key";
        String CODE = "code";
        String MESSAGE = "message";
        String TITLE = "title";
        String COLOR = "color";
        String URL = "url";
        String FRIDEID = "frideId";
        String UID = "uid";
    }

    /**
     * Each constant carries a fixed numeric code read through getCode; all seven codes are
     * distinct, from 200 for SUCCESS to 500 for NOALIPAY.
     */
    public enum JsResponseType {
        SUCCESS(200),
        FAILURE(400),
        PARAMERROR(402),
        NOMETHOD(404),
        NOPERMISSION(403),
        DEVICE_PERMISSION(405),
        NOALIPAY(500);
        private int code;
        JsResponseType(int initCode){
            this.code = initCode;
        }

        public int getCode() {
            return code;
        }
    }
}
