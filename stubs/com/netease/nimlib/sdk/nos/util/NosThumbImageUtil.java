// Local stand-in for the IM SDK (NosThumbImageUtil): builds the address of a stored image's thumbnail.
package com.netease.nimlib.sdk.nos.util;

import com.netease.nimlib.sdk.nos.model.NosThumbParam;

public class NosThumbImageUtil {

    /** The stand-in stores no separate thumbnails; the parameters travel in the query for the loader. */
    public static String makeImageThumbUrl(String url, NosThumbParam.ThumbType type, int width, int height) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        String mode = type == NosThumbParam.ThumbType.Crop ? "z" : "x";
        return url + (url.contains("?") ? "&" : "?") + "thumbnail=" + width + mode + height;
    }
}
