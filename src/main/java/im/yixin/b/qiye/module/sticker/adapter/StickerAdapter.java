/*
 * Supplies one page of a StickerCategory's stickers to a grid, starting at startIndex and holding
 * at most maxItemSize() items; subclasses override that method to change the page size. Each cell
 * shows the sticker image through Loader, or a plus selector for an item with neither id nor URL,
 * along with an optional description label. Views are recycled through a StickerViewHolder kept in
 * the view tag.
 */
package im.yixin.b.qiye.module.sticker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.module.sticker.loader.Loader;
import im.yixin.b.qiye.module.sticker.model.StickerCategory;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.b.qiye.module.sticker.model.StickerItem;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 贴图适配器
 * <p/>
 */
public class StickerAdapter extends BaseAdapter {

    protected Context context;

    protected StickerCategory category;

    protected int startIndex;

    public StickerAdapter(Context context, StickerCategory category, int startIndex) {
        this.context = context;
        this.category = category;
        this.startIndex = startIndex;
    }

    @Override
    public int getCount() {
        // For example, 20 stickers with startIndex 16 give min(4, 8) = 4 cells.
        return Math.min(category.getStickers().size() - startIndex, maxItemSize());
    }

    /**
     * position is relative to the page; startIndex + position is the index in the whole category,
     * which getItemId also returns.
     */
    @Override
    public Object getItem(int position) {
        return category.getStickers().get(startIndex + position);
    }

    @Override
    public long getItemId(int position) {
        return startIndex + position;
    }

    class StickerViewHolder {

        public ImageView imageView;

        public TextView descLabel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StickerViewHolder holder;
        View view;
        // A new view gets its holder stored in the tag, and a recycled view reuses that holder.
        if (convertView == null) {
            view = View.inflate(context, R.layout.nim_sticker_picker_view, null);
            holder = new StickerViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.sticker_thumb_image);
            holder.descLabel = (TextView) view.findViewById(R.id.sticker_desc_label);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (StickerViewHolder) view.getTag();
        }

        StickerItem item = null;
        int itemIndex = startIndex + position;
        List<StickerItem> stickers = category.getStickers();
        int stickerSize = stickers != null ? stickers.size() : 0;
        // An index past the end, a null list or a null item returns the view without binding it.
        if (itemIndex >= stickerSize) {
            return view;
        }
        if (stickers != null) {
            item = stickers.get(itemIndex);
        }
        if (item == null) {
            return view;
        }
        // Every item is cast to StickerCollectionItem on both paths. An item whose id and URL are
        // both empty shows the plus selector; any other item is loaded by category, name, URL and
        // suffix.
        if ("collection".equals(item.getCategory()) || item.isSystemEmoji()) {
            StickerCollectionItem stickItem = (StickerCollectionItem) item;
            if (TextUtils.isEmpty(stickItem.getId()) && TextUtils.isEmpty(stickItem.getUrl())){
                holder.imageView.setImageResource(R.drawable.sticker_collection_emoticon_plus_selector);
            }else{
                Loader.getInstance().load(holder.imageView, null,
                        stickItem.getCategory(), stickItem.getName(), stickItem.getUrl(), stickItem.getSuffix(), false);
            }
        } else {
            StickerCollectionItem stickItem = (StickerCollectionItem) item;
            if (TextUtils.isEmpty(stickItem.getId()) && TextUtils.isEmpty(stickItem.getUrl())){
                holder.imageView.setImageResource(R.drawable.sticker_collection_emoticon_plus_selector);
            }else{
                Loader.getInstance().load(holder.imageView, null,
                        stickItem.getCategory(), stickItem.getName(), stickItem.getUrl(), stickItem.getSuffix(), false);
            }
        }

        // The description label is hidden when the description is empty, so a recycled view
        // doesn't keep an old label.
        if (TextUtils.isEmpty(item.getDesc())) {
            holder.descLabel.setVisibility(View.GONE);
        } else {
            holder.descLabel.setVisibility(View.VISIBLE);
            holder.descLabel.setText(item.getDesc());
        }

        return view;
    }

    /**
     * Page capacity of 8 for this adapter.
     */
    public int maxItemSize() {
        return 8;
    }
}
