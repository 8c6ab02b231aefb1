/*
 * Serializable bean holding the fields of one aide message, filled either through its setters or
 * by convertFromMsg, which copies a tip attachment's values in. The factory sets seven of the
 * twelve fields and leaves the rest at their Java defaults.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.session.attachment.AppAideTipAttachment;
import java.io.Serializable;
import java.util.List;

/**
 * 应用助手消息
 */
public class AppAideInfo implements Serializable {

    private String msgId;
    private String appId;
    private String title;
    private String headTitle;
    private String img;
    private String content;
    private String mobileUrl;
    /**
     * form is a list stored and returned by reference and is null until setForm runs;
     * convertFromMsg never sets it.
     */
    private List<String> form;
    private long time;
    /**
     * needUrlTrans and needUrlEncode are ints rather than booleans, so they read as 0 when unset,
     * which is their state after convertFromMsg.
     */
    private int needUrlTrans;
    private int needUrlEncode;
    private boolean newOA;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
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

    public String getHeadTitle() {
        return headTitle;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getNeedUrlTrans() {
        return needUrlTrans;
    }

    public void setNeedUrlTrans(int needUrlTrans) {
        this.needUrlTrans = needUrlTrans;
    }

    public int getNeedUrlEncode() {
        return needUrlEncode;
    }

    public void setNeedUrlEncode(int needUrlEncode) {
        this.needUrlEncode = needUrlEncode;
    }

    public boolean isNewOA() {
        return newOA;
    }

    public void setNewOA(boolean newOA) {
        this.newOA = newOA;
    }

    /**
     * An app-aide tip message as a row of the aide list: its title heads the row.
     */
    public static AppAideInfo convertFromMsg(String msgId, AppAideTipAttachment tip) {
        // Each call builds a new instance; msgId comes from the argument, and every other value
        // comes from the tip.
        AppAideInfo info = new AppAideInfo();
        info.setMsgId(msgId);
        // tip is dereferenced with no null check, so a null tip throws NullPointerException here.
        info.setAppId(tip.getAppId());
        // The same tip title fills both headTitle and title, so the two are equal on a converted
        // message; img, form, needUrlTrans, needUrlEncode and newOA keep null, null, 0, 0 and
        // false.
        info.setHeadTitle(tip.getTitle());
        info.setTitle(tip.getTitle());
        info.setContent(tip.getContent());
        info.setMobileUrl(tip.getUrl());
        info.setTime(tip.getTime());
        return info;
    }
}
