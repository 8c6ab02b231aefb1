/*
 * Builds the body of one team feed item: it takes the content layout from SnsContentViewCache,
 * fills the text, the shared-link card and the image grid from the feed, then adjusts the spacing
 * between them. inflate runs these steps in a fixed order, because the link and padding steps read
 * the text view's visibility set by handleFeedText, and handleSpecial reads the grid visibility
 * set by handleFeedImage. A null adapter marks the detail page, where text is always shown in
 * full. On the main list, text longer than about six lines is folded, with a toggle whose state
 * lives on the feed's isExpand flag. Long presses open action sheets to copy the text or forward
 * an image.
 */
package im.yixin.b.qiye.module.teamsns.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.module.teamsns.activity.BaseTimelineActivity;
import im.yixin.b.qiye.module.teamsns.cache.SnsContentViewCache;
import im.yixin.b.qiye.module.teamsns.model.ResImage;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.model.UrlShare;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.b.qiye.module.teamsns.util.YXCompat;
import im.yixin.b.qiye.module.teamsns.widget.AbsGridLayout;
import im.yixin.b.qiye.module.teamsns.widget.PatchedTextView;
import im.yixin.b.qiye.module.teamsns.widget.SnsFeedResView;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util.LinkSpanUtils;
import im.yixin.qiye.common.util2.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 这是主文本内容视图
 */
public class FeedContentHelper {

    //主页折叠也是这个行数,详情页不限制;
    private static final int COLAPSE_LINE = 6;

    private Context context;
    /**
     * Used only to tell pages apart: null means the detail page, non-null the main list.
     */
    private BaseListAdapter adapter;
    private SnsViewHolderEventListener eventListener;

    private ViewGroup contentContainerView;
    /**
     * The toggle writes its isExpand flag, so the expanded state is kept with the feed rather than
     * with this helper.
     */
    private final TSFeed currentFeed;

    /**
     * List index of this feed; expand and collapse clicks scroll the inner list to position + 1.
     */
    private int position = 0;

    /**
     * Pass a null adapter for the detail page; the list page must pass a non-null one, or it is
     * treated as the detail page.
     */
    public FeedContentHelper(Context context, ViewGroup contentContainerView,
                             TSFeed currentfeed,
                             BaseListAdapter adapter, SnsViewHolderEventListener eventListener,
                             int position) {
        this.context = context;
        this.contentContainerView = contentContainerView;
        currentFeed = currentfeed;
        this.adapter = adapter;
        this.eventListener = eventListener;
        this.position = position;
    }

    public boolean isDetailPage() {
        return adapter == null;
    }

    public boolean isMainPage() {
        return !isDetailPage();
    }

    public void inflate() {
        // The layout comes from SnsContentViewCache rather than a direct inflate, with
        // contentContainerView as the parent.
        View view = SnsContentViewCache.getInstance().getView(context, R.layout.teamsns_view_holder_common_feed_content, contentContainerView);
        SnsFeedResView gridView = (SnsFeedResView) view.findViewById(R.id.feedImageGridView);
        // Must run first: it assigns feedContentTextView, which handleShareLink and handleSpecial
        // dereference, so any other order throws a NullPointerException on the first call.
        handleFeedText(view);
        handleShareLink(view);
        handleFeedImage(gridView);
        // Runs after handleFeedImage, because it decides padding from the grid visibility that
        // handleFeedImage just set.
        handleSpecial(gridView);
    }

    /**
     * Both branches set the card visibility explicitly, so the result does not depend on the
     * layout's prior state.
     */
    private void handleShareLink(View convertView) {
        UrlShare shareLink = currentFeed.getFeedContent().getUrlshare();

        View sharedView = convertView.findViewById(R.id.sharedMessageLayout);
        if (shareLink != null) {
            sharedView.setVisibility(View.VISIBLE);
            TextView linkTitle = (TextView) convertView.findViewById(R.id.share_link_title);
            TextView linkDesc = (TextView) convertView.findViewById(R.id.share_link_desc);
            ImageView linkImg = (ImageView) convertView.findViewById(R.id.share_link_image);
            linkTitle.setText(shareLink.getTitle());
            linkDesc.setText(shareLink.getDesc());
            ImageLoaderHelper.display(shareLink.getIcon(), linkImg, optionsImageNormal);

            // Copied into a final local so the anonymous click listener can capture it.
            final String url = shareLink.getUrl();
            sharedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonWebView.start(context, url);
                }
            });
            //没文字,则留部分空间
            if (feedContentTextView.getVisibility() == View.GONE) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sharedView.getLayoutParams();
                lp.setMargins(0, DensityUtils.dipToPx(11), 0, 0);
                sharedView.setLayoutParams(lp);
            } else {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sharedView.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                sharedView.setLayoutParams(lp);
            }
        } else {
            sharedView.setVisibility(View.GONE);
        }
    }

    /**
     * 处理不正常的下面面的空间;文字不存在显示图片
     */
    private void handleSpecial(SnsFeedResView feedImageGridView) {
        // Only the case "no text, but images" gets 6dp of top padding; every other combination
        // clears the padding.
        if (feedContentTextView.getVisibility() == View.GONE && feedImageGridView.getVisibility() == View.VISIBLE) {
            feedImageGridView.setPadding(0, DensityUtils.dipToPx(6), 0, 0);
        } else {
            feedImageGridView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Both views are assigned in handleFeedText and stay null until inflate has run.
     */
    private PatchedTextView feedContentTextView;
    private TextView mExpandText;

    //处理文本
    private void handleFeedText(View view) {
        feedContentTextView = (PatchedTextView) view.findViewById(R.id.feedContentTextView);
        mExpandText = (TextView) view.findViewById(R.id.expand_text_view);
        // Null or empty text hides both the text view and the expand toggle, so the item does not
        // show a blank line.
        if (StringUtils.isEmpty(currentFeed.getText())) {
            feedContentTextView.setText(null);
            //如果没有任何内容传过来,看上去是个空行,所以设置为不显示
            feedContentTextView.setVisibility(View.GONE);
            mExpandText.setVisibility(View.GONE);
        } else {
            // Sets the listener, line limit and spanned text before the view is made visible.
            handleLongTextIfNeeded(feedContentTextView, null);
            feedContentTextView.setVisibility(View.VISIBLE);
        }
    }

    //处理图片
    private void handleFeedImage(SnsFeedResView feedImageGridView) {
        List<ResImage> images = currentFeed.getImages();
        // A null or empty image list hides the grid. Any non-empty list shows the grid and wires a
        // short tap to preview and a long press to the forward sheet.
        if (images == null || images.isEmpty()) {
            feedImageGridView.setVisibility(View.GONE);
        } else {
            feedImageGridView.setVisibility(View.VISIBLE);
            feedImageGridView.setOnItemClickListener(new AbsGridLayout.OnItemClickListener() {

                @Override
                public void onItemLongClick(View item, int position) {
                    showImageLongClickAction(item, position);
                }

                @Override
                public void onItemClick(View item, int position) {
                    onImageOneClicked(position);
                }
            });

            // 4dp gap between grid cells.
            feedImageGridView.setSpacing(DensityUtils.dipToPx(4));
            feedImageGridView.load(images, false);

        }
        StringUtils.isEmpty(currentFeed.getText());
    }

    //全文收起,这个需要动态计算
    private void handleLongTextIfNeeded(final PatchedTextView textView, View llFeedText) {
        // With END ellipsizing, collapsed text shows an ellipsis at the end of its sixth line.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies the text currently displayed, after emoticon and link spans were applied.
                showTextLongClickAction(textView.getText().toString(), true);
                return true;
            }
        });

        // Only the main list measures and folds. The detail page always expands, and passes false
        // so no list scrolling is tried.
        if (isMainPage()) {
            handleExpandTextContent();
        } else {
            //全文
            contentExpand(false);
        }

        //造表情，链接等
        SpannableString span = MoonUtil.replaceEmoticonsFloat(context, currentFeed.getText(), 0.45f, 1);
        span = LinkSpanUtils.linkifyWithDefault(context,span);
        feedContentTextView.setText(span);
    }

    private void handleExpandTextContent() {
        // Approximate text width in pixels. For example, on a 1080px screen at density 3, 86dp is
        // 258px, leaving 822px.
        int contentRegionWidth = DensityUtils.screenWidth - DensityUtils.dipToPx(86);
        // 根据两个数值来判断是否要展开文字内容
        boolean shouldDoExpand = feedContentTextView.getPaint().measureText(currentFeed.getText()) > COLAPSE_LINE * contentRegionWidth - feedContentTextView.getPaddingLeft() - feedContentTextView.getPaddingRight();
        if (shouldDoExpand) {
            mExpandText.setVisibility(View.VISIBLE);
            // The initial state comes from the feed's flag, so a row that is rebound keeps the
            // state the user last chose.
            if (currentFeed.isExpand) {
                contentExpand(false);
            } else {
                contentCollapse(false);
            }

            mExpandText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch reads the old flag before it is flipped, so a collapsed feed
                    // expands and then records isExpand = true.
                    if (currentFeed.isExpand) {
                        contentCollapse(true);
                    } else {
                        contentExpand(true);
                    }
                    currentFeed.isExpand = !currentFeed.isExpand;
                }
            });
        } else {
            // Short text needs no toggle. Its line limit stays whatever was last set on this view.
            mExpandText.setVisibility(View.GONE);
        }
    }

    private void contentCollapse(boolean byClick){
        // Limits the text to six lines, and the toggle label switches to the "expand all" string.
        feedContentTextView.setMaxLines(COLAPSE_LINE);
        mExpandText.setText(R.string.byx_teamsns_text_expand_all);
        // Scrolling happens only for user taps inside a BaseTimelineActivity, and is skipped while
        // the list is being dragged.
        if(byClick && context instanceof BaseTimelineActivity ) {
            BaseTimelineActivity timelineActivity = (BaseTimelineActivity) context;
            if (timelineActivity.mListView.isBeingDraged())
                return;
            //请注意offset很关键
            timelineActivity.mListView.getRefreshableView().setSelectionFromTop(position + 1, DensityUtils.dipToPx(50));

        }
    }

    private void contentExpand(boolean byClick){
        // Integer.MAX_VALUE removes the line limit. The label switches to the "collapse" string,
        // and the scroll rule matches contentCollapse.
        feedContentTextView.setMaxLines(Integer.MAX_VALUE);
        mExpandText.setText(R.string.byx_teamsns_text_collpase_all);
        if(byClick && context instanceof BaseTimelineActivity ){
            BaseTimelineActivity timelineActivity = (BaseTimelineActivity) context;
            if(timelineActivity.mListView.isBeingDraged())
                return;

            //请注意offset很关键
            timelineActivity.mListView.getRefreshableView().setSelectionFromTop(position + 1, DensityUtils.dipToPx(50));
        }
    }


    /**
     * 图片点击事件 浏览图片 1个图片
     */
    private void onImageOneClicked(int pos) {
        PreviewUrlOrFileActivity.PreviewOptions.build().isShowImageMenu = true;
        // Reads the images from getFeedContent() again; null entries are left out of the URL list,
        // and pos is passed on as the start index.
        ArrayList<ResImage> images = currentFeed.getFeedContent().getImages();

        ArrayList<String> imgUrls = new ArrayList<String>();
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i) == null) {
                continue;
            }
            String imgurl = images.get(i).getUrl();
            imgUrls.add(imgurl);
        }
        PreviewUrlOrFileActivity.startPreviewSimple(context, imgUrls, pos);

    }

    /**
     * Offers forwarding the pressed image. pos is checked against the list when the item is
     * tapped, and a null image is ignored.
     */
    private void showImageLongClickAction(View view, final int pos) {
        ActionSheetDialog dialog = new ActionSheetDialog(context);

        if (currentFeed != null) {
            dialog.addItem(context.getString(R.string.byx_teamsns_picture_sendtobuddy), new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    ArrayList<ResImage> images = currentFeed.getFeedContent().getImages();
                    if (!TeamsnsUtil.isInListRange(images, pos)) {
                        return;
                    }
                    ResImage image = images.get(pos);
                    if (image != null) {
                        // Forwarding works only when the context is a BaseTimelineActivity;
                        // otherwise the item does nothing.
                        if (context instanceof BaseTimelineActivity) {
                            ((BaseTimelineActivity) context).forwarImage(image);
                        }
                    }
                }
            });
        }

        // Static flag on ActionSheetDialog: if any sheet is already showing, this one is built but
        // never shown.
        if (ActionSheetDialog.isCurrentShowDialog) {
            return;
        }

        dialog.show();
    }

    //// 普通文本控件的长按事件；
    private ActionSheetDialog mAlertDialogBuilder;

    /**
     * The copy item is added only for non-empty text, yet the sheet is shown either way. Each call
     * replaces mAlertDialogBuilder with a new dialog.
     */
    private void showTextLongClickAction(final String finalText, boolean textOnly) {
        //// 长按item，弹出复制 选择框
        mAlertDialogBuilder = new ActionSheetDialog(context);
        if (!TextUtils.isEmpty(finalText)) {
            mAlertDialogBuilder.addItem(context.getString(R.string.copy_has_blank), new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    YXCompat.clipboardCopyText(context, finalText);
                }
            });
        }
        mAlertDialogBuilder.show();
    }

    private final View.OnTouchListener mTextContentTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch event this listener receives.
            return true;
        }
    };

    /**
     * Shared by all instances for link-card icons. It caches in memory and on disk, and decodes as
     * RGB_565, two bytes per pixel instead of four. It shows a loading image while fetching, and
     * the default link image on failure or an empty URI.
     */
    private static DisplayImageOptions optionsImageNormal = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .showImageOnLoading(R.drawable.im_picture_image_loading)
            .showImageOnFail(R.drawable.worksns_link_default)
            .showImageForEmptyUri(R.drawable.worksns_link_default)
            .resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public void reclaim() {
    }

    /**
     * 外层长按时弹出文本复制框
     */
    public void outerLongClick() {
        // Needs inflate to have run; it copies only when the text view is visible and non-empty.
        if (feedContentTextView.getVisibility() == View.VISIBLE && !feedContentTextView.getText().toString().isEmpty()) {
            showTextLongClickAction(feedContentTextView.getText().toString(), true);
        }
    }
}
