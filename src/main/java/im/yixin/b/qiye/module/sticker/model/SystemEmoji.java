/*
 * Holds system emoji categories with a time tag, filters and orders them, and converts them into
 * sticker categories. genStickerCategory() converts the list as it currently stands, so any
 * filtering and ordering depends on sortEmoji() having run first.
 */
package im.yixin.b.qiye.module.sticker.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SystemEmoji implements Serializable {

    private long timetag;

    private List<EmojiCategory> list;

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public List<EmojiCategory> getList() {
        return list;
    }

    public void setList(List<EmojiCategory> list) {
        this.list = list;
    }

    /**
     * Keeps only categories whose state is 1 and sorts them by EmojiCategory's natural order, then
     * sorts each category's own list. A null or empty list is left untouched.
     */
    public void sortEmoji(){
        if(this.list != null && this.list.size()>0){
            List<EmojiCategory> cList = new ArrayList<EmojiCategory>();
            for(int i=0;i<this.list.size();i++){
                if(this.list.get(i).getState() ==1 ){
                    cList.add(this.list.get(i));
                }
            }
            this.list.clear();
            this.list.addAll(cList);
            Collections.sort(this.list);

            for(EmojiCategory category:this.list){
                category.sortExList();
            }
        }
    }

    /**
     * Each non-null category becomes a system-emoji StickerCategory named and titled by its ecode.
     * A null or empty list yields a new empty list, never null.
     */
    public List<StickerCategory> genStickerCategory(){
        if(this.list != null && this.list.size()>0){
            List<StickerCategory> stickerCategorys = new ArrayList<StickerCategory>();
            for(EmojiCategory category:this.list){
                if(category != null){
                    StickerCategory stickerCategory = new StickerCategory();

                    stickerCategory.setName(category.getEcode());
                    stickerCategory.setTitle(category.getEcode());

                    stickerCategory.setStickers(category.genStickerList());
                    stickerCategory.setSystemEmoji(true);

                    stickerCategorys.add(stickerCategory);
                }
            }
            return stickerCategorys;
        }else{
            return  new ArrayList<StickerCategory>(1);
        }
    }
}
