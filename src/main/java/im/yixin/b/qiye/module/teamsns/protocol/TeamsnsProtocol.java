/*
 * Singleton front for team feed HTTP requests; most methods pass their arguments straight to
 * FNHttpClient. postFeed instead drives an upload-then-post sequence with ResUploadManager: it
 * uploads one image lacking a URL per round, re-enters itself from the upload callback, and once
 * every image has a URL builds the content JSON with getContent and sends it with the topic ids.
 * Progress lives in each ResImage's url, which the recursive call reads back from the same
 * resources list.
 */
package im.yixin.b.qiye.module.teamsns.protocol;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.teamsns.model.ResImage;
import im.yixin.b.qiye.module.teamsns.model.TSTopic;
import im.yixin.b.qiye.module.teamsns.model.UrlShare;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;

import java.util.ArrayList;
import java.util.List;

/**
 * http请求入口
 *
 */
public class TeamsnsProtocol {

    /**
     * Page size passed to tsGetFeedList by requestFeedList.
     */
    public static final int FEED_PAGE_NUM = 20;

    private static TeamsnsProtocol instance;

    private TeamsnsProtocol() {

    }

    public static synchronized TeamsnsProtocol getInstance() {
        if (instance == null) {
            instance = new TeamsnsProtocol();
        }
        return instance;
    }

    public void requestFeedList(long lastVersion, long firstVersion, boolean includeDel) {
        FNHttpClient.tsGetFeedList(FEED_PAGE_NUM, lastVersion, firstVersion, includeDel);
    }

    public void postFeed(final String text, final List<ResImage> resources, final UrlShare urlShare, final List<TSTopic> topics, final int draftId) {
        //检查文件上传
        ResImage resImage = checkResImageUpload(resources);
        if (resImage != null) {
            // Only the first image without a URL is uploaded here; the method returns at once and
            // the feed is sent later from the callback.
            ResUploadManager.getInstance().uploadImage(resImage, new ResUploadManager.ImageUploadComplete() {
                @Override
                public void onImageUploadComplete(ResImage info) {
                    //重新调用自己
                    if (draftId > 0) {
                        // Reached only when draftId is above 0; each completed upload overwrites
                        // the share icon, so with two pending images the icon ends as the second
                        // image's URL before the final round.
                        if (urlShare != null) {
                            urlShare.setIcon(info.getUrl());  //上传的图片覆盖之前的
                        }
                        postFeed(text, resources, urlShare, topics, draftId);
                    }
                }

                // ResUploadManager already clears the draft's sending mark on failure before this
                // is called.
                @Override
                public void onUploadError(int code, Throwable t) {

                }
            }, draftId);
            return;
        }
        // Stays null when topics is null or empty, so tsPutFeed receives null rather than an empty
        // list.
        ArrayList<Long> topicsList = null;
        if (topics != null) {
            for (TSTopic topic : topics) {
                if (topicsList == null) {
                    topicsList = new ArrayList<>(1);
                }
                topicsList.add(topic.getId());
            }
        }
        String content = getContent(text, resources, urlShare);
        FNHttpClient.tsPutFeed(content, topicsList, draftId);
    }

    public void getFeedTopicsList() {
        FNHttpClient.tsGetTopiclist();
    }

    public void postFeedComment(long fid, String text, long rid, long at) {
        // The comment body is sent as JSON text with a single text key, the same key feed content
        // uses.
        JSONObject json = new JSONObject();
        json.put("text", text);
        FNHttpClient.tsPutComment(fid, json.toJSONString(), rid, at);
    }

    public void deleteFeedComment(long fid, long cid) {
        FNHttpClient.tsRemoveComment(fid, cid);
    }

    public HttpTrans putSmile(long fid) {
        return FNHttpClient.tsPutSimle(fid);
    }

    public FNHttpsTrans removeSmile(long fid, long sid) {
        return FNHttpClient.tsRemoveSmile(fid, sid);
    }

    public void removeFeed(long fid) {
        FNHttpClient.tsRemoveFeed(fid);
    }

    public void getFeedDetail(long fid) {
        FNHttpClient.tsGetFeed(fid, true);
    }

    public void getUserFeedList(long before, long uid) {
        FNHttpClient.tsGetUserFeedList(uid, before);
    }

    public void getCommentTextList(long lastversion, long cmd) {
        FNHttpClient.tsGetCommentList(1, lastversion, cmd);
    }

    public void getMsgList(long time, boolean isTop) {
        FNHttpClient.tsGetMsg(time, isTop);
    }

    public void setTime(long mid, long time) {
        FNHttpClient.tsSetTime(mid, time);
    }

    public void getCount(int mid, boolean getSmile, boolean getText) {
        FNHttpClient.tsCount(mid, getSmile, getText);
    }

    public void deleteAllMsg() {
        FNHttpClient.tsDelMsgAll();
    }

    /**
     * Returns the first resource, in list order, whose url is empty, or null when all are uploaded
     * or the list is empty; postFeed uses it to pick the next upload.
     */
    private ResImage checkResImageUpload(List<ResImage> resources) {
        if (TeamsnsUtil.listEmpty(resources)) {
            return null;
        }
        for (ResImage res : resources) {
            if (TextUtils.isEmpty(res.getUrl())) {
                return res;
            }
        }
        return null;
    }

    /**
     * Builds an object with text, an images array of objects holding w, h, name, md5, size and
     * url, and a urlshare object holding title, icon, desc and url; images is present even when
     * empty and urlshare only when urlShare is non-null, so text hi with no images and no share
     * gives just text and an empty images array.
     */
    private String getContent(String text, List<ResImage> resources,  UrlShare urlShare) {
        JSONObject json = new JSONObject();
        try {
            json.put(JSONKey.TEXT, text);

            JSONArray imagesJson = new JSONArray();
            if (!TeamsnsUtil.listEmpty(resources)) {
                for (ResImage res : resources) {
                    JSONObject jsonItem = new JSONObject();
                    jsonItem.put(JSONKey.W, res.getW());
                    jsonItem.put(JSONKey.H, res.getH());
                    jsonItem.put(JSONKey.NAME, res.getName());
                    jsonItem.put(JSONKey.MD5, res.getMd5());
                    jsonItem.put(JSONKey.SIZE, res.getSize());
                    jsonItem.put(JSONKey.URL, res.getUrl());
                    imagesJson.add(jsonItem);
                }
            }
            json.put(JSONKey.IMAGES, imagesJson);

            if (urlShare != null) {
                JSONObject jsonItem = new JSONObject();
                jsonItem.put(JSONKey.TITLE, urlShare.getTitle());
                jsonItem.put(JSONKey.ICON, urlShare.getIcon());
                jsonItem.put(JSONKey.DESC, urlShare.getDesc());
                jsonItem.put(JSONKey.URL, urlShare.getUrl());
                json.put(JSONKey.URL_SHARE, jsonItem);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return json.toString();
    }

}
