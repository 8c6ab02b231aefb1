/*
 * Holds the string keys of the feed content JSON; TeamsnsProtocol.getContent writes text, images
 * with w, h, name, md5, size and url, and urlshare with title, icon, desc and url from these
 * constants.
 */
package im.yixin.b.qiye.module.teamsns.protocol;

public class JSONKey {
    public static final String TITLE = "title";
    public static final String ICON = "icon";
    public static final String DESC = "desc";
    public static final String IMG = "img";//缩略图
    public static final String TEXT = "text";
    public static final String IMAGES = "images";
    public static final String URL = "url";
    public static final String NAME = "name";
    public static final String ZIPSIZE = "zipSize";
    public static final String MD5 = "md5";
    public static final String SIZE = "size";
    public static final String DURATION = "duration";
    public static final String EXT = "ext"; //后缀名
    public static final String W = "w";
    public static final String H = "h";
    public static final String PATH = "path";
    public static final String FILENAME = "filename";
    /**
     * Key of the nested link-share object, written only when a UrlShare is posted.
     */
    public static final String URL_SHARE = "urlshare";
    public static final String FILE_EXPIRE = "et";
    public static final String FILE_CREATE_TIME = "ct";
}
