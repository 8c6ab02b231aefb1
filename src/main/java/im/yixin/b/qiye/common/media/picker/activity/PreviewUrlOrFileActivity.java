/*
 * Shows a swipeable, zoomable full-screen preview of images given as http URLs or local file
 * paths. Each static starter packs a ResImage list and settings into intent extras, and
 * parseIntent reads them back, closing the screen when the list is missing or the position is out
 * of range. Pages are loaded lazily through loadPage, which records the page in currentPosition;
 * the share, QR and save actions all read the image at that index. Results leave through
 * onActivityResult, which forwards the current image as a message, or through onBackPressed, which
 * returns the selected images when selection is enabled.
 */
package im.yixin.b.qiye.common.media.picker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.media.picker.adapter.PreviewUrlOrFileAdapter;
import im.yixin.b.qiye.common.media.picker.imageaware.ZoomableViewAware;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.imageview.BaseZoomableImageView;
import im.yixin.b.qiye.common.ui.views.imageview.MultiTouchZoomableImageView;
import im.yixin.b.qiye.common.ui.views.imageview.ZoomGestureListener;
import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.barcode.BarcodeRemoteHandler;
import im.yixin.qiye.module.barcode.QrCodeDecoder;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.qiye.module.session.helper.ForwardMessageHelper;
import im.yixin.qiye.module.session.helper.IMMessageHelper;
import im.yixin.b.qiye.module.teamsns.model.ResImage;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.qiye.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络图片预览
 */
public class PreviewUrlOrFileActivity extends TActionBarActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Request code for the share selector; onActivityResult matches it to build and forward a
     * message for the current image.
     */
    private static final int REQ_CODE_PICKER_SELECT_DIALOG = 100;
    /**
     * One code for both permission requests, read in the menu and write in saveToGallery; a grant
     * under either resumes at saveImageToDevice.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 1012;// 读外部存放权限
    private ViewPager viewPager;
    private PreviewUrlOrFileAdapter adapter;
    
    /**
     * Start page from the intent; parseIntent rejects values at or past the list size.
     */
    private int position = 0;// 初始显示位置
    /**
     * Page whose image loadPage last requested, or -1 for none, which lets the next loadPage run;
     * the menu actions and onActivityResult read the image at this index.
     */
    private int currentPosition = -1;
    /**
     * Used by saveImageToDevice when currentPosition is still negative; it then must pass the same
     * range check.
     */
    private int defaultPosition = -1;
    /**
     * Recomputed from images.size() by each updateTitle call, so it follows removals.
     */
    private int totalCount;
    
    private ImageButton selectButton;// 如果是选择模式，表现为一个复选框
    private TextView deleteButton;// 如果是删除模式，表现为一个删除按钮
    private ImageView moreMenuButton;// 更多按钮
    
    /**
     * Replaced by the list from the intent in parseIntent, then handed to every adapter built here
     * and changed in place by the select toggle and by removeCurrentImage.
     */
    private List<ResImage> images = new ArrayList<>();
    /**
     * Null when the caller sent no "option" extra; read through getOptions, which fills in
     * defaults.
     */
    private PreviewOptions options;
    /**
     * JSON object text of request headers, turned into the downloader extra by
     * buildDisplayOptions.
     */
    private String header;// 头信息
    /**
     * When true, the share item shows a dialog instead of opening the selector.
     */
    private boolean invalid = false;// 图片是否失效
    /**
     * When positive, forwarded messages carry it and fileExpire as the "ct" and "et" remote
     * extension entries.
     */
    private long fileCreateTime = 0;// 图片创建时间
    private int fileExpire = -1;// 文件有效期
    private boolean pageChanged = false;
    
    // 扫码
    private QrCodeDecoder qrCodeDecoder;
    /**
     * Built on the first loadImage call from header and reused for every later page.
     */
    private DisplayImageOptions displayOptions;
    
    /**
     * Passes plain path strings, which convertToList wraps as ResImage, plus the validity, create
     * time and expiry used when sharing and forwarding.
     */
    public static void startPreview(Context context,
                                    ArrayList<String> photos,
                                    int position,
                                    boolean invalid,
                                    long createTime,
                                    int expire) {
        Intent intent = new Intent(context, PreviewUrlOrFileActivity.class);
        
        ArrayList<ResImage> images = ResImage.convertToList(photos);
        intent.putExtra("photos", images);
        intent.putExtra("position", position);
        intent.putExtra("invalid", invalid);
        intent.putExtra("file_create_time", createTime);
        intent.putExtra("file_expire", expire);
        
        context.startActivity(intent);
    }
    
    /**
     * 最简方式打开预览界面
     */
    public static void startPreviewSimple(Context context,
                                          ArrayList<String> photos,
                                          int position) {
        Intent intent = new Intent(context, PreviewUrlOrFileActivity.class);
        
        ArrayList<ResImage> images = ResImage.convertToList(photos);
        intent.putExtra("photos", images);
        intent.putExtra("position", position);
        
        context.startActivity(intent);
    }
    
    /**
     * 带header头信息，打开预览列表
     */
    public static void startPreviewWithHeader(Context context,
                                              ArrayList<String> photos,
                                              int position,
                                              String header) {
        // The header string ends up as request headers for every http image download.
        Intent intent = new Intent(context, PreviewUrlOrFileActivity.class);
        
        ArrayList<ResImage> images = ResImage.convertToList(photos);
        intent.putExtra("photos", images);
        intent.putExtra("position", position);
        intent.putExtra("header", header);
        
        context.startActivity(intent);
    }
    
    /**
     * 支持结果返回，支持操作 (删除，多选等)
     */
    public static void startPreviewForResult(Activity activity,
                                             int reqCode,
                                             ArrayList<ResImage> photos,
                                             int position,
                                             PreviewOptions options) {
        // With options.haveSelectFunction set, the caller gets the selected images back under
        // "image_list_result" when the user leaves.
        Intent intent = new Intent(activity, PreviewUrlOrFileActivity.class);
        
        intent.putExtra("photos", photos);
        intent.putExtra("position", position);
        intent.putExtra("option", options);
        
        activity.startActivityForResult(intent, reqCode);
    }
    
    /**
     * Same options as the result variant, but nothing is returned to the caller.
     */
    public static void startPreviewWithOptions(Context context,
                                               ArrayList<ResImage> photos,
                                               int position,
                                               PreviewOptions options) {
        Intent intent = new Intent(context, PreviewUrlOrFileActivity.class);
        
        intent.putExtra("photos", photos);
        intent.putExtra("position", position);
        intent.putExtra("option", options);
        
        context.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        
        initToolbar();
        
        // Bad extras end the screen before any view reads images or options. initActionBarButtons
        // must run before initViewPager, because updateTitle calls updateSelectState, which uses
        // selectButton.
        if (!parseIntent()) {
            finish();
            return;
        }
        
        initActionBarButtons();
        
        // initViewPager
        initViewPager();
        
        // The decoder is only used when the more menu opens.
        qrCodeDecoder = QrCodeDecoder.getInstance();
    }

    private void initToolbar() {
         Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.arrow);
        }
    }
    
    @Override
    public void onReceiveRemote(Remote remote) {
        // Remote events are passed to the barcode module's handler, the same one that sees every
        // activity result.
        BarcodeRemoteHandler.handleRemote(this, remote);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Returns false when photos are missing or empty, or position is at or past the end. For
     * example, three photos with position 3 gives false and onCreate finishes. A negative position
     * is not checked here.
     */
    private boolean parseIntent() {
        
        Intent intent = getIntent();
        
        position = intent.getIntExtra("position", 0);
        
        fileCreateTime = intent.getLongExtra("file_create_time", 0);
        fileExpire = intent.getIntExtra("file_expire", -1);
        
        header = intent.getStringExtra("header");
        
        // Unchecked cast; every starter puts an ArrayList of ResImage under "photos".
        images = (ArrayList<ResImage>) intent.getSerializableExtra("photos");
        if (images == null || images.isEmpty() || position >= images.size())
            return false;
        
        options = (PreviewOptions) intent.getSerializableExtra("option");
        
        invalid = intent.getBooleanExtra("invalid", false);
        
        totalCount = images.size();
        
        return true;
    }
    
    private void initActionBarButtons() {
        // One inflated right-side menu holds both the select and delete buttons; each is shown or
        // hidden by its option flag.
        View rightMenuVg = ActionBarHelper.addRightMenu(this, R.layout.nim_action_bar_right_picker_preview);
        
        selectButton = (ImageButton) rightMenuVg.findViewById(R.id.picker_image_preview_photos_select);
        deleteButton = (TextView) rightMenuVg.findViewById(R.id.picker_image_preview_photos_delete);
        
        if (!getOptions().isShowCheckSelected) {
            selectButton.setVisibility(View.GONE);
        } else {
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle flips the flag on the shared ResImage; putSelectedImages later
                    // collects images by this flag.
                    int index = viewPager.getCurrentItem();
                    if (TeamsnsUtil.isInListRange(images, index)) {
                        images.get(index).selected = !images.get(index).selected;// 切换选择状态
                        updateSelectState(index);
                    }
                }
            });
        }
        
        if (getOptions().isShowDeleteMenu) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeCurrentImage();
                }
            });
            
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }
    
    private void initViewPager() {
        // The button must be found before updateMenuVisibility reads it.
        moreMenuButton = ((ImageView) findViewById(R.id.more_action_menu));
        updateMenuVisibility(true);
        
        viewPager = (ViewPager) findViewById(R.id.picker_image_preview_viewpager);
        viewPager.setOnPageChangeListener(this);
        // Pages are found by a tag equal to their index, so keeping two neighbours each side alive
        // lets findViewWithTag reach them without waiting.
        viewPager.setOffscreenPageLimit(2);// 设置viewpager左右两侧view的缓存数量为2
        adapter = new PreviewUrlOrFileAdapter(this, images, getLayoutInflater(), this);
        viewPager.setAdapter(adapter);
        
        // Setting the title first shows "n/total" even before any page exists; a nonzero
        // setCurrentItem also triggers onPageSelected.
        updateTitle(position);
        viewPager.setCurrentItem(position);
        // The pager makes its pages on its first layout: the shown page is loaded then. A page
        // selected before that was recorded without its view, so it is loaded again.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // Clears the marker so the guard in loadPage cannot skip a page that was recorded
                // before its view existed.
                currentPosition = -1;
                loadPage(viewPager.getCurrentItem());
            }
        });
        
        VersionUtils.fitToWindow(moreMenuButton);
    }
    
    private void updateMenuVisibility(boolean visible) {
        // The menu button appears only when asked for and allowed by isShowImageMenu; otherwise it
        // is hidden and gets no listener.
        if (visible && getOptions().isShowImageMenu) {
            moreMenuButton.setVisibility(View.VISIBLE);
            moreMenuButton.setOnClickListener(this);
        } else {
            moreMenuButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * 删除当前显示的图片
     */
    private void removeCurrentImage() {
        // Removes the shown image, rebuilds the adapter and moves to the previous image. For
        // example, five images with index 3 shown: four remain, index becomes 2 and
        // setCurrentItem(2) loads it through onPageSelected. With index 0, -1 is out of range and
        // the first image is loaded directly. An empty list goes through onBackPressed, so a
        // select caller still gets its result.
        int index = viewPager.getCurrentItem();
        if (TeamsnsUtil.isInListRange(images, index)) {
            images.remove(index);// 移除
        }
        
        // 重新加载
        if (TeamsnsUtil.listEmpty(images)) {
            // 图片已全部移除
            onBackPressed();
            return;
        }
        
        // Old pages are dropped before the new adapter, so findViewWithTag cannot find a stale
        // view that carries the same index tag.
        viewPager.removeAllViews();
        adapter = new PreviewUrlOrFileAdapter(this, images, getLayoutInflater(), this);
        viewPager.setAdapter(adapter);
        
        // -1， 如果当前已经不能-1，加载0位置的图片
        --index;
        if (TeamsnsUtil.isInListRange(images, index)) {
            viewPager.setCurrentItem(index);
            // 刷新当前view的图片
            if (index == 0) {
                loadImageAt(index);
            }
        } else {
            // 加载第一张图片
            loadImageAt(0);
        }
    }
    
    /**
     * Loads nothing if the page view does not exist yet; the title is reset to the first page
     * because both callers pass 0.
     */
    private void loadImageAt(int index) {
        View curView = viewPager.findViewWithTag(index);
        if (curView != null) {
            loadImage(images.get(index).getPath(), curView);
        }
        
        updateTitle(0);// 重置标题
    }
    
    /**
     * For example, index 2 with 5 images sets "3/5"; an empty list clears the title.
     */
    private void updateTitle(int index) {
        totalCount = images.size();
        if (totalCount <= 0) {
            setTitle("");
            
        } else {
            updateSelectState(index);
            setTitle((index + 1) + "/" + totalCount);
        }
    }
    
    public void updateSelectState(int index) {
        // The check icon mirrors the selected flag of the image at index; an index out of range
        // leaves the icon unchanged.
        if (TeamsnsUtil.isInListRange(images, index)) {
            selectButton.setImageResource(images.get(index).selected ?
                    R.drawable.nim_picker_image_selected : R.drawable.nim_picker_image_normal);
        }
    }
    
    /**
     * The range check applies only to positive pages. Asking for the page already in
     * currentPosition does nothing. When the page view is not built yet, it retries after 300 ms,
     * but only if no other page has become current meanwhile; the retry clears the marker so the
     * guard lets it through.
     */
    public void loadPage(final int page) {
        if (images == null || (page > 0 && page >= images.size()))
            return;
        if (currentPosition == page)
            return;
        
        currentPosition = page;
        
        View view = viewPager.findViewWithTag(page);
        if (view == null) {
            new Handler().postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    if (currentPosition == page) {
                        currentPosition = -1;
                        loadPage(page);
                    }
                }
            }, 300);
            
            return;
        }
        
        loadImage(images.get(page).getPath(), view);
    }
    
    public void loadImage(String imagePath, View itemView) {
        
        // A null path becomes empty, which takes the file branch below.
        if (imagePath == null) {
            imagePath = "";
        }
        final View progress = itemView.findViewById(R.id.progress);
        final MultiTouchZoomableImageView zoomableImageView = (MultiTouchZoomableImageView) itemView.findViewById(R.id.imageView);
        
        // 绑定viewpager
        zoomableImageView.setViewPager(viewPager);
        
        // 绑定手势操作
        bindZoomListener(zoomableImageView, progress);
        
        // 双击缩放开关
        zoomableImageView.setDoubleTapZoomEnabled(false);
        
        // Built once from header so every page shares one set of options and one header map.
        if (displayOptions == null) {
            displayOptions = buildDisplayOptions(header);
        }
        
        String url = imagePath.startsWith("http") ? imagePath : ("file://" + imagePath);
        
        // The loader shows the progress view while loading and hides it on success or failure. A
        // finished load resets the zoom so the new bitmap starts unscaled. Only network-denied and
        // IO errors show a toast; other failures just show the fail drawable.
        ImageLoader.getInstance().displayImage(url, new ZoomableViewAware(zoomableImageView), displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                progress.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                progress.setVisibility(View.GONE);
                
                // 重置缩放状态
                zoomableImageView.resetZoom();
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                
                progress.setVisibility(View.GONE);
                
                if (failReason.getType() == FailReason.FailType.NETWORK_DENIED ||
                        failReason.getType() == FailReason.FailType.IO_ERROR) {
                    ToastUtils.showToast(PreviewUrlOrFileActivity.this, R.string.net_broken2);
                }
            }
        });
        
        // Set after bindZoomListener, with the same tap and swipe handling but adding long press
        // to open the more menu.
        zoomableImageView.setGestureListener(new ZoomGestureListener() {
            
            @Override
            public void onSingleTap() {
                exitIfHidden(progress);
            }
            
            @Override
            public void onSwipeExit() {
                if (getOptions().touchExit) {
                    finish();
                }
            }
            
            @Override
            public void onLongPress() {
                showMoreMenu();
            }
        });
    }
    
    /**
     * header must be a JSON object; other JSON fails the cast to Map. A null header means no extra
     * headers reach the downloader.
     */
    private static final DisplayImageOptions buildDisplayOptions(String header) {
        Map<String, String> headers = null;
        if (header != null) {
            headers = (Map<String, String>) JSON.parse(header);
        }
        
        // Disk caching matters beyond display: share, QR recognition and save all look up
        // downloaded http images in the disk cache. RGB_565 uses two bytes per pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.preview_pic_default)
                .showImageOnFail(R.drawable.preview_pic_default)
                .showImageOnLoading(R.drawable.preview_pic_default)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .extraForDownloader(headers)
                .build();
        
        return options;
    }
    
    @Override
    public void onClick(View v) {
        // Only the more-menu button uses this listener.
        if (v.getId() == R.id.more_action_menu) {
            showMoreMenu();
        }
    }
    
    /**
     * 显示 更多menu 菜单
     */
    private void showMoreMenu() {
        // Built fresh on each open with share, optional QR recognition and save items; cancel by
        // back or outside touch.
        final ActionSheetDialog sheet = new ActionSheetDialog(this);
        sheet.setCancelable(true);
        sheet.setCanceledOnTouchOutside(true);
        
        // 分享
        sheet.addItem(R.string.menu_share_to_contact, new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                
                // Expired images cannot be shared; the dialog gets no title resource and no
                // listener.
                if (invalid) {
                    // 图片已经失效
                    ConfirmDialog.showDialog(PreviewUrlOrFileActivity.this, 0, null);
                    
                } else {
                    
                    // An http image is offered for sharing only once it is in the disk cache; the
                    // selector's reply comes back to onActivityResult, which builds the message.
                    final String imagePath = images.get(currentPosition).getPath();
                    if (imagePath.startsWith("http")) {
                        final File cachePath = ImageLoader.getInstance().getDiskCache().get(imagePath);
                        if (cachePath != null) {
                            SelectorFactory.launch(PreviewUrlOrFileActivity.this, SelectorFactory.createShareSelector(""), REQ_CODE_PICKER_SELECT_DIALOG);// 跳转分享
                        } else {
                            ToastUtils.showToast(PreviewUrlOrFileActivity.this, AppState.getStringRes(R.string.try_again_after_image_loaded));
                        }
                        
                    } else {
                        final File cachePath = new File(imagePath);
                        SelectorFactory.launch(PreviewUrlOrFileActivity.this, SelectorFactory.createShareSelector(""), REQ_CODE_PICKER_SELECT_DIALOG);// 跳转分享
                    }
                    
                }
            }
        });
        
        // 识别二维码
        final String picPath = images.get(currentPosition).getPath();
        // QR decoding uses the cached file for a downloaded http image, and otherwise the path or
        // URL as given.
        final String filePath;
        if (picPath.startsWith("http")) {
            File file = ImageLoader.getInstance().getDiskCache().get(picPath);
            filePath = file != null ? file.getAbsolutePath() : picPath;
        } else {
            filePath = picPath;
        }
        qrCodeDecoder.decode(filePath, new QrCodeDecoder.DecodeCallback() {
            @Override
            public void onDecoded(boolean success, final String result) {
                // Empty decode text adds nothing. With success the item is appended; with a failed
                // flag but some text, it is added only to a sheet already showing, placed after
                // the share item, and the sheet is redrawn.
                if (TextUtils.isEmpty(result))
                    return;
                
                if (success) {
                    sheet.addItem(R.string.identify_qr_code, new ActionSheetDialog.ActionItemListener() {
                        @Override
                        public void onClick() {
                            QrCodeDecoder.handleScanResult(getContext(), result, false);
                        }
                    });
                    
                } else if (sheet.isShowing()) {
                    sheet.addItemAfterAnother(getString(R.string.identify_qr_code),
                            getString(R.string.menu_share_to_contact),
                            new ActionSheetDialog.ActionItemListener() {
                                @Override
                                public void onClick() {
                                    QrCodeDecoder.handleScanResult(getContext(), result, false);
                                }
                            });
                    
                    sheet.update();
                }
            }
        });
        
        // 保存到相册
        sheet.addItem(AppState.getStringRes(R.string.save_to_device), new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                // Only read permission is asked for here; saveToGallery checks write permission
                // separately under the same request code.
                if (requestStoragePermission(PERMISSION_WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    saveImageToDevice();
                }
            }
        });
        
        sheet.show();
    }
    
    private void saveImageToDevice() {
        // Falls back when no page has been loaded yet.
        if (currentPosition < 0) {
            currentPosition = defaultPosition;
        }
        if (!CollectionUtils.isInRange(images, currentPosition)) {
            return;
        }
        
        final String filePath = images.get(currentPosition).getPath();
        // The file extension for the saved copy comes from the image's mime type.
        String extension = FileUtil.getExtensionFromMimeType2(images.get(currentPosition).getMime());
        
        // Only downloaded http images are saved, and only from the disk cache; a local path just
        // shows a message.
        if (filePath.startsWith("http")) {
            final File cachePath = ImageLoader.getInstance().getDiskCache().get(filePath);
            if (cachePath != null) {
                saveToGallery(cachePath.getAbsolutePath(), cachePath.getName(), extension);
                
                ToastUtils.showToast(this, AppState.getStringRes(R.string.picture_save_to));
            } else {
                ToastUtils.showToast(this, AppState.getStringRes(R.string.try_again_after_image_loaded));
            }
        } else {
            ToastUtils.showToast(this, AppState.getStringRes(R.string.auto_gen_stringid111));
        }
    }
    
    public boolean requestStoragePermission(int request, String permission) {
        // Below API 23 permissions are granted at install, so the check is skipped and it counts
        // as granted.
        boolean hasPermission = !VersionUtils.isAtLeast(23) || ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_DENIED;
        
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, request);
        }
        return hasPermission;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_WRITE_EXTERNAL_STORAGE) {
            // A grant resumes the save from the start; a refusal shows a dialog about the
            // permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImageToDevice();
            } else {
                ConfirmDialog.showPermissionDialog(this, R.string.permission_dialog_title,
                        R.string.open_ablum_permission, R.string.login_kickout_ok, true, null);
            }
        }
    }
    
    /**
     * 保存图片到系统
     */
    public void saveToGallery(String absolutePath, String file, String extension) {
        // Without write permission it requests it and saves nothing now; the grant path calls
        // saveImageToDevice again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
            
        } else {
            FileUtil.saveImageWithExtension(this, absolutePath, file, extension);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the current image when the share selector returns OK; a page out of range or a
        // missing file does nothing.
        if (requestCode == REQ_CODE_PICKER_SELECT_DIALOG) {
            if (resultCode == RESULT_OK) {
                if (!CollectionUtils.isInRange(images, currentPosition))
                    return;
                
                String filePath = images.get(currentPosition).getPath();
                // An http image uses its disk-cache file, which may be null if not downloaded; a
                // local path is used as a File directly.
                final File cachePath = filePath.startsWith("http") ? ImageLoader.getInstance().getDiskCache().get(filePath) : new File(filePath);
                
                if (cachePath != null && cachePath.exists()) {
                    IMMessage msg;
                    // Images with a known create time carry it and the expiry in the message;
                    // others use the helper that includes the size.
                    if (fileCreateTime > 0) {
                        msg = IMMessageHelper.createMediaMessage(null, null, cachePath, cachePath.getName(), false);
                        Map<String, Object> remoteExtension = new HashMap<>();
                        remoteExtension.put("ct", fileCreateTime);
                        remoteExtension.put("et", fileExpire);
                        msg.setRemoteExtension(remoteExtension);
                    } else {
                        msg = IMMessageHelper.createMediaMessageWithSize(null, null, cachePath, cachePath.getName(), false);
                    }
                    
                    ImageAttachment attachment = (ImageAttachment) msg.getAttachment();
                    String mime = images.get(currentPosition).getMime();
                    // A downloaded file that is a GIF overrides the stored mime;
                    // findImageExtension falls back to "jpeg".
                    if (filePath.startsWith("http") && FileUtil.isGifImage(cachePath.getAbsolutePath())) {
                        mime = "image/gif";
                    }
                    attachment.setExtension(FileUtil.findImageExtension(mime, "jpeg"));
                    ForwardMessageHelper.forwardToTargets(this, data, msg, new TransferProxy() {});
                }
            }
        }
        // Every result, the share result included, also goes to the barcode handler.
        BarcodeRemoteHandler.handleActivityResult(getContext(), requestCode, resultCode, data);
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }
    
    @Override
    public void onPageSelected(int position) {
        // Title first, then the image; loadPage skips the page if it is already current.
        updateTitle(position);
        loadPage(position);
        pageChanged = true;
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    }
    
    /**
     * 初始化手势缩放交互监听
     */
    protected void bindZoomListener(final BaseZoomableImageView zoomableImageView,
                                    final View progress) {
        zoomableImageView.setGestureListener(new ZoomGestureListener() {
            
            @Override
            public void onSingleTap() {
                exitIfHidden(progress);
            }
            
            @Override
            public void onSwipeExit() {
                if (getOptions().touchExit) {
                    finish();
                }
            }
            
            @Override
            public void onLongPress() {
            }
        });
    }
    
    /**
     * 触摸交互模式下，隐藏状态的界面点击将退出
     */
    protected void exitIfHidden(View progress) {
        // A tap during loading, while the progress view is visible, never closes the screen.
        if (getOptions().touchExit && progress.getVisibility() != View.VISIBLE) {
            finish();
        }
    }
    
    public PreviewOptions getOptions() {
        // Creates defaults on first use, so callers never see null options.
        if (options == null) {
            options = new PreviewOptions();
        }
        return options;
    }
    
    @Override
    public void onBackPressed() {
        // In select mode, leaving always returns RESULT_OK with the selected images, even when
        // none are selected.
        if (getOptions().haveSelectFunction) {
            Intent intent = new Intent();
            putSelectedImages(intent);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
    
    private void putSelectedImages(Intent intent) {
        if (intent == null)
            return;
        
        // Keeps the order of images and adds only entries whose selected flag is set.
        List<ResImage> select = new ArrayList<>();
        
        for (ResImage image : images) {
            if (image.selected) {
                select.add(image);
            }
        }
        
        // Raw cast so putExtra takes the list as Serializable.
        intent.putExtra("image_list_result", (ArrayList) select);
    }
    
    /**
     * Defaults: image menu on, tap and swipe exit on, selection, result return and delete off. It
     * is Serializable so it can travel as the "option" extra.
     */
    public static class PreviewOptions implements Serializable {
        
        public boolean isShowImageMenu = true;// 显示菜单
        public boolean isShowCheckSelected = false;// 是否允许图片选中
        public boolean touchExit = true;// 触摸交互 本界面将退出
        public boolean haveSelectFunction = false;// 选择功能，退出需要RESULT_OK
        public boolean isShowDeleteMenu = false;
        
        public static PreviewOptions build() {
            return new PreviewOptions();
        }
    }
}
