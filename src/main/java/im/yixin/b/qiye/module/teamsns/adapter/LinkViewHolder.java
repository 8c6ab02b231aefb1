package im.yixin.b.qiye.module.teamsns.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.module.teamsns.model.UrlShare;
import im.yixin.qiye.R;

/**
 * 发动态时附带的网页链接：标题、描述与图标
 */
public class LinkViewHolder {

    private final TextView title;

    private final TextView desc;

    private final ImageView image;

    public LinkViewHolder(View view) {
        title = (TextView) view.findViewById(R.id.share_link_title);
        desc = (TextView) view.findViewById(R.id.share_link_desc);
        image = (ImageView) view.findViewById(R.id.share_link_image);
    }

    public TextView getTitle() {
        return title;
    }

    public ImageView getImage() {
        return image;
    }

    public void refresh(UrlShare link) {
        if (link == null) {
            return;
        }
        title.setVisibility(View.VISIBLE);
        title.setText(link.getTitle());
        desc.setText(TextUtils.isEmpty(link.getDesc()) ? link.getUrl() : link.getDesc());
    }
}
