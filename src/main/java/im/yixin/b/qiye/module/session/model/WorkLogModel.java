package im.yixin.b.qiye.module.session.model;

import java.util.List;

import java.io.Serializable;

/**
 * A work-log message (attachment type 11): title, remark, form lines, the app it belongs to and its mobile page.
 */
public class WorkLogModel implements Serializable {
    private String appId;
    private String title;
    private String remark;
    private List<String> form;
    private String mobileUrl;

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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<String> getForm() {
        return form;
    }

    public void setForm(List<String> form) {
        this.form = form;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }
}
