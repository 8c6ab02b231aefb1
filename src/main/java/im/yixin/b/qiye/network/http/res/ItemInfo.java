/*
 * Holds three strings, title, img and mobileUrl, each with its own getter and setter. None depends
 * on another, and each reads null until its setter runs.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class ItemInfo implements Serializable {

    private String title;
    private String img;
    private String mobileUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }
}
