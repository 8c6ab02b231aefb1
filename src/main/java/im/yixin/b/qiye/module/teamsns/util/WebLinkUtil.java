/*
 * Finds web addresses in free text with Android's Patterns.WEB_URL and normalises one address for
 * opening. extractWebUrls keeps matches in text order with their offsets, and makeUrl turns a kept
 * address into one that starts with a lower-case scheme.
 */
package im.yixin.b.qiye.module.teamsns.util;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * 文本中的网址
 */
public class WebLinkUtil {

    /**
     * 一个网址及其在文本中的位置
     */
    public static class LinkSpec {
        public String url;
        /**
         * Offsets come from Matcher.start() and end(), so end is exclusive and
         * text.substring(start, end) equals url.
         */
        public int start;
        public int end;
    }

    /**
     * @param withoutScheme also take addresses written without "http://" (e.g. "www.a.com")
     */
    public static List<LinkSpec> extractWebUrls(String text, boolean withoutScheme) {
        List<LinkSpec> links = new ArrayList<>();
        if (text == null) {
            return links;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            String lower = url.toLowerCase(Locale.US);
            boolean hasScheme = lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("rtsp://");
            if (!hasScheme && !withoutScheme && !lower.startsWith("www.")) {
                continue;
            }
            LinkSpec spec = new LinkSpec();
            spec.url = url;
            spec.start = matcher.start();
            spec.end = matcher.end();
            links.add(spec);
        }
        return links;
    }

    /**
     * Adds "http://" to an address without a scheme and lower-cases the scheme.
     */
    public static String makeUrl(String url) {
        if (url == null) {
            return null;
        }
        String lower = url.toLowerCase(Locale.US);
        for (String scheme : new String[]{"http://", "https://", "rtsp://"}) {
            if (lower.startsWith(scheme)) {
                return scheme + url.substring(scheme.length());
            }
        }
        return "http://" + url;
    }
}
