/*
 * Keeps the sticker category index and the user's collected stickers, with an in-memory list and
 * the collections table kept in step. init() builds the collection category from the table. The
 * add, delete, move and update methods each edit that list, write the matching change through
 * StickersCollectionsTableHelper, and then send the same RemoteUtils message. init() must run
 * before any of these methods, because reset() leaves collectionStickers null.
 */
package im.yixin.b.qiye.module.sticker.model;

import android.text.TextUtils;

import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.b.qiye.model.dao.table.StickersCollectionsTableHelper;
import im.yixin.b.qiye.module.sticker.helper.StickerHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StickerCategoryData {
    private static final String TAG = "StickerCategoryData";
    // 全部分类
    public Map<String, StickerCategory> indexes = new HashMap<>();
    // 使用中的分类
    public List<StickerCategory> categoriesInUse = new ArrayList<>();
    // 收藏表情
    public StickerCategory collectionStickers;

    /**
     * Package-private, so only code in this package can create instances.
     */
    StickerCategoryData() {}

    public void reset() {
        indexes.clear();
        categoriesInUse.clear();
        collectionStickers = null;
    }

    /**
     * Rebuilds the index from scratch but leaves categoriesInUse as it is.
     */
    public void init() {
        indexes.clear();
        initCollectionStickers();
    }

    /**
     * Matches by id when both ids are non-empty and equal, otherwise falls back to comparing MD5s
     * case-insensitively. For example, ids "7" and "8" differ, but MD5s "ab12" and "AB12" still
     * make the items equal. Items with neither a shared id nor a shared MD5 are never equal.
     */
    private boolean isEqual(StickerCollectionItem second, StickerCollectionItem third) {
        boolean equal = false;
        if (!TextUtils.isEmpty(second.getId()) && !TextUtils.isEmpty(third.getId())) {
            equal = TextUtils.equals(second.getId(), third.getId());
        }
        if (!equal) {
            if (!TextUtils.isEmpty(second.getMd5()) && !TextUtils.isEmpty(third.getMd5())) {
                String md5second = second.getMd5().toUpperCase();
                String md5third = third.getMd5().toUpperCase();
                equal = TextUtils.equals(md5second, md5third);
            }
        }
        return equal;
    }

    private void initCollectionStickers() {
        collectionStickers = new StickerCategory();
        collectionStickers.setName("collection");
        collectionStickers.setSystem(false);
        indexes.put(collectionStickers.getName(), collectionStickers);

        // Copy-on-write list, so readers can iterate it while the edit methods replace its
        // contents.
        List<StickerItem> list = new CopyOnWriteArrayList<>();

        List stickers = loadCollectStickersFromLocal();

        // A null query result leaves the category with an empty list rather than none.
        if (stickers != null)
            list.addAll(stickers);

            collectionStickers.setStickers(list);
    }

    private List<StickerCollectionItem> loadCollectStickersFromLocal() {
        return StickersCollectionsTableHelper.queryAllStickers();
    }

    public synchronized boolean addCollectStickers(List<StickerCollectionItem> data) {
        if(data == null) {
            return false;
        }
        List<StickerItem> stickers = collectionStickers.getStickers();
        if(stickers == null) {
            return false;
        }
        // Removes entries equal to incoming ones so a re-added sticker is not listed twice, and
        // passes whether anything was removed to addStickers. The incoming items then go to the
        // end of the list.
        boolean isCreateTable = stickers.removeAll(data);
        stickers.addAll(data);
        boolean isInsertData = StickersCollectionsTableHelper.addStickers(data, isCreateTable);

        RemoteUtils.sendRemoteWithData(3000, 3017, null);

        return isInsertData;
    }

    /**
     * Each id is wrapped in an id-only placeholder. The live entry that matches it through isEqual
     * supplies the category and name used to find and delete its local file. If nothing matches,
     * the placeholder itself is used, with no category or name set.
     */
    public synchronized boolean deleteCollectStickers(long[] data) {
        if(data == null) {
            return false;
        }
        List<StickerItem> stickers = collectionStickers.getStickers();
        if(stickers == null) {
            return false;
        }
        int n = data.length;
        List<StickerItem> tmpStickers = new ArrayList<StickerItem>(n);
        for (long oneData : data) {
            StickerCollectionItem itemTmp = new StickerCollectionItem();
            itemTmp.setId(String.valueOf(oneData));
            tmpStickers.add(itemTmp);

            StickerCollectionItem target = itemTmp;
            for (StickerItem one : stickers) {
                if (one instanceof StickerCollectionItem && isEqual((StickerCollectionItem) one, itemTmp)) {
                    target = (StickerCollectionItem) one;
                    break;
                }
            }

            // 删除表情文件
            String filePath = StickerHelper.getStickerLocalPath(target.getCategory(), target.getName());
            if(!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if(file.exists()) {
                    file.delete();
                }
            }
        }
        // The live entries are compared with the id-only placeholders through their equals, and
        // then the same ids are deleted from the table.
        stickers.removeAll(tmpStickers);
        boolean isDeleteData = StickersCollectionsTableHelper.deleteStickers(data);

        RemoteUtils.sendRemoteWithData(3000, 3017, null);

        return isDeleteData;
    }

    /**
     * Each item to move is found in the live list by equals and has its fields copied in with
     * update(). The list is then rebuilt in its natural order, and only the changed items are
     * written back with reorderStickers.
     */
    public void moveCollectStickers(List<StickerCollectionItem> toMoveStickers) {
        if(toMoveStickers == null) {
            return;
        }
        List stickers = collectionStickers.getStickers();
        if(stickers != null) {
            List<StickerCollectionItem> tmpStickers = new ArrayList<>();
            for(Object one: stickers) {
                StickerCollectionItem itemTmp = (StickerCollectionItem)one;
                tmpStickers.add(itemTmp);
            }

            List<StickerCollectionItem> toUpdate = new ArrayList<StickerCollectionItem>(toMoveStickers.size());

            for (StickerCollectionItem itemMove : toMoveStickers) {
                Iterator iterator = stickers.iterator();
                while(iterator.hasNext()) {
                    StickerCollectionItem stickerCollectionItem = (StickerCollectionItem) iterator.next();

                    if (itemMove.equals(stickerCollectionItem)) {
                        stickerCollectionItem.update(itemMove);
                        toUpdate.add(stickerCollectionItem);
                        break;
                    }
                }
            }
            // The order comes from StickerCollectionItem's compareTo, so it reflects the fields
            // update() just copied in. The live list is then cleared and refilled from this copy.
            Collections.sort(tmpStickers);
            stickers.clear();
            stickers.addAll(tmpStickers);

            StickersCollectionsTableHelper.reorderStickers(toUpdate);

            RemoteUtils.sendRemoteWithData(3000, 3017, null);
        }
    }

    /**
     * A match found by equals is updated in place and then goes to toDelete if its state becomes
     * 2, or to toUpdate otherwise. An unmatched item is inserted unless its state is already 2.
     * For example, local [A, B] with incoming [A' state 2, C state 1] ends as sorted [B, C], with
     * A deleted and C inserted in the table.
     */
    public void updateCollectStickers(List<StickerCollectionItem> toUpdateOrInsertItems) {
        if(toUpdateOrInsertItems == null) {
            return;
        }
        List<StickerCollectionItem> tmpStickers = new ArrayList<StickerCollectionItem>();
        List stickers = collectionStickers.getStickers();
        // Unlike the other edit methods, a null list is replaced by an empty one instead of
        // returning early.
        if (stickers == null) {
            stickers = new ArrayList();
            collectionStickers.setStickers(stickers);
        }
        for (Object one : stickers) {
            StickerCollectionItem itemTmp = (StickerCollectionItem) one;
            tmpStickers.add(itemTmp);
        }

        List<StickerCollectionItem> toUpdate = new ArrayList<StickerCollectionItem>(); // 更新
        List<StickerCollectionItem> toDelete = new ArrayList<StickerCollectionItem>(); // 删除
        List<StickerCollectionItem> toInsert = new ArrayList<StickerCollectionItem>(); // 插入
        // Matching searches the snapshot, not toInsert, so an unmatched item that appears twice in
        // the input is inserted twice.
        for (StickerCollectionItem item : toUpdateOrInsertItems) {
            boolean haveToUpdate = false;
            Iterator iterator = tmpStickers.iterator();

            StickerCollectionItem stickerCollectionItem = null;
            while (iterator.hasNext()) {
                stickerCollectionItem = (StickerCollectionItem) iterator.next();

                if (item.equals(stickerCollectionItem)) {
                    stickerCollectionItem.update(item);
                    if (stickerCollectionItem.getState() == 2) {
                        toDelete.add(stickerCollectionItem);
                    } else {
                        toUpdate.add(stickerCollectionItem);
                    }
                    haveToUpdate = true;
                    break;
                }
            }
            if (!haveToUpdate) {
                if (item.getState() != 2) {
                    toInsert.add(item);
                }
            }
        }
        // 更新本地收藏表情
        tmpStickers.removeAll(toDelete);
        // Inserted items join after the deletions, and the whole list is re-sorted before it
        // replaces the live contents.
        tmpStickers.addAll(toInsert);
        Collections.sort(tmpStickers);
        stickers.clear();
        stickers.addAll(tmpStickers);
        StickersCollectionsTableHelper.updateStickers(toInsert, toDelete, toUpdate);

        RemoteUtils.sendRemoteWithData(3000, 3017, null);
    }

    /**
     * Returns the live list, not a copy.
     */
    public synchronized List<StickerCategory> getCategories() {
        return categoriesInUse;
    }
}
