/*
 * Serializable holder for one URL, reached only through its getter and setter.
 */
package im.yixin.b.qiye.module.telemeeting.telbean;

import java.io.Serializable;

/**
 * 电话会议失败推送中的按钮打开的网址
 */
public class TelBtn implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
