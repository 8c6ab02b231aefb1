package im.yixin.qiye.module.session.adapter;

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
import com.bumptech.glide.request.RequestOptions;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.ui.views.headergridview.HeaderGridAdapter;
import im.yixin.b.qiye.common.ui.views.widget.EqualsWHLinearLayout;
import im.yixin.b.qiye.module.session.attachment.VideoAttachment2;
import im.yixin.qiye.R;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.qiye.common.util.ImageLoadUtils;
import im.yixin.qiye.common.util2.DateUtils;

import java.util.List;

/**
 * Grid of image and video messages grouped under section headers. Each header shows the title of
 * an item in its group.
 */
public class ImageGridAdapter extends BaseAdapter implements HeaderGridAdapter {

    protected List<GridItem> items;

    private Context context;
    protected LayoutInflater inflater;
    protected GridView gridView;

    public ImageGridAdapter(Context context, List<GridItem> itemList, GridView gridView) {
        items = itemList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.gridView = gridView;
    }

    @Override
    public long getHeaderId(int i) {
        // Items with the same index share a header. index stays 0 until setIndex is called, so
        // unset items all fall under one header.
        return items.get(i).getIndex();
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        HeaderViewHolder holder;
        if (view == null) {
            holder = new HeaderViewHolder();
            view = inflater.inflate(getHeaderLayoutId(), viewGroup, false);
            holder.headerText = (TextView) view.findViewById(R.id.header);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }
        // The title comes from the item at this position, so every item in a group should carry
        // the same title.
        String headerText = items.get(i).getTitle();
        holder.headerText.setText(headerText);
        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageViewHolder2 holder;
        if (view == null) {
            holder = new ImageViewHolder2();
            view = inflater.inflate(R.layout.search_img_item, viewGroup, false);
            holder.image = view.findViewById(R.id.iv_item);
            holder.invalidTip = view.findViewById(R.id.ll_invalid_tip);
            holder.videoIcon = view.findViewById(R.id.video_icon);
            holder.videoDuration = view.findViewById(R.id.video_duration_text);
            holder.videoInvalidTip = view.findViewById(R.id.video_invalidate_tip);
            view.setTag(holder);
        } else {
            holder = (ImageViewHolder2) view.getTag();
        }
        // Clears state left by a recycled cell so a previous video's icon, duration or picture
        // does not show on this item.
        holder.videoIcon.setVisibility(View.INVISIBLE);
        holder.videoInvalidTip.setVisibility(View.GONE);
        holder.videoDuration.setText(null);
        Glide.with(context).clear(holder.image);
        holder.image.setImageBitmap(null);
        holder.image.setVisibility(View.VISIBLE);

        GridItem item = items.get(i);
        IMMessage message = item.getMessage();
        // Every attachment is cast to FileAttachment. A message with any other attachment type
        // throws here.
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        holder.videoInvalidTip.setVisibility(View.GONE);
        holder.invalidTip.setVisibility(View.GONE);
        if (attachment instanceof ImageAttachment) {
            boolean isOverTimeDownload = FileUtil.isFileDownloadTimeout(message);
            // A local thumbnail is only checked after the download has timed out. A timed-out
            // image with its thumbnail still on disk is shown normally.
            boolean isFileExisted = isOverTimeDownload && FileUtils.isExistingFile(attachment.getThumbPath());
            if (isOverTimeDownload && !isFileExisted) {
                holder.image.setVisibility(View.GONE);
                holder.invalidTip.setVisibility(View.VISIBLE);
            } else {
                holder.invalidTip.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
            }
            // Source order is thumbnail path, then full local path, then the remote url.
            String path = TextUtils.isEmpty(attachment.getThumbPath()) ? attachment.getPath() : attachment.getThumbPath();
            String url = attachment.getUrl();
            holder.image.setBackgroundColor(context.getResources().getColor(R.color.color_e5e5e5));
            RequestOptions options = new RequestOptions().fitCenter().error(R.drawable.nim_image_default);
            Glide.with(context).load(TextUtils.isEmpty(path) ? url : path).apply(options).into(holder.image);
        } else {
            if (attachment instanceof VideoAttachment2) {
                // A timed-out video shows only the invalid tip. The image stays cleared from the
                // reset above.
                if (FileUtil.isFileDownloadTimeout(message)) {
                    holder.videoInvalidTip.setVisibility(View.VISIBLE);
                } else {
                    VideoAttachment2 videoAttachment = (VideoAttachment2) attachment;
                    String picUrl = TextUtils.isEmpty(videoAttachment.getThumbPath()) ? videoAttachment.getPath() : videoAttachment.getThumbPath();
                    // Without a cover url, a frame is taken from the local thumbnail or file.
                    // Otherwise the cover is loaded from its url.
                    if (TextUtils.isEmpty(videoAttachment.getCoverUrl())) {
                        ImageLoadUtils.loadVideoFrame(context, picUrl, holder.image, 1L);
                    } else {
                        RequestOptions options = new RequestOptions().fitCenter().error(R.drawable.nim_image_default);
                        Glide.with(context).load(videoAttachment.getCoverUrl()).apply(options).into(holder.image);
                    }
                    // The duration is rounded to whole seconds before it is formatted as minutes
                    // and seconds.
                    String duration = DateUtils.formatDurationMinSec((int) DateUtils.toRoundedSeconds(videoAttachment.getDuration()));
                    holder.videoDuration.setText(duration);
                    holder.videoIcon.setVisibility(View.VISIBLE);
                }
            }
        }
        return view;
    }

    /**
     * Subclasses may supply another header layout. It must contain a TextView with id header.
     */
    protected int getHeaderLayoutId() {
        return R.layout.search_img_header;
    }

    public static class ImageViewHolder2 {
        public ImageView image;
        public EqualsWHLinearLayout invalidTip;
        ImageView videoIcon;
        TextView videoDuration;
        View videoInvalidTip;
    }

    public static class HeaderViewHolder {
        public TextView headerText;
    }

    /**
     * Pairs a message with its header title. index groups items for getHeaderId.
     */
    public static class GridItem {
        private String title;
        private IMMessage message;
        private int index;

        public GridItem(String s, IMMessage imMessage) {
            title = s;
            message = imMessage;
        }

        public String getTitle() {
            return title;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int i) {
            index = i;
        }

        public IMMessage getMessage() {
            return message;
        }
    }
}
