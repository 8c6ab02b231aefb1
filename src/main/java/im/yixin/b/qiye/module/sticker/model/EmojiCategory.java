/*
 * Holds one system emoji category: its code, its highlight and normal icon URLs, a sort key and
 * its list of Emoji. sortExList removes non-normal entries from the list in place and orders the
 * rest by sort. genStickerList then turns each entry into a sticker item, with ecode as the
 * category. Categories compare by their own sort key.
 */
package im.yixin.b.qiye.module.sticker.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 单个表情分类配置
 */

public class EmojiCategory implements Serializable, Comparable<EmojiCategory> {

    /** 系统表情分类state */
    private int state;
    /** 系统表情分类Code */
    private String ecode;
    /** 系统表情分类已选中图标地址 */
    private String highlight;
    /** 系统表情分类未选中图标地址 */
    private String normal;
    /** 系统表情分类排序 */
    private int sort;
    /** 表情列表 */
    private List<Emoji> exList;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getEcode() {
        return ecode;
    }

    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    public String getHighlight() {
        return highlight;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public String getNormal() {
        return normal;
    }

    public void setNormal(String normal) {
        this.normal = normal;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public List<Emoji> getExList() {
        return exList;
    }

    public void setExList(List<Emoji> exList) {
        this.exList = exList;
    }

    /**
     * The same list object is cleared and refilled, so anyone holding the reference sees the
     * filtered order. Example: states [1,2,1] with sorts [5,1,3] keep the sorts 5 and 3, then sort
     * to [3,5].
     */
    public void sortExList() {
        List<Emoji> list = new ArrayList<Emoji>();
        for (int i = 0; i < exList.size(); i++) {
            if (exList.get(i).getState() == Emoji.STATE_NORMAL) {
                list.add(exList.get(i));
            }
        }
        exList.clear();
        exList.addAll(list);
        Collections.sort(exList);
    }

    public List<StickerItem> genStickerList() {
        if (exList == null) {
            // A null list gives an empty list rather than null.
            return new ArrayList<>(1);
        } else {
            List<StickerItem> rt = new ArrayList<>(exList.size());
            for (int i = 0, size = exList.size(); i < size; i++) {
                // Null entries are skipped, so the result can be shorter than exList.
                if (exList.get(i) != null) {
                    rt.add(exList.get(i).convertEmojiToSticker(ecode));
                }
            }
            return rt;
        }
    }

    @Override
    public int compareTo(EmojiCategory o) {
        // Ascending by sort, matching Emoji.compareTo.
        return this.sort - o.sort;
    }
}
