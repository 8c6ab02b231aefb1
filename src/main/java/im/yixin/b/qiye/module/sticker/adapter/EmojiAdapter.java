/*
 * Supplies one page of emoji cells starting at startIndex, with each page ending in a delete key.
 */
package im.yixin.b.qiye.module.sticker.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import im.yixin.b.qiye.module.sticker.model.EmojiManager;
import im.yixin.qiye.R;

/**
 * emoji表情适配器
 * <p/>
 */
public class EmojiAdapter extends BaseAdapter {

    private Context context;

    private int startIndex;

    public EmojiAdapter(Context context, int startIndex) {
        this.context = context;
        this.startIndex = startIndex;
    }

    @Override
    public int getCount() {
        // A page holds up to 27 emoji plus the delete key. For example, with 60 emoji and
        // startIndex 56, the count is min(5, 28) = 5: four emoji, then the delete key at
        // emojiIndex 60.
        return Math.min(EmojiManager.getDisplayCount() - startIndex + 1, 28);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return startIndex + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.nim_emoji_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imgEmoji);
        int displayCount = EmojiManager.getDisplayCount();
        int emojiIndex = startIndex + position;
        // On a full page the delete key sits at position 27; on the last page it falls where
        // emojiIndex equals displayCount. A fresh view is inflated on every call.
        if (position == 27 || emojiIndex == displayCount) { // 删除键
            imageView.setBackgroundResource(R.drawable.nim_emoji_del);
        } else if (emojiIndex < displayCount) { // 表情
            Drawable bitmap = EmojiManager.getDisplayDrawable(context, emojiIndex);
            imageView.setBackgroundDrawable(bitmap);
        }
        return view;
    }

}
