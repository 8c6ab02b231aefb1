/*
 * Grid adapter for the collection screen. It holds the edit-mode flag and the selection map passed
 * in by the activity, and view holders read both when drawing. It also computes a square cell size
 * of a quarter of the screen width, for example 270 px on a 1080 px wide screen.
 */
package im.yixin.b.qiye.module.sticker.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;

import java.util.List;

public class CollectStickerAdapter extends BaseListAdapter<StickerCollectionItem> {

    private int imageSize;
    private boolean isEditMode;
    private SparseBooleanArray checkItems = new SparseBooleanArray();

    public CollectStickerAdapter(Context context, List<StickerCollectionItem> origData, ViewHolderProvider provider, SparseBooleanArray checkItems) {
        super(context, origData, provider);
        this.checkItems = checkItems;
        imageSize = DensityUtils.getScreenWidth() / 4;
    }

    public int getImageSize() {
        return imageSize;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean isEdit) {
        // Notifies only when the flag actually changes.
        if (isEditMode != isEdit){
            notifyDataSetChanged();
        }
        isEditMode = isEdit;
    }

    /**
     * Positions absent from the shared map return valueIfKeyNotFound.
     */
    public boolean isChecked(int position, boolean valueIfKeyNotFound) {
        return checkItems.get(position, valueIfKeyNotFound);
    }
}
