package im.yixin.b.qiye.module.work.model;


import im.yixin.b.qiye.module.work.WorkConfig;
import im.yixin.qiye.common.util.NumberParser;

import java.io.Serializable;

/**
 * One app of the work panel, as the app list call sends it: its id, name, icon and page,
 * whether it shows, its order, and the red dot the client puts on it.
 */
public class AppItem implements Serializable, Comparable<AppItem> {

    private static final long serialVersionUID = 1L;

    private String appId;
    private String appName;
    private String icon;
    private String url;
    private int visible;
    private String sortNum;
    private transient int commonSort;
    private transient WorkConfig.RedDotType type;
    private transient int count;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public String getSortNum() {
        return sortNum;
    }

    public void setSortNum(String sortNum) {
        this.sortNum = sortNum;
    }

    public int getCommonSort() {
        return commonSort;
    }

    public void setCommonSort(int commonSort) {
        this.commonSort = commonSort;
    }

    public WorkConfig.RedDotType getType() {
        return type;
    }

    public void setType(WorkConfig.RedDotType type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Natural order: by sortNum, smallest first; an item without a numeric sortNum goes last.
     */
    @Override
    public int compareTo(AppItem other) {
        Integer mine = NumberParser.parseInteger(sortNum);
        Integer theirs = NumberParser.parseInteger(other.sortNum);
        if (mine == null) {
            return theirs == null ? 0 : 1;
        }
        if (theirs == null) {
            return -1;
        }
        return mine.compareTo(theirs);
    }
}
