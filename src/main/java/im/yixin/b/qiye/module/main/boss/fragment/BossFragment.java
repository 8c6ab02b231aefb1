/*
 * Hosts the boss workspace: a scroll view that holds a message fragment and an AppFragment, a
 * popup menu, a search button, a one-time tip and an online-status line. onActivityCreated builds
 * the menu, binds views, sets up the tip, attaches or restores both child fragments, and registers
 * the status observer. onDestroy unregisters that observer. Scroll callbacks record the offset,
 * which onResume restores, and toggle the message-count bar by where the app container sits on
 * screen.
 */
package im.yixin.b.qiye.module.main.boss.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

import im.yixin.b.qiye.common.tracking.Events;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenu;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenuItem;
import im.yixin.b.qiye.common.ui.views.scrollview.ScrollListenScrollView;
import im.yixin.b.qiye.module.barcode.activity.CaptureQRCodeActivity;
import im.yixin.b.qiye.module.contact.search.GlobalSearchActivity;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 老板工作台
 */
public class BossFragment extends TFragment implements View.OnClickListener, View.OnTouchListener, PopupMenu.ItemClickListener, ScrollListenScrollView.ScrollListener {
    /**
     * Built before the views are found. It is dismissed when action 3008 arrives.
     */
    private PopupMenu popupMenu;
    private View moreButton;

    private View msgCountContainer;

    private ScrollListenScrollView scrollView;

    private View bossTipView;

    /**
     * Screen height in pixels, read once in findViews and compared against in onScrollChanged.
     */
    private int screenHeight;

    /**
     * Last vertical scroll offset, put back in onResume.
     */
    private int scrollY;

    private NewMessageFragment newMessageFragment;

    private AppFragment appFragment;

    private View appContainer;

    private TextView statusText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.boss_fragment, container, false);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.getAction()) {
            case 3008:
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // The order matters: findViews must run before initTipView uses bossTipView and before the
        // observer can touch statusText. Registration comes last.
        initPopupMenu();
        findViews();
        initTipView();
        initFragments();
        observeStatus(true);
    }

    private void observeStatus(boolean observe) {
        // true registers and false unregisters. The same observer instance is passed both times so
        // the removal matches.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, observe);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the enter-boss-mode event once per fragment creation.
        trackEvent(Events.EventType.EnterBossMode, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        observeStatus(false);
    }

    private void initTipView() {
        bossTipView.setOnTouchListener(this);
        // The first-enter flag is read and then cleared, so the tip shows only while the flag was
        // still set. Touching it hides it.
        bossTipView.setVisibility(AccountPrefs.isFirstEnterBoss() ? View.VISIBLE : View.GONE);
        AccountPrefs.setFirstEnterBoss(false);
    }

    private void initFragments() {
        // Fresh instances are created only to get the container ids. If the child manager already
        // holds a fragment of the right class in a container, as after recreation, that one is
        // kept and no duplicate is added.
        newMessageFragment = new NewMessageFragment();
        appFragment = new AppFragment();
        Object restoredMessage = getChildFragmentManager().findFragmentById(newMessageFragment.getContainerId());
        Object restoredApp = getChildFragmentManager().findFragmentById(appFragment.getContainerId());
        if (restoredMessage instanceof NewMessageFragment) {
            newMessageFragment = (NewMessageFragment) restoredMessage;
        } else {
            getChildFragmentManager().beginTransaction()
                    .add(newMessageFragment.getContainerId(), newMessageFragment)
                    .commitAllowingStateLoss();
        }
        if (restoredApp instanceof AppFragment) {
            appFragment = (AppFragment) restoredApp;
        } else {
            getChildFragmentManager().beginTransaction()
                    .add(appFragment.getContainerId(), appFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void findViews() {
        moreButton = findView(R.id.btn_more);
        msgCountContainer = findView(R.id.msg_count_container);
        scrollView = (ScrollListenScrollView) findView(R.id.scroll_content);
        bossTipView = findView(R.id.boss_tip_first);
        appContainer = findView(R.id.app_container);
        statusText = (TextView) findView(R.id.tv_status);

        scrollView.setScrollListener(this);
        msgCountContainer.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        findView(R.id.btn_search).setOnClickListener(this);
        screenHeight = DensityUtils.getScreenHeight(getContext());
    }

    private void initPopupMenu() {
        PopupMenuItem scanItem = new PopupMenuItem(1, getString(R.string.menu_scan_qr_code));
        // Tags 1 and 2 are the values matched in onItemClick.
        PopupMenuItem multiSpeedItem = new PopupMenuItem(2, getString(R.string.menu_close_height_speed));

        List<PopupMenuItem> items = new ArrayList<>();
        items.add(scanItem);
        items.add(multiSpeedItem);
        popupMenu = new PopupMenu(getContext(), items, this);
    }

    @Override
    public void onItemClick(PopupMenuItem item) {
        switch (item.tag) {
            case 1:
                CaptureQRCodeActivity.start(getContext());
                break;
            case 2:
                // Action 3008 with a false payload is handled in onReceiveRemote here, which
                // dismisses the menu, and in AppFragment, which skips its re-requests on false.
                notifyUI(3000, 3008, false);
                break;
        }
    }

    /**
     * Created with the fragment, so it already exists when observeStatus registers it. Codes where
     * wontAutoLogin is true leave the text alone. For other codes the text is hidden first and
     * shown again only for net broken, connecting, or syncing and logging in.
     */
    Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode statusCode) {
            if (!statusCode.wontAutoLogin()) {
                statusText.setVisibility(View.GONE);
                if (statusCode == StatusCode.NET_BROKEN) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.net_broken);
                } else if (statusCode == StatusCode.CONNECTING) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.boss_connecting);
                } else if (statusCode == StatusCode.SYNCING || statusCode == StatusCode.LOGINING) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.boss_getting);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
                popupMenu.showBelow(moreButton);
                break;
            case R.id.msg_count_container:
                // Tapping the message-count bar scrolls back to the top.
                scrollView.smoothScrollTo(0, 0);
                break;
            case R.id.btn_search:
                GlobalSearchActivity.start(getContext());
                break;
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        scrollY = t;
        int[] position = new int[2];
        // Example: with screenHeight 1920 and 63dp equal to 189px, a container whose top is at
        // y=2000 gives 1811 ≤ 1920, so the bar is visible. It hides once that top is more than
        // 63dp below the screen height.
        appContainer.getLocationInWindow(position);
        msgCountContainer.setVisibility(position[1] - DensityUtils.dip2px(63.0F) <= screenHeight ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        bossTipView.setVisibility(View.GONE);
        // Any touch on the tip hides it and consumes the event.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // scrollView is null before the views are bound. The saved offset is applied before
        // super.onResume.
        if (scrollView != null) {
            scrollView.scrollTo(0, scrollY);
        }
        super.onResume();
    }

    @Override
    public int getContainerId() {
        return R.id.container_boss;
    }
}
