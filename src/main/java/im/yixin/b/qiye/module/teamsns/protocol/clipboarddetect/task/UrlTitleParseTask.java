/*
 * Fills a UrlTask's title, description and icon URL for a web page using Jsoup. The background
 * work parses the HTML given to the constructor when it is non-empty, otherwise it downloads the
 * page. It then takes the document title, the first link whose rel ends in "icon" (falling back to
 * the first suitable img) and the first meta description. An exception leaves the fields as far as
 * they got, and the base class reports them either way. parseHtml instead reads a page in chunks,
 * cuts out its head by string search, extracts the same fields and downloads the icon to local
 * storage to fill iconData.
 */
package im.yixin.b.qiye.module.teamsns.protocol.clipboarddetect.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import im.yixin.app.qiye.common.media.picker.cache.BitmapTransform;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.storage.FileType;
import im.yixin.qiye.common.storage.StorageManager;
import im.yixin.b.qiye.common.util.hash.HashUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UrlTitleParseTask extends UrlTask {

    /**
     * Chunk size for reading the page in parseHtml.
     */
    private static final int READ_BUFFER_SIZE = 4096;

    /**
     * Literal markers searched for by parseHtml in the lowercased head text; the description
     * marker matches only when content=" directly follows the quoted name value ending in
     * description.
     */
    private static final String HTML_TITLE_TAG_START = "<title>";
    private static final String HTML_TITLE_TAG_END = "</title>";
    private static final String HTML_DESC_MARK_START = "description\" content=\"";
    private static final String HTML_DESC_MARK_END = "\"";
    private static final String HTML_REF_MARK_START = "rel=\"";
    private static final String HTML_REF_MARK_END = "\"";
    private static final String HTML_ICON_MARK = "icon";
    private static final String HTML_ICON_URL_START = "href=\"";
    private static final String HTML_ICON_URL_END = "\"";

    /**
     * Bounds of the head section that parseHtml cuts out.
     */
    private static final String HTML_HEAD_TAG_START = "<head";
    private static final String HTML_HEAD_TAG_END = "</head>";

    /**
     * HTML comment delimiters used by isInAnnotataion to skip a head tag inside a comment.
     */
    private static final String HTML_ANNOTATION_TAG_START = "<!--";
    private static final String HTML_ANNOTATION_TAG_END = "-->";

    /**
     * Optional page HTML; when non-empty it is parsed instead of fetching the URL.
     */
    private String webHtmlContent;

    /**
     * 从url获取网页标题和图标
     */
    public UrlTitleParseTask(String url, String webHtmlContent, UrlParseListener listener) {

        super(url, listener);

        this.webHtmlContent = webHtmlContent;
    }

    @Override
    protected Void doInBackground(String... params) {
        return parseHtmlWithSoup();
    }

    /**
     * Fetches the page first and falls back to webHtmlContent only when the fetch throws
     * IOException; returns null when neither yields a document.
     */
    private Document getDocument() {
        Document doc = null;
        try {
            doc = Jsoup.connect(urlString).get();
        } catch (IOException e) {
            e.printStackTrace();
            if (!TextUtils.isEmpty(webHtmlContent)) {
                doc = Jsoup.parse(webHtmlContent);
            }
        }
        return doc;
    }


    private Void parseHtmlWithSoup() {
        Document doc = null;

        try {
            // Supplied HTML takes precedence; a failed fetch leaves doc null.
            if (!TextUtils.isEmpty(webHtmlContent)) {
                doc = Jsoup.parse(webHtmlContent);
            } else {
                try {
                    doc = Jsoup.connect(urlString).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Without a document the fields keep their defaults, so the listener receives empty
            // strings and no icon.
            if (doc == null) {
                return null;
            }
            title = doc.title();

            Uri uri = Uri.parse(urlString);

            // The selector's regex matches rel values ending in "icon", such as "icon", "shortcut
            // icon" or "apple-touch-icon", but not "apple-touch-icon-precomposed"; only the first
            // match is used.
            Elements iconLinks = doc.head().select("link[rel~=.*icon$]");
            //判读是否解析到网页icon
            Element elementIconLink = iconLinks.first();
            if (elementIconLink != null) {
                String iconString = elementIconLink.attr("href");
                if (iconString.startsWith("//")) {
                    iconUrl = uri.getScheme() + ":" + iconString;
                } else if (!TextUtils.isEmpty(iconString)) {
                    // Other hrefs are resolved against the page URL, so "f.ico" on a page at
                    // /a/b.html becomes /a/f.ico on the same host; a malformed URL gives "", which
                    // leads to the image fallback below.
                    iconUrl = resolveUrl(urlString, iconString);
                }
            }

            //判断是否解析到图片,一般解析第一个图片
            if (TextUtils.isEmpty(iconUrl)) {
                // Runs when no icon link was found or its href was empty or could not be resolved.
                iconUrl = getWebFirstImage(doc.getElementsByTag("img"), urlString);
            }

            //解析描述,一般为网页描述
            Elements descLinks = doc.head().select("meta[name=description]");
            Element elementDescLink = descLinks.first();
            // desc changes only when a description meta exists; its content attribute may still be
            // empty.
            if (elementDescLink != null) {
                String descString = elementDescLink.attr("content");
                desc = descString;
            }
        } catch (Exception e) {
            // Everything is caught, so a failure after the title is read still lets the title be
            // reported.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses java.net.URL's relative resolution, so an absolute href comes back as an absolute URL
     * and "../x" climbs one directory.
     */
    private static String resolveUrl(String base, String relative) {
        try {
            return new URL(new URL(base), relative).toString();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    private static String getWebFirstImage(Elements listDocImages, String baseUri) {
        // Each image gets the page URL as base so absUrl can resolve relative sources.
        for (Element urlImage : listDocImages) {
            urlImage.setBaseUri(baseUri);
            // Uses src when it is non-empty, otherwise data-src.
            String attr = !TextUtils.isEmpty(urlImage.attr("src")) ? "src" : "data-src";
            String absoluteUrl = urlImage.absUrl(attr);
            String srcURL = urlImage.attr(attr);

            // Skipped: images with no source, three ad or feed hosts, and URLs containing "ads" as
            // a whole word; for example a path "/ads/b.png" is skipped but "/uploads/b.png" is
            // not, since the regex needs word boundaries around "ads".
            if (TextUtils.isEmpty(srcURL)) {
                continue;
            } else if (absoluteUrl.contains("doubleclick.net")) {//过滤
                continue;
            } else if (absoluteUrl.contains("feedburner.com")) {
                continue;
            } else if (absoluteUrl.contains("feedsportal.com")) {
                continue;
            } else if (absoluteUrl.matches(".*\\bads\\b.*")) {
                continue;
            }
            return absoluteUrl;
        }
        // "" when there are no images or every one was skipped.
        return "";
    }

    /**
     * Stream-based path: reads until the closing head tag, parses only the head section, and
     * downloads the icon so iconData can be set.
     */
    private Void parseHtml() {

        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (url == null)
            return null;

        try {
            // url link
            URLConnection conn = url.openConnection();
            conn.setRequestProperty("accept", "text/html");

            // connect
            conn.connect();

            // Cancellation is checked after connecting and after every chunk so a cancelled task
            // stops reading early.
            if (isCancelled())
                return null;

            boolean foundIt = false;
            boolean finished = false;
            String theEncode = null;
            // Offsets into htmlStrBuilder of the first character after "<head" and of "</head>",
            // or of the end of the text appended so far.
            int headStartIndex = 0, headEndIndex = 0;
            StringBuilder htmlStrBuilder = new StringBuilder();

            // read content
            byte[] byteBuffer = new byte[READ_BUFFER_SIZE];
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            while (finished != true) {
                int byteBufferReadCount = bis.read(byteBuffer);
                if (byteBufferReadCount <= 0)
                    break; // exception
                if (isCancelled())
                    return null;

                // get charset encoding
                try {
                    final String contentType = conn.getContentType();
                    final int equalSign = contentType.indexOf("charset=");
                    theEncode = contentType.substring(equalSign + 8, contentType.length());
                } catch (Exception e) {
                    // ignore
                }

                // to string
                String text = new String(byteBuffer);

                // find data and write
                if (!foundIt) {
                    int headStartTagIndex = 0;

                    // Finds the first "<head" in this chunk that isInAnnotataion does not place
                    // inside an HTML comment; afterwards the index points past the tag name or is
                    // -1.
                    do {
                        headStartTagIndex = text.indexOf(HTML_HEAD_TAG_START, headStartTagIndex);
                        if (headStartTagIndex < 0) {
                            break;
                        } else {
                            headStartTagIndex += HTML_HEAD_TAG_START.length();
                            if (!isInAnnotataion(headStartTagIndex, text)) {
                                break;
                            }
                        }
                    } while (true);

                    // Chunks read before the head tag was found are not appended, so offsets in
                    // this chunk are also offsets in htmlStrBuilder.
                    if (headStartTagIndex >= 0) {
                        foundIt = true;
                        htmlStrBuilder.append(text);

                        // headStartTagIndex already points past the head tag
                        headStartIndex = headStartTagIndex;
                        int headEndTagIndex = text.indexOf(HTML_HEAD_TAG_END, headStartIndex);
                        if (headEndTagIndex < 0) {
                            headEndIndex = text.length();
                        } else {
                            headEndIndex = headEndTagIndex;
                            finished = true;
                        }
                    }
                } else {
                    // Once the head has been found, every later chunk is appended and headEndIndex
                    // grows by the chunk length until "</head>" appears, so it stays a builder
                    // offset.
                    htmlStrBuilder.append(text);

                    int headEndTagIndex = text.indexOf(HTML_HEAD_TAG_END);
                    if (headEndTagIndex >= 0) {
                        headEndIndex += headEndTagIndex;
                        finished = true;
                    } else {
                        headEndIndex += text.length();
                    }
                }
            }

            // read finished
            if (foundIt && finished) {
                // cut content between <head" and /head>, then toLowerCase
                String htmlStr = htmlStrBuilder.substring(headStartIndex, headEndIndex);
                // Lowercasing makes the marker search case-insensitive, but it also lowercases the
                // extracted title, description and icon URL.
                htmlStr = htmlStr.toLowerCase();

                // title
                int titleStartIndex = htmlStr.indexOf(HTML_TITLE_TAG_START);
                // The end tag is searched for past the start tag; the start-index check below
                // rejects a missing start tag.
                int titleEndIndex = htmlStr.indexOf(HTML_TITLE_TAG_END,
                        titleStartIndex + HTML_TITLE_TAG_START.length());
                if (titleStartIndex >= 0
                        && titleEndIndex > titleStartIndex) {
                    title = htmlStr.substring(titleStartIndex + HTML_TITLE_TAG_START.length(),
                            titleEndIndex);
                }

                // desc
                int descStartIndex = htmlStr.indexOf(HTML_DESC_MARK_START);
                int descEndIndex = htmlStr.indexOf(HTML_DESC_MARK_END,
                        descStartIndex + HTML_DESC_MARK_START.length());
                if (descStartIndex >= 0
                        && descEndIndex > descStartIndex) {
                    desc = htmlStr.substring(descStartIndex + HTML_DESC_MARK_START.length(),
                            descEndIndex);
                }

                // === icon ===
                // mark rel
                int refStart = 0;
                // Scans each rel="..." value in order, moving refStart past its closing quote, and
                // stops at the first value containing "icon".
                boolean foundAttr = false;
                while (true) {
                    int refStartIndex = htmlStr.indexOf(HTML_REF_MARK_START, refStart);
                    if (refStartIndex < 0)
                        break;
                    refStartIndex += HTML_REF_MARK_START.length();
                    int refEndIndex = htmlStr.indexOf(HTML_REF_MARK_END, refStartIndex);
                    if (refEndIndex < 0)
                        break;
                    refStart = refEndIndex + HTML_REF_MARK_END.length();
                    String refString = htmlStr.substring(refStartIndex, refEndIndex);
                    refString = refString.toLowerCase();
                    if (refString.contains(HTML_ICON_MARK)) {
                        foundAttr = true;
                        break;
                    }
                }

                // mark
                if (foundAttr) {
                    // mark href
                    int iconStartIndex = htmlStr.indexOf(HTML_ICON_URL_START, refStart);
                    // Both indexes are searched from just after the matching rel value, so the
                    // href is found when it follows rel, as in <link rel="icon" href="/f.ico">.
                    int iconEndIndex = htmlStr.indexOf(HTML_ICON_URL_END, iconStartIndex + HTML_ICON_URL_START.length());
                    if (iconStartIndex >= 0
                            && iconEndIndex > iconStartIndex) {
                        String webIconUrl = htmlStr.substring(iconStartIndex + HTML_ICON_URL_START.length(),
                                iconEndIndex);

                        // get extension
                        String extension = FileUtil.getFileExtension(webIconUrl);

                        // make local url if we need
                        if (webIconUrl.indexOf("://") < 0) {
                            // Only root-relative paths gain the page's protocol and host; an href
                            // like "f.ico" stays relative.
                            if (webIconUrl.startsWith("/")) {
                                webIconUrl = url.getProtocol() + "://" + url.getHost() + webIconUrl;
                            }
                        }

                        // need download and update
                        String iconLocalPath = "";
                        // The local file name is a hash of the icon URL plus its extension, if one
                        // was found, placed under the image file type.
                        String iconFileId = HashUtils.hash(webIconUrl);
                        if (!TextUtils.isEmpty(extension)) {
                            iconFileId = iconFileId + "." + extension;
                        }
                        iconLocalPath = StorageManager.getFilePath(iconFileId, FileType.TYPE_IMAGE);
                        boolean downloadResult = downloadFile(webIconUrl, iconLocalPath);
                        // iconData is set only after a successful download, from the bitmap
                        // decoded from the saved file.
                        if (downloadResult && !TextUtils.isEmpty(iconLocalPath)) {
                            // convert to binary data

                            Bitmap bitmap = BitmapFactory.decodeFile(iconLocalPath);
                            iconData = BitmapTransform.toByteArray(bitmap, true);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Searches from just after "<head" for the next "<!--" and "-->". No closing marker means the
     * tag is not in a comment, and an opening marker before the next closing one means any comment
     * starts later. Only a closing marker with no opening one before it places the tag inside a
     * comment. For "<!-- <head> -->" the next "-->" has no "<!--" before it, so this returns true.
     * Only the current chunk is searched.
     */
    private boolean isInAnnotataion(int headStartTagIndex, String text) {
        int annoStartTagIndex = text.indexOf(HTML_ANNOTATION_TAG_START, headStartTagIndex);
        int annoEndTagIndex = text.indexOf(HTML_ANNOTATION_TAG_END, headStartTagIndex);

        if (annoEndTagIndex < 0) {
            return false;
        } else if ((annoStartTagIndex > 0) && (annoEndTagIndex > annoStartTagIndex)) {
            return false;
        } else {
            return true;
        }
    }
}
