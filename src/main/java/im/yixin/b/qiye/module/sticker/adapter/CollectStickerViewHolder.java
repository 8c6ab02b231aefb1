/*
 * Binds one StickerCollectionItem to a square grid cell, where an item with an empty id is the add
 * placeholder. In edit mode the placeholder is made invisible but keeps its slot, and real
 * stickers show a checkbox whose state comes from the adapter's shared selection. Outside edit
 * mode the checkbox is hidden and the placeholder shows the plus drawable. The activity's item
 * click handler also toggles the public checkbox directly.
 */
package im.yixin.b.qiye.module.sticker.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.qiye.common.util.Logger;
import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.b.qiye.module.sticker.loader.Loader;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.qiye.R;

public class CollectStickerViewHolder extends BaseViewHolder {

    private static final String TAG = "CollectStickerViewHolder";

    public ImageView imgSticker;
    public CheckBox cbSelected;

    @Override
    protected void inflate() {
        imgSticker = (ImageView) view.findViewById(R.id.image);
        ViewGroup.LayoutParams params = imgSticker.getLayoutParams();
        // Sizes the image to the adapter's square cell size, read once when the cell is inflated.
        params.width = getAdapter().getImageSize();
        params.height = params.width;
        imgSticker.setLayoutParams(params);
        cbSelected = (CheckBox) view.findViewById(R.id.check);
    }

    @Override
    protected void refresh(Object stick) {
        StickerCollectionItem item = (StickerCollectionItem) stick;
        Logger.debug(TAG, "refresh() called position=" + position + " data=" + stick);
        boolean isPlus = isPlus(item);
        // Reset first, since a recycled cell may have been made invisible as the placeholder.
        view.setVisibility(View.VISIBLE);
        if (getAdapter().isEditMode()) {
            if (isPlus) {
                view.setVisibility(View.INVISIBLE);
            } else {
                imgSticker.setVisibility(View.VISIBLE);
                cbSelected.setVisibility(View.VISIBLE);
                Loader.getInstance().load(imgSticker, null,
                        item.getCategory(), item.getName(), item.getUrl(), item.getSuffix(), false);
                // position is the holder's current grid position, which is the same key the
                // activity uses in its selection map.
                cbSelected.setChecked(getAdapter().isChecked(position, false));
            }
        } else {
            cbSelected.setVisibility(View.INVISIBLE);
            imgSticker.setVisibility(View.VISIBLE);
            if (isPlus) {
                // Clears any sticker image left from a recycled cell before the plus drawable is
                // loaded.
                imgSticker.setImageDrawable(null);
                ImageLoaderHelper.display(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.plus)), imgSticker);
            } else {
                Loader.getInstance().load(imgSticker, null,
                        item.getCategory(), item.getName(), item.getUrl(), item.getSuffix(), false);
            }
        }
    }

    private boolean isPlus(StickerCollectionItem item) {
        return TextUtils.isEmpty(item.getId());
    }

    @Override
    protected int getResId() {
        return R.layout.item_edit_collect_sticker;
    }

    @Override
    protected CollectStickerAdapter getAdapter() {
        BaseListAdapter adapter = super.getAdapter();
        return (CollectStickerAdapter) adapter;
    }
}
