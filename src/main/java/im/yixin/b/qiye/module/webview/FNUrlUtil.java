/*
 * Keeps two host allow-lists in preferences as JSON array text and adds parameters to URLs opened
 * in the web view. receiveWebAppList stores the server's lists from a finished transaction. When a
 * list comes back empty, it writes ServerConfig hosts only if nothing is stored yet. isFnWebAPP
 * and isOauthUrl read those stored strings to decide whether a URL's host is listed, so the lists
 * must be saved first: a missing preference makes both checks return false. urlAppendsTicket and
 * addRobustness put query parameters onto a URL, and buildGetReqParam joins an object's non-null
 * declared fields into a query string.
 */
package im.yixin.b.qiye.module.webview;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import im.yixin.b.qiye.common.env.ServerConfig;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.res.QueryWebListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.util.DigestHelper;
import im.yixin.b.qiye.network.http.util.SecretHelper;
import im.yixin.app.qiye.model.state.AppState;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * H5类
 */

public class FNUrlUtil {
    /**
     * The two lists are handled separately, so an empty alist can leave the stored web list alone
     * while a non-empty blist still overwrites the OAuth list. getResData must return a
     * QueryWebListResInfo, or the cast throws ClassCastException.
     */
    public static void receiveWebAppList(FNHttpsTrans transaction) {
        QueryWebListResInfo resData = (QueryWebListResInfo) transaction.getResData();
        List<String> alist = resData.getAlist();
        if(alist!=null && alist.size()>0) {
            FNPreferences.OUR_WEB_LIST.put(JSON.toJSONString(alist));
        } else {
            saveDefaultOurWebList();
        }

        List<String> blist = resData.getBlist();
        if(blist!=null && blist.size()>0) {
            FNPreferences.OUR_OAUTH_LIST.put(JSON.toJSONString(blist));
        } else {
            saveDefaultOurOauthList();
        }
    }

    /**
     * Writes the ServerConfig OAuth hosts only when no non-empty value is stored yet, so a list
     * saved from an earlier server reply survives a later empty reply.
     */
    public static final void saveDefaultOurOauthList() {
        String alist = FNPreferences.OUR_OAUTH_LIST.getString(null);
        if (StringUtils.isEmpty(alist)){
            List<String> list = ServerConfig.getOauthHosts();
            FNPreferences.OUR_OAUTH_LIST.put(JSON.toJSONString(list));
        }
    }

    /**
     * Follows the same rule for the web list, seeded from ServerConfig.getContactHosts instead.
     */
    public static final void saveDefaultOurWebList() {
        String alist = FNPreferences.OUR_WEB_LIST.getString(null);
        if (StringUtils.isEmpty(alist)){
            List<String> list = ServerConfig.getContactHosts();
            FNPreferences.OUR_WEB_LIST.put(JSON.toJSONString(list));
        }
    }

    // 是否是本应用的webApp地址
    public static boolean isFnWebAPP(String url) {
        // A null preference means neither a server list nor a default was ever saved, so no URL
        // counts as listed.
        String strList = FNPreferences.OUR_WEB_LIST.getString(null);
        if(strList==null){
            return false;
        }
        String host = null;
        try {
            // A malformed URL only prints the exception and leaves host null, so the method
            // returns false.
            host = new URL(url).getHost();
        } catch ( MalformedURLException e ) {
            e.printStackTrace();
        }
        if(host==null){
            return false;
        }

        JSONArray jsonArray = JSONArray.parseArray(strList);
        if(jsonArray!=null) {
            for (int index = 0; index < jsonArray.size(); ++index) {
                String domain = jsonArray.getString(index);

                if(domain!=null) {
                    // 截取port
                    if (domain.contains(":")) {
                        domain = domain.substring(0, domain.indexOf(":"));
                    }
                }
                if (domain!=null && domain.equalsIgnoreCase(host)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean checkUrlEqual(String url ,String host){
        // 防止URL端口出现
        if(url!=null && url.contains(":")){
            url = url.substring(0, url.indexOf(":"));
        }

        if (url==null) {
            return false;
        }

        return url.equalsIgnoreCase(host);
    }

    // 是否是使用本应用进行 oauth2 的地址
    public static boolean isOauthUrl(String url) {
        // Uses the same host matching as isFnWebAPP but against the OAuth list, so a host may pass
        // one check and fail the other.
        String strList = FNPreferences.OUR_OAUTH_LIST.getString(null);
        if(strList==null){
            return false;
        }
        String host = null;
        try {
            host = new URL(url).getHost();
        } catch ( MalformedURLException e ) {
            e.printStackTrace();
        }
        if(host==null){
            return false;
        }

        JSONArray jsonArray = JSONArray.parseArray(strList);

        if(jsonArray!=null) {
            for (int index = 0; index < jsonArray.size(); ++index) {
                String domain = jsonArray.getString(index);
                if(domain!=null) {
                    // 截取port
                    if (domain.contains(":")) {
                        domain = domain.substring(0, domain.indexOf(":"));
                    }
                }

                if (domain!=null && domain.equalsIgnoreCase(host)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Makes st the first query parameter. For ticket T: "a?b=1" becomes "a?st=T&b=1", "a?" becomes
     * "a?st=T", "a#f" becomes "a?st=T#f" and "a" becomes "a?st=T". A null url throws
     * NullPointerException.
     */
    public static String urlAppendsTicket(String url, String st) {
        String target = url;
        if (url.contains("?")) {
            int length = url.length();
            int index = url.indexOf("?");
            // The index check makes sure the first '?' is also the trailing one, so "a?b?" takes
            // the else branch and becomes "a?st=T&b?".
            if (url.endsWith("?") && (index == length -1)) {
                target = target + "st=" + st;
            } else {
                String first = url.substring(0, index);
                String last = url.substring(index+1, length);
                target = first + "?st=" + st + "&" + last;
            }
        }else if (url.contains("#")){
            // With a fragment but no query, the new query must go before '#'; anything after '#'
            // would be read as part of the fragment.
            int index = url.indexOf("#");
            String first = url.substring(0, index);
            String last = url.substring(index, url.length());
            target = first + "?st=" +st+last;
        } else {
            target = target + "?st=" + st;
        }

        return target;
    }

    /**
     * 1. 给url添加 uid,uid使用base64编码
     * 2. 最后使用 timestamp,拼key,加签URL
     */
    public static String addRobustness(String url){
        // The signature is computed over the raw base64 uid, while the URL carries its URL-encoded
        // form, so the receiver must decode it before verifying. For example, "p" becomes
        // "p?uid=...&timestamp=...&signature=...".
        String account = AppState.getAccount();
        // A null account throws NullPointerException at getBytes; the bytes use the platform
        // default charset.
        final String uid = SecretHelper.base64Encode(account.getBytes());
        String uidEncode;
        try {
            uidEncode = URLEncoder.encode(uid, "UTF-8");
        } catch ( UnsupportedEncodingException e ) {
            e.printStackTrace();
            uidEncode = uid;
        }
        // The millisecond timestamp and the raw uid are the values signed with
        // FNHttpsPolicy.getKey2.
        final String timestamp = "" + System.currentTimeMillis();

        String signature = DigestHelper.getURLSign(FNHttpsPolicy.getKey2(), timestamp, uid);
        StringBuilder builder = new StringBuilder();
        // Picks '&' when url already has a query, so "p?x=1" becomes
        // "p?x=1&uid=...&timestamp=...&signature=...".
        builder.append(url).append(url.contains("?")? "&" : "?").append("uid=").append(uidEncode).append("&").
                append("timestamp=").append(timestamp).append("&").append("signature=").append(signature);
        return builder.toString();
    }

    public static String wrapUrlWithSignature(String url) {
        return addRobustness(url);
    }


    /**
    * 将model中非null的属性拼成get请求的字符串
    * @param model
    * @return
    */
    public static String buildGetReqParam(Object model) {
        // Reads only fields declared on the model's own class, not inherited ones. A private field
        // makes field.get throw IllegalAccessException, which is printed and that field skipped.
        // Values are joined through their toString. For public fields a="x", b=null, c=2 the
        // result is "a=x&c=2"; a null model returns null and a model with no set fields returns
        // "".
        if (model == null) {
            return null;
        }
        Class<?> clazz = model.getClass();
        Field[] fields = clazz.getDeclaredFields();
        String result = "";
        for (int i = 0, length = fields.length; i < length; i++) {
            Field field = fields[i];
            Object x;
            try {
                x = field.get(model);
                // Logs every field, including those with null values that are left out of the
                // result.
                Logger.log(field.getName() + "==" + x);
                if (x != null) {
                    if (result.length() == 0) {
                        result += (field.getName() + "=" + x);
                    } else {
                        result += ("&" + field.getName() + "=" + x);
                    }
                }
            } catch ( IllegalAccessException e ) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
