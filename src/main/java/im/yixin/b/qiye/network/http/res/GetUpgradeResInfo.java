/*
 * Holds nine stored values: two int flags, version and versionCode as strings, title and content
 * text, packUrl, a long size and an md5 string. No method compares versions or checks the md5; the
 * class only keeps what its setters receive.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class GetUpgradeResInfo implements Serializable {

    /**
     * existUpdate and enforce are ints, not booleans, so an unset value reads 0, and the class
     * imposes no range on either.
     */
    private int existUpdate;
    private int enforce;
    private String version;
    /**
     * versionCode is a String, so ordering two codes as text would place "10" before "9".
     */
    private String versionCode;
    private String title;
    private String content;
    private String packUrl;
    private long size;
    private String md5;

    public int getExistUpdate() {
        return existUpdate;
    }

    public void setExistUpdate(int existUpdate) {
        this.existUpdate = existUpdate;
    }

    public int getEnforce() {
        return enforce;
    }

    public void setEnforce(int enforce) {
        this.enforce = enforce;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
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

    public String getPackUrl() {
        return packUrl;
    }

    public void setPackUrl(String packUrl) {
        this.packUrl = packUrl;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
