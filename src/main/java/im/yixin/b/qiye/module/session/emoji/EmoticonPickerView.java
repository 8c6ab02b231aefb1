/*
 * Shows an emoji panel made of a ViewPager of pages, a page indicator layout and, when showTabs is
 * set, a horizontal strip of tab buttons: a fixed emoji tab at index 0, then one tab per pack from
 * EmoticonRepository. The layout is inflated in the constructors and its child views are looked up
 * in onFinishInflate. The first setEmoticonListener call, which show makes, builds the tabs and
 * the adapter. With tabs, selectTab loads every pack's page counts into the adapter and jumps to
 * the chosen tab's first page; without tabs, only the emoji pages are counted.
 */
package im.yixin.b.qiye.module.session.emoji;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import im.yixin.qiye.common.util.Logger;
import android.graphics.BitmapFactory;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.b.qiye.common.ui.views.imageview.CheckedImageButton;
import im.yixin.b.qiye.module.sticker.model.EmojiManager;
import im.yixin.b.qiye.module.sticker.view.IEmoticonSelectedListener;
import im.yixin.qiye.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情模板选择控件
 */
public class EmoticonPickerView extends LinearLayout implements PageChangeListener {

    /* 表情滚动容器 */
    private ViewPager viewPager;

    /**
     * Created by whichever of setEmoticonListener or selectTab runs first, then reused; it keeps
     * its own listener, page counts and pack list.
     */
    private EmoticonAdapter adapter; // 表情页adapter

    private LinearLayout bottomLayout; // 页码布局

    private IEmoticonSelectedListener listener;

    private Context context;

    /**
     * Set by the first setEmoticonListener call and never cleared here, so later calls only swap
     * the listener and the tabs are not rebuilt.
     */
    private boolean initialized = false; // 是否已初始化

    /* 模板面板顶部导航栏容器和滚动容器 */
    public boolean showTabs;
    LinearLayout tabContainer;
    HorizontalScrollView tabScroll;
    private int selectedTab;
    Handler handler;

    /* 模板面板顶部导航栏的按钮点击相应 */
    OnClickListener tabClickListener = new TabClickListener(this);

    public EmoticonPickerView(Context context) {
        super(context);
        initView(context);
    }

    public EmoticonPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public EmoticonPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    // 构造模板选择控件
    private void initView(Context context) {
        this.context = context;
        // Bound to the main looper so that the delayed tab selection posted in setEmoticonListener
        // runs on the UI thread.
        this.handler = new Handler(context.getMainLooper());
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.nim_emoji_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        viewPager = (ViewPager) findViewById(R.id.scrPlugin);
        bottomLayout = (LinearLayout) findViewById(R.id.layout_scr_bottom);
        tabContainer = (LinearLayout) findViewById(R.id.emoj_tab_view);
        tabScroll = (HorizontalScrollView) findViewById(R.id.emoj_tab_view_container);
        findViewById(R.id.top_divider_line).setVisibility(VISIBLE);
    }

    /* 是否显示贴图包tab */
    public void setWithSticker(boolean withSticker) {
        // Takes effect only if set before the first show, because the tab strip and the adapter
        // mode are fixed when setEmoticonListener first runs.
        this.showTabs = withSticker;
    }

    /* 设置选择回调，面板显示时生效 */
    public void setListener(IEmoticonSelectedListener listener) {
        this.listener = listener;
        if (adapter != null) {
            // The adapter holds its own copy of the listener, so that copy is updated as well once
            // the adapter exists.
            adapter.listener = listener;
        }
    }

    /* 显示面板 */
    public void show(IEmoticonSelectedListener listener) {
        // Captured before setEmoticonListener, which sets initialized on its first call, so the
        // reload below runs only on later calls, once the panel has been built.
        boolean built = initialized;
        setEmoticonListener(listener);
        // 收藏表情可能已增删，重新计算页数
        if (built && showTabs && adapter != null) {
            // Clearing dataLoaded stops selectTab from taking its early return, so it rebuilds
            // packList and the page counts before re-selecting the tab held in currentPosition[0].
            adapter.dataLoaded = false;
            selectTab(adapter.currentPosition[0]);
        }
    }

    /* 界面暂停时取消尚未执行的延迟选中 */
    public void onPause() {
        // Passing null removes every pending callback and message on this handler, including the
        // delayed task posted by setEmoticonListener.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /* 设置模板回调监听器 */
    public final void setEmoticonListener(IEmoticonSelectedListener listener) {
        // A null listener keeps the previous one and is only logged.
        if (listener != null) {
            this.listener = listener;
            if (adapter != null) {
                adapter.listener = listener;
            }
        } else {
            Logger.log("sticker", "listener is null");
        }

        if (initialized) {
            return;
        }

        // 构造顶部导航
        if (!showTabs) {
            // 没有顶部导航
            tabScroll.setVisibility(View.GONE);
        } else {
            // 添加表情包顶部tab
            EmoticonRepository repository = EmoticonRepository.getInstance();
            // Clearing first keeps child index i equal to tab id i: 0 for the emoji tab, then the
            // packs from 1 in repository order. updateTabStates relies on this index.
            tabContainer.removeAllViews();
            int viewId = 1;
            {
                // 切换到图片的按钮
                CheckedImageButton checkedImageButton = createTabButton(0, tabClickListener);
                checkedImageButton.normalImage = checkedImageButton.getResources().getDrawable(R.drawable.nim_emoji_icon_inactive);
                checkedImageButton.setImageDrawable(checkedImageButton.normalImage);
                checkedImageButton.checkedImage = checkedImageButton.getResources().getDrawable(R.drawable.nim_emoji_icon);
            }
            for (EmoticonPack emoticonPack : repository.getPacks()) {
                int i = viewId++; // 设置tab的id
                CheckedImageButton tabButton = createTabButton(i, tabClickListener);
                // 各表情icon
                try {
                    // Each pack supplies <name>_s_normal.png and <name>_s_pressed.png. A null
                    // stream leaves that image unset, and an IOException is printed while the
                    // remaining packs still get tabs.
                    InputStream inputStream = emoticonPack.openStream(context,
                            emoticonPack.name + "_s_normal.png");
                    if (inputStream != null) {
                        Bitmap bm = BitmapFactory.decodeStream(inputStream);
                        tabButton.normalImage = new BitmapDrawable(tabButton.getResources(), bm);
                        tabButton.setImageDrawable(tabButton.normalImage);
                        inputStream.close();
                    }

                    InputStream inputStream2 = emoticonPack.openStream(context,
                            emoticonPack.name + "_s_pressed.png");
                    if (inputStream2 != null) {
                        Bitmap bm_pressed = BitmapFactory.decodeStream(inputStream2);
                        tabButton.checkedImage = new BitmapDrawable(tabButton.getResources(), bm_pressed);
                        inputStream2.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        initialized = true;

        if (this.listener == null) {
            Logger.log("sticker", "show picker view when listener is null");
        }

        // 构造picker view
        if (!showTabs) {
            // 无tab，显示和滑动表情模板 view
            if (this.adapter == null) {
                // 第一次构造
                this.adapter = new EmoticonAdapter(context, this.listener, viewPager, bottomLayout);
            }
            EmoticonAdapter checkAdapter = this.adapter;
            // Without tabs, only the emoji set is paged: a display count of 28 gives ceil(28 / 27)
            // = 2 pages, and 0 gives 0.
            checkAdapter.pageCount = (int) Math.ceil(EmojiManager.getDisplayCount() / 27.0F);
            checkAdapter.pagerAdapter.notifyDataSetChanged();
            checkAdapter.setCurrentPage(0);
            checkAdapter.viewPager.setCurrentItem(0, false);

        } else {
            // 有tab
            selectTab(0);
            Runnable task = new DelayedSelectTask(this);
            handler.postDelayed(task, 100);
        }
    }

    // 构造表情包顶部tab按钮
    private CheckedImageButton createTabButton(int viewId, OnClickListener listener) {
        CheckedImageButton tab = new CheckedImageButton(context);
        tab.normalBgResId = R.drawable.nim_sticker_button_background_normal_layer_list;
        tab.updateBackground(R.drawable.nim_sticker_button_background_normal_layer_list);
        tab.checkedBgResId = R.drawable.nim_sticker_button_background_pressed_layer_list;
        tab.setId(viewId);
        tab.setOnClickListener(listener);
        tab.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int paddingOffset = DensityUtils.dip2px(7.0F);
        tab.paddingLeft = paddingOffset;
        tab.paddingTop = paddingOffset;
        tab.paddingRight = paddingOffset;
        tab.paddingBottom = paddingOffset;
        tab.setPadding(tab.paddingLeft, tab.paddingTop, tab.paddingRight, tab.paddingBottom);
        int width = DensityUtils.dip2px(50.0F);
        int height = DensityUtils.dip2px(44.0F);

        // The button is added before it is sized, because getLayoutParams returns null until the
        // view has a parent.
        tabContainer.addView(tab);
        ViewGroup.LayoutParams params = tab.getLayoutParams();
        params.width = width;
        params.height = height;
        tab.setLayoutParams(params);
        return tab;
    }


    /* 切换模板面板的tab */
    final void selectTab(int paramPosition) {
        // 各tab按钮背景状态
        updateTabStates(paramPosition);
        // When the adapter is created here, this view is also registered for page-change
        // callbacks, which the no-tab path in setEmoticonListener does not do.
        if (adapter == null) {
            this.adapter = new EmoticonAdapter(context, listener, viewPager, bottomLayout);
            this.adapter.pageChangeListener = this; // 滑动表情模板回调
        }
        EmoticonAdapter adapter = this.adapter;
        // Skips all work when the data is loaded, the current page exists, currentPosition[0]
        // already equals this tab and currentPosition[1] is 0.
        if (adapter.dataLoaded && adapter.getPage(adapter.viewPager.getCurrentItem()) != null && adapter.currentPosition[0] == paramPosition && adapter.currentPosition[1] == 0) {
            return;
        }

        adapter.tabIndex = paramPosition;
        if (!adapter.dataLoaded) {
            if (adapter.packList == null) {
                adapter.packList = new ArrayList<EmoticonPack>();
            }
            if (adapter.pageCountList == null) {
                adapter.pageCountList = new ArrayList<Integer>();
            }
            adapter.packList.clear();
            adapter.pageCountList.clear();
            EmoticonRepository emoticonRepository = EmoticonRepository.getInstance();
            // Slot 0 is the built-in emoji set, represented by a null pack, so that list index
            // matches tab index.
            adapter.packList.add(null);
            adapter.pageCountList.add(EmoticonAdapter.getPageCount(null));
            List<EmoticonPack> emoticonPacks = emoticonRepository.getPacks();
            adapter.packList.addAll(emoticonPacks);
            for (EmoticonPack emoticonPack : emoticonPacks) {
                adapter.pageCountList.add(EmoticonAdapter.getPageCount(emoticonPack));
            }

            adapter.pageCount = 0;
            for (Integer pageSize : adapter.pageCountList) {
                adapter.pageCount += pageSize;
            }
            adapter.dataLoaded = true;
        }
        adapter.pagerAdapter.notifyDataSetChanged();
        // Sums the page counts of the tabs before tabIndex to find its first page. With counts [3,
        // 2, 4] (9 pages in total) and tabIndex 2, pageIndex is 3 + 2 = 5.
        int pageIndex = 0;
        int i = 0;
        while (i < adapter.pageCountList.size() && i != adapter.tabIndex) {
            pageIndex += adapter.pageCountList.get(i);

            ++i;
        }
        adapter.setPageViewVisible(pageIndex);
        adapter.viewPager.setCurrentItem(pageIndex, false);
    }

/* 设置不同表情模板的导航tab背景 */
    private void updateTabStates(int position) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View child = tabContainer.getChildAt(i);
            // A tab wrapped in a FrameLayout is unwrapped to its first child, while the loop index
            // still serves as the tab position.
            if (child instanceof FrameLayout) {
                child = ((FrameLayout) child).getChildAt(0);
            }
            if (child != null && child instanceof CheckedImageButton) {
                CheckedImageButton tabButton = (CheckedImageButton) child;
                if (tabButton.checked && i != position) {
                    tabButton.setChecked(false);
                } else if (!tabButton.checked && i == position) {
                    tabButton.setChecked(true);
                }
            }
        }
    }

/* ViewPager滑动翻页回调 */
    @Override
    public final void onPageSelected(int pageIndex) {
        // Repeated callbacks for the same index are ignored, so tab states change only when the
        // index changes.
        if (selectedTab == pageIndex) {
            return;
        } else {
            selectedTab = pageIndex;
            updateTabStates(pageIndex);
        }
    }
}
