/*
 * Builds request URLs for the drive service. constructRequestUrl picks a base address and appends
 * the service alias. It then adds a query string made of an optional method parameter and
 * name/value pairs, each URL-encoded. appendParam writes one encoded name=value piece and is used
 * for the method parameter.
 */
package im.yixin.b.qiye.module.clouddisk.util.network;

import im.yixin.b.qiye.common.env.Env;
import im.yixin.b.qiye.common.env.ServerConfig;

import java.net.URLEncoder;

public class NetworkUtils {

    /**
     * 构造网络请求URL
     */
    public static String constructRequestUrl(String serviceAlias, String method, Object[] params) {
        StringBuilder URL = new StringBuilder();
        // The base is the configured server setting plus "/drive/" when one is set; otherwise the
        // release or test host is chosen from the app environment.
        URL.append(ServerConfig.getServerSetting() != null ? ServerConfig.getServerSetting() + "/drive/"
                : ServerConfig.getAppEnv().equals(Env.REL) ? "https://yunpan.service.example/drive/" : "https://yunpan-test.service.example/drive/");
        URL.append(serviceAlias);
        if (method != null || (params != null && params.length > 0)) {
            URL.append("?");
        }
        if (method != null) {
            appendParam(URL, "method", method);
        }
        if (params != null) {
            // params is read as alternating name/value entries, stepping two per pass through the
            // i++ below; a pair whose value is null is left out. Example: method "list" with
            // params {"dir", 7} gives "<base>file?method=list&dir=7".
            for (int i = 0; i < params.length; i++) {
                if (params[i + 1] != null) {
                    URL.append("&");
                    URL.append(URLEncoder.encode(params[i].toString()));
                    URL.append("=");
                    URL.append(URLEncoder.encode(params[i + 1].toString()));
                }
                i++;
            }
        }

        return URL.toString();
    }

    public static void appendParam(StringBuilder sb, String name, Object value) {
        String str = "";
        if (value instanceof String) {
            str = (String) value;
        } else if (value instanceof Number) {
            str = ((Number) value).toString();
        } else {
            // Any other value goes through string concatenation, so a null value becomes the text
            // "null".
            str += value;
        }
        sb.append(name);
        sb.append("=");
        sb.append(URLEncoder.encode(str));
    }
}
