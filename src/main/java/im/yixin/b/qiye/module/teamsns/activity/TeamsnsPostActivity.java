/*
 * Runs the screen for composing a team feed post, which holds text, up to nine images and an
 * optional topic, or a link taken from the clipboard instead of the images. Picked or camera
 * images go through addImage, which decodes and saves a JPEG on a worker thread. It then switches
 * to the main thread to add the image to mImageList, mSnsResMap and the thumbnail grid list, and
 * starts its upload. A text watcher and an adapter observer both call updateSendState, which keeps
 * the send button and the exit prompt in step. Sending caches a FeedDraft, notifies the UI and
 * hands the post to TeamsnsProtocol with that draft's id.
 */
package im.yixin.b.qiye.module.teamsns.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.media.picker.PickerLauncher;
import im.yixin.b.qiye.common.media.picker.activity.PreviewImageFromCameraActivity;
import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.app.qiye.common.media.picker.model.PickedMedia;
import im.yixin.app.qiye.common.media.picker.model.PickerContract;
import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.CommonDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.bitmap.BitmapBounds;
import im.yixin.qiye.common.storage.FileType;
import im.yixin.qiye.common.storage.StorageManager;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.qiye.module.session.helper.MediaSendHelper;
import im.yixin.b.qiye.module.teamsns.adapter.LinkViewHolder;
import im.yixin.b.qiye.module.teamsns.adapter.PostImageThumbsAdapter;
import im.yixin.b.qiye.module.teamsns.cache.FeedDraftCache;
import im.yixin.b.qiye.module.teamsns.cache.SnsContentViewCache;
import im.yixin.b.qiye.module.teamsns.model.FeedDraft;
import im.yixin.b.qiye.module.teamsns.model.ResImage;
import im.yixin.b.qiye.module.teamsns.model.TSTopic;
import im.yixin.b.qiye.module.teamsns.model.UrlShare;
import im.yixin.b.qiye.module.teamsns.protocol.ResUploadManager;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsProtocol;
import im.yixin.b.qiye.module.teamsns.protocol.clipboarddetect.ClipBoardDetectManager;
import im.yixin.b.qiye.module.teamsns.protocol.clipboarddetect.task.UrlTask;
import im.yixin.b.qiye.module.teamsns.util.BitmapImageLoader;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.b.qiye.module.teamsns.widget.MyGridView;
import im.yixin.b.qiye.module.teamsns.widget.SnsEditText;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 发布帖子页面
 */
public class TeamsnsPostActivity extends TActionBarActivity implements View.OnClickListener {

    /**
     * Intent extra keys. A present auto_load_url extra also makes parseIntent consume the page
     * content held in AppState.
     */
    public static final String PARAM_AUTO_LOAD_URL = "auto_load_url";
    public static final String PARAM_TOPIC_BEAN = "topic_bean";
    // 请求码
    public static final int REQUEST_CODE_SELECTFROM_LOCAL = 0x64;

    /**
     * Request code for the camera picker. Its result is first routed to the camera preview screen,
     * which returns under PREVIEW_PICTURE_BACK.
     */
    public static final int TAKE_PICTURE_FROM_CAMERA = 0x65;

    /**
     * Request code for the full-size preview. That screen can delete images and returns the
     * surviving list under "image_list_result".
     */
    public static final int PREVIEW_IMAGE_EXPLORER_BACK = 0x67;

    public static final int PREVIEW_PICTURE_BACK = 0x66;

    public static final int REQUEST_CODE_TOPICS = 1003;

    public static final int REQUEST_CODE_REVIEW_PHOTO = 1002;

    protected static final int PUBLISH_PICTURE_FROM_LOCAL = 3;

    /**
     * Upper limit on attached images, shared by the placeholder logic, isPictureFull, the picker
     * size limit and the local-pick loop.
     */
    public static final int SELECT_PICTURE_MAX = 9;

    private static final String IMAGE_LIST_RETURN = "IMAGE_LIST_RETURN";

    /**
     * Counter handed to addImage through getAndAdd(1), so each added image gets the next position
     * value (0, 1, 2, …) for ResImage.createInfo and its thumbnail.
     */
    private AtomicInteger mImagePosition = new AtomicInteger(0);
    /** 图片加载类 */
    private BitmapImageLoader mImageLoader;
    /** activity传来的参数标识,标识是否需要自动解析链接内容 */
    private boolean mAutoLoadUrl;
    /** 是否可以发布朋友圈, true: 可以 */
    private boolean mCanPost;
    /** 是否输入了输入法 */
    private boolean mIsInputShow;
    /** 发送按钮 */
    private TextView sendBtn;
    /** 消息编辑框 */
    private SnsEditText mTextMsgEdit;
    /** 选择本地照片和拍照按钮 */
    private ImageView iv_take_photo, iv_from_album;
    /** 选择发送图片列表视图 */
    private MyGridView mImageListView;
    /** 图片缩略图列表 */
    private ArrayList<ResImage> mImageThumbList;
    /**
     * Holds only real images, in the order they are posted and previewed. mImageThumbList mirrors
     * it for the grid but also keeps a trailing placeholder whose path is null while fewer than
     * nine images are attached.
     */
    private ArrayList<ResImage> mImageList;

    private PostImageThumbsAdapter mImageThumbsAdapter;

    /**
     * Image id to image for every attached image. It is rebuilt from the preview result and is
     * used to decide which thumbnails survive a deletion.
     */
    private HashMap<String, ResImage> mSnsResMap = new HashMap<String, ResImage>();

    private View mTopicSelectArrow;

    private View mTopicsLayout;

    private TextView mTopicsTextView;

    /**
     * Holds at most one topic, because selectTopic clears it before adding. It stays null until a
     * topic is first chosen.
     */
    private List<TSTopic> mTopics = null;
    /** 分享链接 */
    private UrlShare mLink = null;

    private ProgressBar mProgressBar;

    private View shareFeedContent;
    private LinearLayout shareFeedContainer;

    /** 用于解析链接的网页内容 */
    private String mWebpageContentForUrl;

    private View deleButton;

    /**
     * Shared display options for the link card's cover image, with memory and disk caching and a
     * loading/failed placeholder.
     */
    private static DisplayImageOptions linkImageOption = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true)
            .showImageOnLoading(R.drawable.im_picture_image_loading).showImageOnFail(R.drawable.g_image_load_default_icon)
            .showImageForEmptyUri(R.drawable.g_image_load_default_icon).resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Tag put on the link card's delete button. The click handler compares against it before
     * dismissing the card.
     */
    private final int FLAG_DELETE = Integer.valueOf(1);

    private TSTopic mTopicBean = null;

    /**
     * Opens the composer with no extras, so no URL auto-load and no fixed topic.
     */
    public static final void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, TeamsnsPostActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the composer with the auto-load flag. True parses the clipboard URL at once and hides
     * the card's delete button.
     */
    public static final void start(Context context, boolean autoloadUrl) {
        Intent intent = new Intent();
        intent.setClass(context, TeamsnsPostActivity.class);
        intent.putExtra(PARAM_AUTO_LOAD_URL, autoloadUrl);
        context.startActivity(intent);
    }

    /**
     * Opens the composer with a fixed topic, which initTopic then locks against change.
     */
    public static final void start(Context context, TSTopic topic) {
        Intent intent = new Intent();
        intent.setClass(context, TeamsnsPostActivity.class);
        intent.putExtra(PARAM_TOPIC_BEAN, topic);
        context.startActivity(intent);
    }

    /**
     * Order matters: parseIntent sets the flags, initView finds the views, initImageList needs the
     * grid view, initComponents reads mAutoLoadUrl for the link card, and initTopic needs the
     * topic views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teamsns_write_post_msg);
        parseIntent();
        initView();
        initImageList();
        initComponents();
        initTopic();
    }

    /**
     * Asks before discarding only when there is something to post (mCanPost). Otherwise it simply
     * finishes.
     */
    private void confirmExit() {
        if (mCanPost) {
            // confirm dialog
            final CommonDialog alertDialog = new CommonDialog(this);

            alertDialog.setTitle(getString(R.string.teamsns_title));
            alertDialog.setMessage(getString(R.string.sns_write_msg_abandon));
            alertDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            alertDialog.show();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        hideInputLayout();
        confirmExit();
    }

    /**
     * Hides the keyboard for the edit box's window and clears the mIsInputShow flag.
     */
    private void hideInputLayout() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTextMsgEdit.getWindowToken(), 0);
        mIsInputShow = false;
    }

    /**
     * Posting is allowed when a link is attached, the trimmed text is non-empty, or at least one
     * image exists. For example, text "   " with no images and no link gives false and disables
     * the button.
     */
    private void updateSendState() {
        boolean needHint = !TextUtils.isEmpty(mTextMsgEdit.getEditableText().toString().trim());
        if (mImageList != null && mImageList.size() != 0) {
            needHint = true;
        }
        mCanPost = (mLink != null) || needHint;
        sendBtn.setEnabled(mCanPost);
    }

    /**
     * Starts both lists empty, so the thumbnail list gets its single placeholder cell. The
     * observer re-evaluates the send state on every notifyDataSetChanged, including after images
     * are added or removed.
     */
    private void initImageList() {
        mImageList = new ArrayList<ResImage>();
        mImageThumbList = new ArrayList<ResImage>();
        imageThumbListAddInsertItem();
        mImageThumbsAdapter = new PostImageThumbsAdapter(mImageThumbList, this);
        mImageThumbsAdapter.preapareItemSize(4, 18, 14);
        mImageThumbsAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                updateSendState();
            }
        });
        mImageListView.setAdapter(mImageThumbsAdapter);
    }

    private void initComponents() {
        // Each text change re-checks whether the send button should be enabled.
        mTextMsgEdit.addTextChangedListener(new TextWatcher() {
            private int start;
            private int count;

            public void afterTextChanged(Editable s) {
                updateSendState();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                this.start = start;
                this.count = count;
            }
        });

        // Tapping the edit box hides the keyboard only while mIsInputShow is set.
        mTextMsgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsInputShow) {
                    hideInputLayout();
                }
            }
        });

        // 禁止列表滚动
        mImageListView.setForbidScroll(true);

        // A cell with a null path is the placeholder and opens the picker. Any other cell opens
        // the preview at that grid position.
        mImageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mImageThumbList.get(position).getPath() == null) {
                    pickNewImage();
                } else {
                    skipToImagePreview(position);
                }
            }
        });
        initShareContents();
    }

    /**
     * [话题选择-初始化指定话题]
     */
    private void initTopic() {
        // Only applies when launched with a topic. The chosen topic is shown and the topic row is
        // disabled and its arrow hidden, so it cannot be changed.
        if (mTopicBean == null) return;
        selectTopic(mTopicBean);
        mTopicsLayout.setOnClickListener(null);
        mTopicsLayout.setEnabled(false);
        mTopicsTextView.setEnabled(false);
        mTopicSelectArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * [跳转至大图预览]
     */
    private void skipToImagePreview(int position) {
        // Nothing to preview without real images. The preview gets mImageList itself, and its
        // result comes back under PREVIEW_IMAGE_EXPLORER_BACK.
        if (TeamsnsUtil.listEmpty(mImageList))
            return;
        ArrayList<String> pathList = new ArrayList<String>();
        for (ResImage item : mImageList) {
            pathList.add(item.getPath());
        }
        PreviewUrlOrFileActivity.PreviewOptions options = PreviewUrlOrFileActivity.PreviewOptions.build();
        options.isShowImageMenu = false;
        options.touchExit = true;
        options.isShowCheckSelected = false;
        options.haveSelectFunction = true;
        options.isShowDeleteMenu = true;
        PreviewUrlOrFileActivity.startPreviewForResult(this, PREVIEW_IMAGE_EXPLORER_BACK, mImageList, position, options);
    }

    /**
     * Shows a link card only when the clipboard holds a URL. Without auto-load, a URL equal to the
     * one stored in WORKSNS_HAS_POST_URL is also hidden.
     */
    private void initShareContents() {
        final ClipBoardDetectManager manager = ClipBoardDetectManager.getInstance();
        final String url = manager.hasUrlInClipboard(false);
        if (TextUtils.isEmpty(url)) {
            shareFeedContainer.setVisibility(View.GONE);
            return;
        }

        if (TextUtils.equals(FNPreferences.WORKSNS_HAS_POST_URL.getString(""), url) && !mAutoLoadUrl) {
            shareFeedContainer.setVisibility(View.GONE);
            return;
        }

        // Builds the card from a cached view. The parse either starts at once (auto-load) or waits
        // until the user taps the "load" span.
        shareFeedContainer.setVisibility(View.VISIBLE);
        shareFeedContent = SnsContentViewCache.getInstance().getView(this, R.layout.view_shared_sns_news_layoutmessage, shareFeedContainer);

        deleButton = findViewById(R.id.delete_button);
        deleButton.setTag(FLAG_DELETE);
        mProgressBar = (ProgressBar) shareFeedContent.findViewById(R.id.load_progress);
        final LinkViewHolder viewHolder = new LinkViewHolder(shareFeedContent);

        // Dismissing the card stops any running parse, drops the link, shows the image grid again
        // and re-checks the send state, since a link alone could have been what enabled it.
        deleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (int) deleButton.getTag();
                if (tag == FLAG_DELETE) {
                    shareFeedContainer.setVisibility(View.GONE);
                    manager.stopUrlTitleParseTaskIfNeeded();
                    mLink = null;
                    mImageListView.setVisibility(View.VISIBLE);
                    updateSendState();
                }
            }
        });

        if (mAutoLoadUrl) {
            deleButton.setVisibility(View.GONE);
        } else {
            deleButton.setVisibility(View.VISIBLE);
        }

        // Builds prompt text of the form prefix + load word. Only the load word gets the clickable
        // span, from prefix.length() to the end.
        final TextView title = viewHolder.getTitle();
        String prefix = getString(R.string.message_clip_url_detect_tip_prefix);
        String load = getString(R.string.message_clip_url_detect_tip_span_load);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(prefix);
        ssb.append(load);

        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Starting a parse hides the image grid, so a link post and image attachments are
                // not offered together.
                getUrlTitle(manager, viewHolder, url);
                mImageListView.setVisibility(View.GONE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Colors the span as a link without underline or bold.
                ds.setColor(ContextCompat.getColor(AppState.getContext(), R.color.link));
                ds.setUnderlineText(false);
                ds.setFakeBoldText(false);
            }
        };
        ssb.setSpan(cs, prefix.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is required for the ClickableSpan in the title to receive taps.
        title.setMovementMethod(LinkMovementMethod.getInstance());
        title.setText(ssb);


        // In auto-load mode the parse runs immediately, as if the span had been tapped.
        if (mAutoLoadUrl) {
            getUrlTitle(manager, viewHolder, url);
            mImageListView.setVisibility(View.GONE);
        }
    }

    /**
     * [UrlTitle-task解析]
     */
    private void getUrlTitle(ClipBoardDetectManager manager, final LinkViewHolder viewHolder, final String url) {
        // Passes the URL and any page content taken from AppState in parseIntent to the manager's
        // parser. The listener callbacks then drive the card's views.
        manager.getUrlTitle(url, mWebpageContentForUrl, new UrlTask.UrlParseListener() {
            @Override
            public void onUrlStartParse(String url) {
                // An empty URL from the parser hides the whole card. Otherwise the image and title
                // are hidden behind the progress bar while parsing.
                if (StringUtils.isEmpty(url)) {
                    shareFeedContainer.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    viewHolder.getImage().setVisibility(View.INVISIBLE);
                    viewHolder.getTitle().setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onUrlParsed(String url, String title, String pageTitle, String coverUrl, byte[] coverBytes) {
                mProgressBar.setVisibility(View.GONE);
                // The description falls back to the URL when no page title was found. A missing
                // title becomes a localized default built from the current user's name.
                String desc = StringUtils.isEmpty(pageTitle) ? url : pageTitle;
                if (TextUtils.isEmpty(title)) {
                    String userName = TeamsnsUtil.getUserName(NimKit.getAccount());
                    title = getString(R.string.teamsns_link_share_default, userName);
                }
                if (mAutoLoadUrl) {
                    deleButton.setVisibility(View.GONE);
                } else {
                    deleButton.setVisibility(View.VISIBLE);
                }
                // Creating mLink here is what lets updateSendState enable sending even with no
                // text or images.
                mLink = UrlShare.create(title, coverBytes, desc, url);
                mLink.setIcon(coverUrl);

                viewHolder.refresh(mLink);
                viewHolder.getImage().setVisibility(View.VISIBLE);
                updateSendState();

                // Shows the remote cover when a URL exists. Otherwise it shows the static loading
                // drawable.
                if (!TextUtils.isEmpty(coverUrl)) {
                    ImageLoaderHelper.display(coverUrl, viewHolder.getImage(), linkImageOption);
                } else {
                    viewHolder.getImage().setImageResource(R.drawable.im_picture_image_loading);
                }
            }
        });
    }

    /**
     * Appends one placeholder cell (a ResImage with null path) whenever the real images number
     * fewer than nine. For example, 8 images gives 9 cells and 9 images gives no placeholder, so
     * the grid offers no add cell when full.
     */
    private void imageThumbListAddInsertItem() {
        if (mImageThumbList == null) {
            return;
        }

        // 计算图片列表中不为空的项目数
        int size = mImageThumbList.size() - findEmptyItemCount(mImageThumbList);
        if (size < SELECT_PICTURE_MAX) {
            mImageThumbList.add(new ResImage());
        }
    }

    /**
     * Counts items whose path is null, which are the placeholder cells.
     */
    private static int findEmptyItemCount(List<ResImage> infos) {
        int count = 0;
        for (ResImage MessageRes : infos) {
            if (MessageRes.getPath() == null) {
                count++;
            }
        }
        return count;
    }

    /**
     * [获取附加参数]
     */
    private void parseIntent() {
        // Defaults to false when the caller gave no flag.
        mAutoLoadUrl = getIntent().getBooleanExtra(PARAM_AUTO_LOAD_URL, false);
        if (getIntent().hasExtra(PARAM_TOPIC_BEAN)) {
            mTopicBean = (TSTopic) getIntent().getSerializableExtra(PARAM_TOPIC_BEAN);
        }
        // The mere presence of the extra, whichever its value, takes the value held in AppState's
        // email slot as page content for URL parsing. It then resets that slot so it is consumed
        // once.
        if (getIntent().hasExtra(PARAM_AUTO_LOAD_URL)) {
            mWebpageContentForUrl = AppState.getEmail();
            AppState.setEmail("");
        }
    }

    /**
     * [初始化View]
     */
    private void initView() {
        // 控件初始化
        sendBtn = ActionBarHelper.addTextButton(this, R.string.teamsns_post, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In link mode the text rides along with the link. In plain mode it goes with the
                // images.
                final String textMessage = mTextMsgEdit.getText().toString();
                if (mLink == null) {
                    // 文字长度合法，允许发送
                    if (TeamsnsUtil.checkPostTextLengthValide(textMessage)) {
                        // The draft is cached and announced to the UI before the network post. Its
                        // draft id is passed to postFeed so the pending entry and the real post
                        // can be matched.
                        FeedDraft feedDraft = FeedDraft.composed(textMessage, getImages(), mTopics);
                        FeedDraftCache.getInstance().addDraftCache(feedDraft);
                        notifyUI(2000, 2049, feedDraft);
                        hideInputLayout();
                        TeamsnsProtocol.getInstance().postFeed(textMessage, getImages(), null, mTopics, feedDraft.getDraftId());
                        // Finishing is delayed 100 ms on the main handler rather than done at
                        // once.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 100);
                    } else {
                        ToastUtils.showToast(getContext(), getString(R.string.teamsns_post_text_overnum, 5000));
                    }
                } else {
                    // 发送链接消息
                    if (textMessage != null && textMessage.trim().length() > 5000) {
                        ToastUtils.showToast(getContext(), getString(R.string.teamsns_post_text_overnum, 5000));
                    } else {
                        handleShareLink(textMessage);
                    }
                }
            }
        });
        // Disabled until updateSendState finds content.
        sendBtn.setEnabled(false);
        mTextMsgEdit = (SnsEditText) findViewById(R.id.teamsns_write_post_msg_text_msg);
        iv_take_photo = (ImageView) findViewById(R.id.teamsns_write_post_take_photo);
        iv_from_album = (ImageView) findViewById(R.id.teamsns_write_post_from_album);
        mImageListView = (MyGridView) findViewById(R.id.teamsns_write_post_msg_image_list);
        mTopicsLayout = findViewById(R.id.topic_layout);
        mTopicsTextView = (TextView) findViewById(R.id.topic_text);
        shareFeedContainer = (LinearLayout) findViewById(R.id.share_feed_content_view);
        mTopicSelectArrow = findViewById(R.id.arrow);
        // 控件监听事件
        iv_take_photo.setOnClickListener(this);
        iv_from_album.setOnClickListener(this);
        // 话题中可以选择的点击事项
        mTopicsLayout.setOnClickListener(this);
        // 图片加载
        mImageLoader = new BitmapImageLoader(TeamsnsPostActivity.this, AppState.getContext());
    }

    /**
     * isPictureFull returns false once nine images are attached, showing a warning, so no source
     * chooser appears.
     */
    private void pickNewImage() {
        if (!isPictureFull()) {
            return;
        }
        hideInputLayout();
        final ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.setTitle(R.string.sns_post_msg_pick_new_image);
        dialog.addItem(R.string.sns_post_msg_pick_new_image_from_camera, new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                // Runtime permission is asked only on API 23 and above. Request codes 1012
                // (storage) and 1013 (camera) are matched in onRequestPermissionsResult.
                if (VersionUtils.isAtLeast(23)) {
                    if (ActivityCompat.checkSelfPermission(TeamsnsPostActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                        String[] permissions = new String[]{Manifest.permission.CAMERA};
                        ActivityCompat.requestPermissions(TeamsnsPostActivity.this, permissions, 1013);
                    } else {
                        takePhotoFromCamera();
                    }
                } else {
                    takePhotoFromCamera();
                }
            }
        });
        dialog.addItem(R.string.sns_post_msg_pick_new_msg_from_local, new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                if (VersionUtils.isAtLeast(23)) {
                    if (ActivityCompat.checkSelfPermission(TeamsnsPostActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(TeamsnsPostActivity.this, permissions, 1012);
                    } else {
                        pickPhotoFromLocal();
                    }
                } else {
                    pickPhotoFromLocal();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1012:
                // A first result of 0 equals PackageManager.PERMISSION_GRANTED, so the pending
                // action proceeds. Otherwise a dialog explains the missing permission.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    pickPhotoFromLocal();
                } else {
                    ConfirmDialog.showDialog(this, R.string.permission_dialog_title, R.string.open_ablum_permission, R.string.login_kickout_ok, true, null);
                }
                break;
            case 1013:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    takePhotoFromCamera();
                } else {
                    ConfirmDialog.showDialog(this, R.string.permission_dialog_title, R.string.open_camera_permission, R.string.login_kickout_ok, true, null);
                }
                break;
        }
    }

    /**
     * Returns true while more images may be added. Real images are counted as list size minus
     * placeholders, so 9 images with no placeholder hits the limit.
     */
    private boolean isPictureFull() {
        if (mImageThumbList.size() - findEmptyItemCount(mImageThumbList) >= SELECT_PICTURE_MAX) {
            ToastUtils.showToast(this, R.string.sns_write_pic_max_warning);
            return false;
        }
        return true;
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }

    /**
     * Only the topic row is handled. It opens the topic picker preselected with the current topic
     * id, or -1 when none.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topic_layout: {
                TeamSnsTopicsActivity.startForResult(this, REQUEST_CODE_TOPICS, getCurrentTopicId(), false);
            }
        }
    }

    /**
     * The draft is built with the attached images, but postFeed receives null images and the link.
     * The toast is shown only in auto-load mode, and finishing is immediate here.
     */
    private void handleShareLink(String textMessage) {
        FeedDraft feedDraft = FeedDraft.composed(textMessage, getImages(), mTopics);
        FeedDraftCache.getInstance().addDraftCache(feedDraft);
        notifyUI(2000, 2049, feedDraft);
        TeamsnsProtocol.getInstance().postFeed(textMessage, null, mLink, mTopics, feedDraft.getDraftId());
        hideInputLayout();
        if (mAutoLoadUrl) {
            ToastUtils.showToast(this, AppState.getStringRes(R.string.auto_gen_stringid325));
        }
        finish();
    }

    /**
     * [获取当前选择的话题Id]
     */
    private long getCurrentTopicId() {
        // Returns -1 when no topic is chosen. Otherwise it returns the single topic's id.
        return TeamsnsUtil.listEmpty(mTopics) ? -1 : mTopics.get(0).getId();
    }

    private ArrayList<ResImage> getImages() {
        return mImageList;
    }

    /**
     * The picker may return only as many images as remain free. Thumbnail size includes the
     * placeholder, so 3 images plus placeholder is size 4, giving 9 - 4 + 1 = 6.
     */
    private PickerLauncher.PickerOptions createPickOption() {
        PickerLauncher.PickerOptions pickerOptions = new PickerLauncher.PickerOptions();
        pickerOptions.titleResId = R.string.sns_post_msg_pick_new_image;
        pickerOptions.multiSelect = true;
        pickerOptions.confirmName = AppState.getStringRes(R.string.ok);
        pickerOptions.sizeLimit = SELECT_PICTURE_MAX - mImageThumbList.size() + 1;
        return pickerOptions;
    }

    private void pickPhotoFromLocal() {
        PickerLauncher.pickImageWithoutCrop(this, REQUEST_CODE_SELECTFROM_LOCAL, createPickOption());
    }

    private void takePhotoFromCamera() {
        PickerLauncher.pickFromCamera(this, TAKE_PICTURE_FROM_CAMERA, createPickOption());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any cancelled result is ignored for every request code.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_SELECTFROM_LOCAL: {
                // A null list means the picker result could not be read, so an error toast is
                // shown.
                List<PickedMedia> pickedMediaList = PickerContract.getCachedImages(data);

                if (pickedMediaList == null) {
                    ToastUtils.showToast(this, R.string.get_image_error);
                    break;
                } else {
                    // 图片总数不超过上限
                    for (PickedMedia aPickedMediaList : new ArrayList<PickedMedia>(pickedMediaList)) {
                        if (mSnsResMap.size() >= SELECT_PICTURE_MAX) {
                            break;
                        }
                        String filePath = aPickedMediaList.getAbsolutePath();
                        addImage(Uri.fromFile(new File(filePath)), mImagePosition.getAndAdd(1));
                    }
                }
                break;
            }
            case TAKE_PICTURE_FROM_CAMERA: {
                if (data == null) {
                    ToastUtils.showToast(this, R.string.picker_image_error);
                    return;
                } else {
                    // Unless the result says it came from local storage, the shot goes to the
                    // camera preview screen before being attached.
                    if (!data.getBooleanExtra("from_local", false)) {
                        startPreviewPhoto(data);
                    }
                }
                break;
            }
            case PREVIEW_PICTURE_BACK: {
                // The preview screen either confirms (RESULT_SEND), which attaches the file
                // through addImage, or asks to retake, which reopens the camera.
                boolean isSend = data.getBooleanExtra("RESULT_SEND", false);
                if (isSend) {
                    MediaSendHelper.sendPickedMedia(this, data, new MediaSendHelper.SendCallback() {
                                @Override
                                public void sendImage(File file, boolean isOrig, String caption) {
                                    addImage(Uri.fromFile(file), mImagePosition.getAndAdd(1));
                                }

                                @Override
                                public void sendVideo(File file, PickedMedia video, String caption) {
                                }
                            }
                    );
                } else {
                    boolean isRetake = data.getBooleanExtra("RESULT_RETAKE", false);
                    if (isRetake) {
                        takePhotoFromCamera();
                    }
                }
                break;
            }
            case PREVIEW_IMAGE_EXPLORER_BACK: {
                // The preview result replaces mImageList. The id map is rebuilt from it, and only
                // thumbnails whose ids remain are kept, while dropped thumbnails have their
                // bitmaps recycled.
                ArrayList<ResImage> addedImageList = (ArrayList<ResImage>) data.getSerializableExtra("image_list_result");
                if (addedImageList == null) {
                    return;
                }
                mImageList = addedImageList;
                mSnsResMap.clear();
                for (ResImage item : mImageList) {
                    mSnsResMap.put(item.getImageId(), item);
                }
                ArrayList<ResImage> images = new ArrayList<ResImage>();
                for(ResImage item : mImageThumbList){
                    if(mSnsResMap.containsKey(item.getImageId())){
                        images.add(item);
                    } else {
                        if (item.getBitmap() != null && !item.getBitmap().isRecycled()) {
                            item.getBitmap().recycle();
                        }
                    }
                }
                // After rebuilding, a placeholder is appended if below the limit. The adapter is
                // refreshed, and its observer re-checks the send state.
                mImageThumbList.clear();
                mImageThumbList.addAll(images);
                imageThumbListAddInsertItem();
                mImageThumbsAdapter.setImageList(mImageThumbList);
                mImageThumbsAdapter.notifyDataSetChanged();
                break;
            }

            case REQUEST_CODE_TOPICS: {
                // The returned topic may be null, which clears the selection.
                final TSTopic topic = (TSTopic) data.getSerializableExtra("topics");
                selectTopic(topic);
                break;
            }

        }
    }

    /**
     *  [选择了某一特指话题]
     */
    private void selectTopic(TSTopic topic) {
        // Keeps at most one topic. Null resets the label to the "select topic" prompt and leaves
        // the list empty.
        if (mTopics == null){
            mTopics = new ArrayList<TSTopic>();
        }
        mTopics.clear();
        if (topic != null) {
            mTopics.add(topic);
            mTopicsTextView.setText(topic.getName());
        } else {
            mTopicsTextView.setText(R.string.teamsns_select_topic);
        }
    }

    /**
     * Copies the picked result into a new intent. If PickerLauncher cannot handle it, nothing
     * opens. Otherwise it shows PreviewImageFromCameraActivity with a confirm label and waits for
     * PREVIEW_PICTURE_BACK.
     */
    private void startPreviewPhoto(Intent data) {

        Intent intent = new Intent();
        if (!PickerLauncher.handlePickedResult(intent, data, this)) {
            return;
        }
        intent.setClass(this, PreviewImageFromCameraActivity.class);
        intent.putExtra("preview_image_btn_text",
                getString(R.string.confirm2));
        startActivityForResult(intent, PREVIEW_PICTURE_BACK);
    }

    private void launchImagePreview(Intent data) {
        Intent bigImageIntent = new Intent();

    }

    /**
     * Main-thread handler used to return worker results to the UI and to delay finishing after a
     * post.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean isOnlyText = true;

    /**
     * Skips the toast when the activity is already destroyed, because the call arrives later from
     * a posted runnable.
     */
    private void showLoadImageError() {
        if(isDestroyedCompatible()){
            return;
        }
        ToastUtils.showToast(TeamsnsPostActivity.this, R.string.sns_post_msg_add_image_failed);
    }

    /**
     * 收到需要显示的图片， 将其放入listview
     */
    private void addImage(final Uri originalPath, int position) {
        // Loads on the shared executor: it decodes the URI, re-encodes it as a temp JPEG, decodes
        // that file and extracts a 75x75 thumbnail. All list changes happen in a runnable posted
        // to the main thread.
        if (originalPath == null) {
            return;
        }

        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String path = null;
                Bitmap bitmap = mImageLoader.loadBitmap(originalPath);
                if (bitmap != null) {
                    path = saveBitmap(bitmap);

                    if (!TextUtils.isEmpty(path)) {
                        Bitmap temp = BitmapBounds.decodeFile(path);
                        // OPTIONS_RECYCLE_INPUT frees the decoded temp bitmap once the thumbnail
                        // is made.
                        final Bitmap thumb = ThumbnailUtils.extractThumbnail(
                                temp,
                                75,
                                75,
                                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                        final String finalPath = path;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Results arriving after the activity is destroyed are dropped,
                                // and so is an info that createInfo could not build.
                                if(isDestroyedCompatible()){
                                    return;
                                }
                                ResImage imageInfo = ResImage.createInfo(finalPath, position);
                                if(imageInfo == null){
                                    return;
                                }
                                imageInfo.selected = true;
                                mSnsResMap.put(imageInfo.getImageId(), imageInfo);
                                mImageList.add(imageInfo);
                                ResImage imageModel = new ResImage();
                                imageModel.setBitmap(thumb);
                                imageModel.setPosition(position);
                                imageModel.setPath(finalPath);
                                imageModel.setImageId(imageInfo.getImageId());
                                // Inserts before the trailing placeholder, at index size - 1. For
                                // example, [img, img, placeholder] inserts at 2, and an empty list
                                // inserts at 0.
                                mImageThumbList.add(mImageThumbList.size() == 0 ? mImageThumbList.size() : mImageThumbList.size() - 1, imageModel);
                                //将上传图片任务传给上传管理器
                                ResUploadManager.getInstance().uploadImage(imageInfo, null, -1);
                                // Adding the ninth image makes 10 cells (9 images plus
                                // placeholder), so the last cell is dropped and the grid no longer
                                // offers an add cell.
                                if (mImageThumbList.size() >= SELECT_PICTURE_MAX + 1) {
                                    // remove last item
                                    mImageThumbList.remove(mImageThumbList.size() - 1);
                                }
                                // 对发送图片列表进行排序
                                Collections.sort(mImageList, new Comparator<ResImage>() {
                                    @Override
                                    public int compare(ResImage lhs, ResImage rhs) {
                                        return ResImage.compare(lhs, rhs);
                                    }
                                });
                                // 对列表进行排序
                                Collections.sort(mImageThumbList, new Comparator<ResImage>() {
                                    @Override
                                    public int compare(ResImage lhs, ResImage rhs) {
                                        return ResImage.compare(lhs, rhs);
                                    }
                                });
                                mImageThumbsAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }

                // A missing path means decoding or saving failed, so the error toast is posted to
                // the main thread.
                if(TextUtils.isEmpty(path)){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLoadImageError();
                        }
                    });
                }

                // The full-size decoded bitmap is needed only to write the file and is released on
                // the worker. The thumbnail is a separate bitmap kept by the grid.
                if(bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
        });
    }

    /**
     * 将bitmap以文件形式保存
     */
    private String saveBitmap(Bitmap bitmap) {
        // Writes to a uniquely named .jpg in temp storage, using JPEG quality 80. It returns the
        // path, or null on a write failure or a null or recycled bitmap.
        String path = StorageManager.getFilePath(StringUtils.generateId() + ".jpg", FileType.TYPE_TEMP);
        File f = new File(path);
        if (bitmap != null && !bitmap.isRecycled()) {
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(f);

                BufferedOutputStream bos = new BufferedOutputStream(fOut);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Closes the underlying stream as well, covering the case where writing failed
                // before the buffered stream was closed.
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return path;
        } else {
            return null;
        }
    }

    /**
     * Releases every thumbnail bitmap held by the grid list. Placeholder cells carry none.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mImageThumbList != null){
            for (ResImage item : mImageThumbList){
                if(item.getBitmap() != null){
                    item.getBitmap().recycle();
                }
            }
        }
    }
}
