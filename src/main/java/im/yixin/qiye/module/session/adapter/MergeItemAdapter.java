/*
 * Renders a list of MergeMsg entries in a RecyclerView, using each entry's getMt() value as its
 * view type. onCreateViewHolder maps the codes 0, 1, 3, 6, 102, 103 and 90001 to text, image,
 * video, file, link, folder and time-tip holders, and any other code to a holder that is never
 * bound. onBindViewHolder passes each position to the matching holder's bind, which reads the
 * entry's getC() payload: its string form for text and video, a fastjson JSONObject for the rest.
 * The content holders extend BaseViewHolder, which fills avatar, name and time. It also hides the
 * avatar when the previous entry is from the same user. Clicks open preview, attachment, web or
 * video screens.
 */
package im.yixin.qiye.module.session.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.module.file.FileIconMapper;
import im.yixin.b.qiye.module.session.activity.WatchVideoActivity;
import im.yixin.b.qiye.module.session.attachment.VideoAttachment2;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.work.email.attachment.AttachmentActivity;
import im.yixin.b.qiye.network.http.res.MergeMsg;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.qiye.common.util.ImageLoadUtils;
import im.yixin.qiye.common.util.LinkSpanUtils;
import im.yixin.qiye.common.util2.ClipboardHelper;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MergeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Every inner holder reads this list through the enclosing adapter. getItemCount treats null
     * as an empty list.
     */
    private List<MergeMsg> mergeMsgs;

    public MergeItemAdapter(Context context, List<MergeMsg> mergeMsgs) {
        this.context = context;
        // The list is kept by reference, so changes to it show only after the caller notifies the
        // adapter.
        this.mergeMsgs = mergeMsgs;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for any view type not listed. The fallback below then supplies the unknown
        // layout, so this method does not return null.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                viewHolder = new TextViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mege_msg_viewholder_text, parent, false));
                break;
            case 1:
                viewHolder = new ImageViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mege_msg_viewholder_image, parent, false));
                break;
            case 3:
                viewHolder = new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mege_msg_viewholder_video, parent, false));
                break;
            case 102:
                viewHolder = new LinkViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mege_msg_viewholder_link, parent, false));
                break;
            case 103:
                viewHolder = new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mege_msg_viewholder_folder, parent, false));
                break;
            case 6:
                viewHolder = new FileViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mege_msg_viewholder_file, parent, false));
                break;
            case 90001:
                viewHolder = new TimeTipViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mege_msg_viewholder_timetip, parent, false));
                break;
        }
        if (viewHolder == null) {
            viewHolder = new UnknownViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mege_msg_viewholder_unknow, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The instanceof checks skip binding when the holder is not of the expected class. The
        // time-tip case casts directly, since onCreateViewHolder creates TimeTipViewHolder for
        // 90001.
        switch (getItemViewType(position)) {
            case 0:
                if (holder instanceof TextViewHolder2) {
                    TextViewHolder2 viewHolder = (TextViewHolder2) holder;
                    viewHolder.bind(position);
                }
                break;
            case 1:
                if (holder instanceof ImageViewHolder2) {
                    ImageViewHolder2 viewHolder = (ImageViewHolder2) holder;
                    viewHolder.bind(position);
                }
                break;
            case 3:
                if (holder instanceof VideoViewHolder) {
                    VideoViewHolder viewHolder = (VideoViewHolder) holder;
                    viewHolder.bind(position);
                }
                break;
            case 102:
                if (holder instanceof LinkViewHolder2) {
                    LinkViewHolder2 viewHolder = (LinkViewHolder2) holder;
                    viewHolder.bind(position);
                }
                break;

            case 103:
                if (holder instanceof FolderViewHolder) {
                    FolderViewHolder viewHolder = (FolderViewHolder) holder;
                    viewHolder.bind(position);
                }
                break;

            case 6:
                if (holder instanceof FileViewHolder2) {
                    FileViewHolder2 viewHolder = (FileViewHolder2) holder;
                    viewHolder.bind(position);
                }
                break;
            case 90001:
                bindTimeTip((TimeTipViewHolder) holder, position);
                break;
            // Unknown types bind nothing and keep the unknown layout as inflated.
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type code comes from the entry itself, so onCreateViewHolder and onBindViewHolder
        // must handle the same set of codes.
        return mergeMsgs.get(position).getMt();
    }

    @Override
    public int getItemCount() {
        return mergeMsgs == null ? 0 : mergeMsgs.size();
    }

    private final class UnknownViewHolder extends RecyclerView.ViewHolder {

        public UnknownViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * 文本消息
     */
    private final class TextViewHolder2 extends BaseViewHolder {

        TextView contentText;

        public TextViewHolder2(@NonNull View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.content_text);
        }

        /**
         * Emoji tags are turned into images first and links are made clickable second, so linkify
         * works on the span string that already holds the emoji.
         */
        public void bindText(MergeMsg data, String text, int position) {
            super.bindHeader(data, position);
            SpannableString spannableString = MoonUtil.identifyFaceExpression(AppState.getContext(), contentText, text, 1, 0.45F);
            spannableString = LinkSpanUtils.linkify(context, spannableString);
            contentText.setText(spannableString);
        }

        public void bind(int position) {
            MergeMsg mergeMsg = mergeMsgs.get(position);
            bindText(mergeMsg, mergeMsg.getC().toString(), position);
            // A new listener is set on each bind because rows are recycled. It copies the text the
            // view shows at press time, trimmed, and returns true so the long press is consumed.
            contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardHelper.copyToClipboard(context, contentText.getText().toString().trim());
                    ToastUtils.showToast(context, R.string.copy_done);
                    return true;
                }
            });
        }
    }

    /**
     * 图片消息
     */
    private final class ImageViewHolder2 extends BaseViewHolder {

        ImageView contentImage;

        /**
         * Caches in memory and on disk, shows a colour placeholder while loading, and shows the
         * default picture for an empty URI or a failed load.
         */
        public DisplayImageOptions displayOptions =
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.color.color_e5e5e5).showImageForEmptyUri(R.drawable.pic_load_default).showImageOnFail(R.drawable.pic_load_default).build();

        LinearLayout invalidLayout; //失效视图

        public ImageViewHolder2(@NonNull View itemView) {
            super(itemView);
            contentImage = itemView.findViewById(R.id.content_image);
            invalidLayout = itemView.findViewById(R.id.ll_invalid);
        }

        public void bind(int position) {
            try {
                MergeMsg mergeMsg = mergeMsgs.get(position);
                bindHeader(mergeMsg, position);
                JSONObject object = (JSONObject) mergeMsg.getC();
                String url = object.getString("url");
                String path;
                if (url.startsWith("http")) {
                    path = url;
                } else {
                    path = "file://" + url;
                }
                // When the payload has no ct or et, they default to 0 and -1 before
                // FileUtil.isExpiredEt decides expiry.
                long ct = object.containsKey("ct") ? object.getLongValue("ct") : 0L;
                int et = object.containsKey("et") ? object.getIntValue("et") : -1;
                boolean isExpired = FileUtil.isExpiredEt(ct, et);
                File file;
                // Remote images are looked up in Universal Image Loader's disk cache, local ones
                // on the file system.
                if (path.startsWith("http")) {
                    file = ImageLoader.getInstance().getDiskCache().get(path);
                } else {
                    file = new File(url);
                }
                // The invalid view appears only when the image is expired and no stored copy
                // exists, so an expired image that was already cached still shows. Both branches
                // set both visibilities because the row may be recycled from another entry.
                if (isExpired && (file == null || !file.exists())) {
                    contentImage.setVisibility(View.GONE);
                    invalidLayout.setVisibility(View.VISIBLE);
                } else {
                    invalidLayout.setVisibility(View.GONE);
                    contentImage.setVisibility(View.VISIBLE);
                    ImageLoaderHelper.display(url, contentImage, displayOptions);
                }
                invalidLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AttachmentActivity.start(context, FileUtil.createEmailAttachment(null, null, 0), true, true, 0, -1);
                    }
                });
                // The preview receives the raw url together with the expiry flag, ct and et worked
                // out above.
                contentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> paths = new ArrayList<>(1);
                        paths.add(url);
                        PreviewUrlOrFileActivity.startPreview(context, paths, 0, isExpired, ct, et);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 文件消息
     */
    private final class FileViewHolder2 extends BaseViewHolder {

        View contentView;
        ImageView fileIcon;
        TextView fileName;
        TextView fileSize;

        public FileViewHolder2(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content_file);
            fileIcon = itemView.findViewById(R.id.file_icon);
            fileName = itemView.findViewById(R.id.file_name);
            fileSize = itemView.findViewById(R.id.file_size);
        }

        public void bind(int position) {
            MergeMsg mergeMsg = mergeMsgs.get(position);
            bindHeader(mergeMsg, position);
            try {
                JSONObject object = (JSONObject) mergeMsg.getC();
                String name = object.getString("filename");
                // getLongValue gives 0 when size is absent, so the size text is still set.
                long size = object.getLongValue("size");
                String url = object.getString("url");
                fileIcon.setImageResource(FileIconMapper.getSessionIcon(name));
                fileName.setText(name);
                fileSize.setText(FileUtil.formatFileSizePrecise(size));
                long ct = object.containsKey("ct") ? object.getLongValue("ct") : 0L;
                int et = object.containsKey("et") ? object.getIntValue("et") : -1;
                boolean isExpired = FileUtil.isExpiredEt(ct, et);
                // The listener captures the values read above, so the attachment screen gets the
                // url, name, size and expiry data of the entry bound here.
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AttachmentActivity.start(context, FileUtil.createEmailAttachment(url, name, size), isExpired, false, ct, et);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 链接标题消息
     */
    private final class LinkViewHolder2 extends BaseViewHolder {

        public DisplayImageOptions displayOptions =
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.color.color_e5e5e5).showImageForEmptyUri(R.drawable.pic_load_default).showImageOnFail(R.drawable.pic_load_default).build();

        public View contentView;
        public ImageView linkIcon;
        public TextView linkTitle;
        public TextView linkDesc;

        public LinkViewHolder2(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content_link);
            linkIcon = itemView.findViewById(R.id.link_icon);
            linkTitle = itemView.findViewById(R.id.link_title);
            linkDesc = itemView.findViewById(R.id.link_desc);
        }

        public void bind(int position) {
            MergeMsg mergeMsg = mergeMsgs.get(position);
            bindHeader(mergeMsg, position);
            try {
                JSONObject object = (JSONObject) mergeMsg.getC();
                String title = object.getString("title");
                String desc = object.getString("desc");
                String img = object.getString("img");
                String url = object.getString("url");

                ImageLoaderHelper.display(img, linkIcon, displayOptions);
                // An empty title falls back to the description, and the second line shows the url,
                // not the description.
                linkTitle.setText(TextUtils.isEmpty(title)?desc:title);
                linkDesc.setText(url);
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonWebView.start(context, url);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 文件夹消息
     */
    private final class FolderViewHolder extends BaseViewHolder {

        private TextView folderName;
        private TextView folderSize;

        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            folderName = itemView.findViewById(R.id.folder_name);
            folderSize = itemView.findViewById(R.id.folder_size);
        }

        public void bind(int position) {
            MergeMsg mergeMsg = mergeMsgs.get(position);
            bindHeader(mergeMsg, position);
            // Shows only name and size. Unlike the file row it sets no click handler and uses the
            // plain size format instead of the precise one.
            try {
                JSONObject object = (JSONObject) mergeMsg.getC();
                String name = object.getString("filename");
                long size = object.getLongValue("size");
                folderName.setText(name);
                folderSize.setText(FileUtil.formatFileSize(size));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 视频消息
     */
    private final class VideoViewHolder extends BaseViewHolder {

        private View contentView;
        private ImageView thumbImage;
        private TextView durationText;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.video_thumb);
            durationText = itemView.findViewById(R.id.video_duration);
            contentView = itemView.findViewById(R.id.video_content);

        }

        public void bind(int position) {
            MergeMsg mergeMsg = mergeMsgs.get(position);
            bindHeader(mergeMsg, position);
            try {
                // The payload is written back to JSON text and parsed into VideoAttachment2, so
                // getC() only needs a toString that yields JSON in that shape.
                String jsonObject = mergeMsg.getC().toString();
                VideoAttachment2 attachment = JSON.parseObject(jsonObject, VideoAttachment2.class);
                String path = attachment.getPath();
                // Without a cover URL, a frame is taken from the video path. Otherwise Glide loads
                // the cover with fitCenter and shows nim_image_default on error.
                if (TextUtils.isEmpty(attachment.getCoverUrl())) {
                    ImageLoadUtils.loadVideoFrame(context, path, thumbImage, 1L);
                } else {
                    RequestOptions options = new RequestOptions().fitCenter().error(R.drawable.nim_image_default);
                    Glide.with(context).load(attachment.getCoverUrl()).apply(options).into(thumbImage);
                }
                // The duration is rounded to whole seconds first, then shown as minutes and
                // seconds.
                durationText.setText(DateUtils.formatDurationMinSec((int) DateUtils.toRoundedSeconds(attachment.getDuration())));
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The attachment is wrapped in a one-to-one custom message from the
                        // current account and marked as transferred before WatchVideoActivity
                        // receives it.
                        IMMessage message = MessageBuilder.createCustomMessage(NimKit.getAccount(), SessionTypeEnum.P2P, attachment);
                        message.setAttachStatus(AttachStatusEnum.transferred);
                        WatchVideoActivity.start(context, message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 时间tip
     */
    private final class TimeTipViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds only the tip text. The tip has no avatar, name or sender time, so this holder does
         * not extend BaseViewHolder.
         */
        TextView timeText;

        public TimeTipViewHolder(@NonNull View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.time_text);
        }
    }

    /**
     * 普通的viewholder
     */
    private class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up by shared ids, so each layout using this holder must contain head_image,
         * name_text and time_text, or bindHeader fails on a null view.
         */
        HeadImageView headImage;
        TextView nameText;
        TextView timeText;

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.head_image);
            nameText = itemView.findViewById(R.id.name_text);
            timeText = itemView.findViewById(R.id.time_text);
        }

        public void bindHeader(MergeMsg mergeMsg, int position) {
            headImage.setUid(mergeMsg.getUid());
            nameText.setText(mergeMsg.getNa());
            // getT() is scaled by 1000 to milliseconds, and the long literal keeps the product in
            // long arithmetic.
            timeText.setText(DateUtils.formatDayWithTime(mergeMsg.getT() * 1000L));
            try{
                // The avatar turns INVISIBLE, keeping its space, when a previous entry exists, its
                // type is not -1 and its uid matches this one. Otherwise it is set VISIBLE again,
                // which also resets a recycled row. Example: entries 4 and 5 both from uid u1
                // leave entry 5 without a visible avatar.
                if (CollectionUtils.isValidIndex(mergeMsgs, position - 1)
                        && mergeMsgs.get(position - 1).getMt() != -1
                        && TextUtils.equals(mergeMsg.getUid(), mergeMsgs.get(position - 1).getUid())
                ) {
                    headImage.setVisibility(View.INVISIBLE);
                } else {
                    headImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    //时间tip
    private void bindTimeTip(TimeTipViewHolder holder, int position) {
        MergeMsg mergeMsg = mergeMsgs.get(position);
        // Concatenating with "" turns the content value into a String before setText.
        holder.timeText.setText(mergeMsg.getContent() + "");
    }

}
