/*
 * Shows picture messages in a GridView, one square cell per PicGroupItem in list order. Each cell
 * shows its group label only when its group number differs from the previous item's, so a group's
 * items must sit next to each other in the list and the caller must set index on each. The picture
 * is loaded with Glide from the thumbnail path, else the local path, else the remote url. A
 * message without an image attachment gets a default drawable.
 */
package im.yixin.b.qiye.module.session.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.R;

import java.util.List;

/**
 * The pictures of a session in a grid, newest first. The first picture of each month group
 * carries the group's label.
 */
public class PicGroupAdapter extends BaseAdapter {

    /**
     * One picture message and the month group it belongs to (label and group number).
     */
    public static class PicGroupItem {
        public final String label;
        public final IMMessage message;
        /**
         * Not set by the constructor, so it stays 0 until the caller assigns it. Neighbouring
         * items with the same value share one label.
         */
        public int index;

        public PicGroupItem(String label, IMMessage message) {
            this.label = label;
            this.message = message;
        }
    }

    private final Context context;
    private final List<PicGroupItem> items;
    private final GridView gridView;

    public PicGroupAdapter(Context context, List<PicGroupItem> items, GridView gridView) {
        this.context = context;
        this.items = items;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.search_pic_group_item, parent, false);
            // square cells
            int size = gridView.getColumnWidth();
            if (size > 0) {
                view.setLayoutParams(new GridView.LayoutParams(size, size));
            }
        }
        PicGroupItem item = items.get(position);
        TextView labelView = view.findViewById(R.id.group_label);
        // Example: indexes 0, 0, 1 show the label at positions 0 and 2 and hide it at position 1.
        boolean first = position == 0 || items.get(position - 1).index != item.index;
        labelView.setVisibility(first ? View.VISIBLE : View.GONE);
        labelView.setText(item.label);

        ImageView imageView = view.findViewById(R.id.iv_item);
        if (item.message.getAttachment() instanceof ImageAttachment) {
            ImageAttachment attachment = (ImageAttachment) item.message.getAttachment();
            // Empty thumbnail path falls back to the file path. If that is empty too, the next
            // line loads the attachment url.
            String path = TextUtils.isEmpty(attachment.getThumbPath()) ? attachment.getPath() : attachment.getThumbPath();
            Glide.with(context).load(TextUtils.isEmpty(path) ? attachment.getUrl() : path).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.nim_image_default);
        }
        return view;
    }
}
