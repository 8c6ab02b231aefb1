/*
 * Serializable grouping, keyed by companyId, of three lists: apps, msgPassList apps and banners.
 * The lists are stored and returned as given, without copies, so callers share the same list
 * objects and get null for any list never set.
 */
package im.yixin.b.qiye.module.work.model;

import java.util.List;

import java.io.Serializable;

/**
 * A company's part of the app list: its apps, the apps reached through messages, and its banners.
 */
public class CompanyItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String companyId;
    private List<AppItem> appList;
    /**
     * Holds the same AppItem type as appList, so these items sort by AppItem's natural order too.
     */
    private List<AppItem> msgPassList;
    private List<BannerBean> bannerList;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public List<AppItem> getAppList() {
        return appList;
    }

    public void setAppList(List<AppItem> appList) {
        this.appList = appList;
    }

    public List<AppItem> getMsgPassList() {
        return msgPassList;
    }

    public void setMsgPassList(List<AppItem> msgPassList) {
        this.msgPassList = msgPassList;
    }

    public List<BannerBean> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerBean> bannerList) {
        this.bannerList = bannerList;
    }

}
