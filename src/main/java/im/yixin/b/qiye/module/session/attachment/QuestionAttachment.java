/*
 * Holds the fields of a type 20 questionnaire message. parseData reads them from the attachment
 * data and packData writes them back under the same keys. A key missing from the data leaves its
 * string null and questionId 0. The setters let other code fill the object before packing.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Type 20 attachment: a questionnaire posted to a team. Its fields are also what a favourite of
 * it stores as JSON, so each has a getter and a setter.
 */
public class QuestionAttachment extends BaseAttachment {
    private long questionId;
    private String appId;
    private String headTitle;
    private String title;
    private String content;
    private String mobileUrl;
    private List<String> form;

    public QuestionAttachment() {
        super(20);
    }

    @Override
    protected void parseData(JSONObject data) {
        // getLongValue gives 0 for a missing key, where getString gives null.
        questionId = data.getLongValue("questionId");
        appId = data.getString("appId");
        headTitle = data.getString("headTitle");
        title = data.getString("title");
        content = data.getString("content");
        mobileUrl = data.getString("mobileUrl");
        // form is read only when its key is present, so otherwise it keeps its current value,
        // which is null on a new object. getString turns a stored JSON array into its text, and
        // parseArray reads that text back as a list of strings.
        if (data.containsKey("form")) {
            form = JSON.parseArray(data.getString("form"), String.class);
        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("questionId", questionId);
        data.put("appId", appId);
        data.put("headTitle", headTitle);
        data.put("title", title);
        data.put("content", content);
        data.put("mobileUrl", mobileUrl);
        // The list is put as it stands, so a form parsed by parseData is written back under the
        // same key.
        data.put("form", form);
        return data;
    }

    public long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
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

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public List<String> getForm() {
        return form;
    }

    public void setForm(List<String> form) {
        this.form = form;
    }
}
