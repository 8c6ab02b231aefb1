package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;

/**
 * Type 21 attachment: a tip from an app aide (such as attendance) with a title, a content line,
 * the app it belongs to and the page it opens. Its fields are also what a favourite of it stores
 * as JSON, so each has a getter and a setter.
 */
public class AppAideTipAttachment extends BaseAttachment {
    private String appId;
    private String title;
    private String content;
    private String url;
    private long time;

    public AppAideTipAttachment() {
        super(21);
    }

    @Override
    protected void parseData(JSONObject data) {
        appId = data.getString("appId");
        title = data.getString("title");
        content = data.getString("content");
        url = data.getString("url");
        time = data.getLongValue("time");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("appId", appId);
        data.put("title", title);
        data.put("content", content);
        data.put("url", url);
        data.put("time", time);
        return data;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
