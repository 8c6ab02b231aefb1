package im.yixin.b.qiye.module.work.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import im.yixin.b.qiye.common.banner.Banner;
import im.yixin.b.qiye.common.banner.image.UilImageLoader;
import im.yixin.b.qiye.common.banner.listener.OnBannerClick;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.util2.TextViewUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.main.fragment.MainTabFragment;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsMsgCountManager;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.WorkConfig;
import im.yixin.b.qiye.module.work.activity.AppManagerActivity;
import im.yixin.b.qiye.module.work.adapter.AppItemAdapter;
import im.yixin.b.qiye.module.work.email.fragment.EmailContainerFragment;
import im.yixin.b.qiye.module.work.logic.BanScrollGridLayoutManager;
import im.yixin.b.qiye.module.work.logic.CanListenScrollView;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.b.qiye.module.work.model.BannerBean;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class WorkPanelFragment extends MainTabFragment implements View.OnClickListener {
    private Banner banner;
    private EmailContainerFragment emailFragment;

    private List<BannerBean> bannerBeans = new ArrayList<>();
    private TextView mCommonEmptyView;
    private View mMyAppEmptyView;
    private View mCommonTitlePanel;
    private View mCommonTitleHeadPanel;
    private View mMyAppTitlePanel;
    private View mMyAppTitleHeadPanel;
    private RecyclerView mCommonAppListView;
    private RecyclerView mMyAppsListView;
    private AppItemAdapter mCommonAdapter;
    private AppItemAdapter mMyAppAdapter;
    private CanListenScrollView mMainScrollView;
    private List<AppItem> mCommonAppList = new ArrayList<>(8);
    private List<AppItem> mMyAppList = new ArrayList<>(8);

    private void initViews() {
        banner = getView().findViewById(R.id.op_banner);
        mMainScrollView = getView().findViewById(R.id.main_scroll);

        mCommonTitlePanel = getView().findViewById(R.id.common_app_panel);
        mCommonTitleHeadPanel = getView().findViewById(R.id.common_app_panel_head);
        mMyAppTitlePanel = getView().findViewById(R.id.my_app_panel);
        mMyAppTitleHeadPanel = getView().findViewById(R.id.my_app_panel_head);

        mCommonAppListView = getView().findViewById(R.id.common_app_list);
        mMyAppsListView = getView().findViewById(R.id.my_app_list);

        mCommonEmptyView = getView().findViewById(R.id.common_empty_tips_text);
        TextViewUtils.highlightText(mCommonEmptyView, getString(R.string.work_panel_common_app_empty_tips), AppState.getStringRes(R.string.work_panel_manager), getContext().getResources().getColor(R.color.fn_green));
        mMyAppEmptyView = getView().findViewById(R.id.my_app_empty_tips);

        mCommonEmptyView.setOnClickListener(this);
        getView().findViewById(R.id.manager_btn).setOnClickListener(this);
        getView().findViewById(R.id.manager_btn2).setOnClickListener(this);

        // Both app sections use a four-column grid.
        mCommonAppListView.setLayoutManager(new BanScrollGridLayoutManager(getContext(), 4));
        mMyAppsListView.setLayoutManager(new BanScrollGridLayoutManager(getContext(), 4));

        //添加收件箱
        emailFragment = new EmailContainerFragment();
        ((TActionBarActivity) getActivity()).addFragment(emailFragment);

        updateAndRefreshListView();

        addScrollViewListener();
    }

    private void addScrollViewListener() {
        // Pinned section headers follow the scroll offset. A negative y matches no branch, so the
        // headers keep their last position and visibility.
        mMainScrollView.setScrollViewListener((scrollView, x, y, oldx, oldy) -> {
            if (y >= 0 && y < mCommonTitlePanel.getTop()) {
                mCommonTitleHeadPanel.setVisibility(View.GONE);
                mMyAppTitleHeadPanel.setVisibility(View.GONE);
            } else if (y >= mCommonTitlePanel.getTop() && y < mMyAppTitlePanel.getTop() - mCommonTitlePanel.getMeasuredHeight()) {
                mCommonTitleHeadPanel.setY(0);
                mMyAppTitleHeadPanel.setY(0);
                mCommonTitleHeadPanel.setVisibility(View.VISIBLE);
                mMyAppTitleHeadPanel.setVisibility(View.GONE);
            } else if (y >= mMyAppTitlePanel.getTop() - mCommonTitlePanel.getMeasuredHeight() && y < mMyAppTitlePanel.getTop()) {
                // Worked example: with the common panel top at 100, the my-app panel top at 500
                // and a common panel height of 40, y = 470 gives move = -470 + 500 - 40 = -10. The
                // common header is pushed up by 10 px and the my-app header sits directly below
                // it.
                int move = -y + mMyAppTitlePanel.getTop() - mCommonTitlePanel.getMeasuredHeight();
                mCommonTitleHeadPanel.setY(move);
                mMyAppTitleHeadPanel.setY(move + mMyAppTitlePanel.getMeasuredHeight());
                mCommonTitleHeadPanel.setVisibility(View.VISIBLE);
                mMyAppTitleHeadPanel.setVisibility(View.VISIBLE);
            } else if (y >= mMyAppTitlePanel.getTop()) {
                mCommonTitleHeadPanel.setY(0);
                mMyAppTitleHeadPanel.setY(0);
                mCommonTitleHeadPanel.setVisibility(View.GONE);
                mMyAppTitleHeadPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    public void updateAndRefreshListView() {
        // Both lists are cleared and refilled in place, not replaced, because each adapter was
        // built over these same list objects and only sees changes made to them.
        mCommonAppList.clear();
        mCommonAppList.addAll(AppHelper.getCommonAppList());

        mMyAppList.clear();
        mMyAppList.addAll(AppHelper.getMyAppList());

        showSpecialView();
        // The adapter is created once, on the first call. Later calls only notify the existing
        // adapter of the refilled list.
        if (mCommonAdapter == null) {
            mCommonAdapter = new AppItemAdapter(getActivity(), mCommonAppList);
            mCommonAppListView.setAdapter(mCommonAdapter);
        } else {
            mCommonAdapter.notifyItemRangeChanged(0, mCommonAppList.size());
            mCommonAdapter.notifyDataSetChanged();
        }
        if (mMyAppAdapter == null) {
            mMyAppAdapter = new AppItemAdapter(getActivity(), mMyAppList);
            mMyAppsListView.setAdapter(mMyAppAdapter);
        } else {
            mMyAppAdapter.notifyItemRangeChanged(0, mMyAppList.size());
            mMyAppAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onInit() {
        initViews();
    }

    private void refreshBanner() {
        //广告
        getBannerList();
        List<String> imgUrl = new ArrayList<>();
        if (bannerBeans != null && bannerBeans.size() > 0) {
            for (BannerBean bean : bannerBeans) {
                imgUrl.add(bean.getUrl());
            }
        } else {
            // With no server banners, a single local drawable is shown so the banner is never
            // empty.
            imgUrl.add("drawable://2131231832");
        }
        banner.setImages(imgUrl);
        banner.setImageLoader(new UilImageLoader());
        banner.setBannerStyle(0);
        banner.setOnBannerClickListener(new OnBannerClick() {
            @Override
            public void OnBannerClick(int position) {
                // When no banners are loaded, the fallback image shows but clicks on it do
                // nothing.
                if (bannerBeans != null && bannerBeans.size() > 0) {
                    // The click position is used as 1-based here.
                    String url = bannerBeans.get(position - 1).getLink();
                    trackEvent("ClickBanner", null);
                    CommonWebView.start(getContext(), url);
                }
            }
        });
        banner.start();
    }

    private void getBannerList() {
        bannerBeans.clear();
        List<BannerBean> banners = AppHelper.getBanners(AppState.getPassword());
        if (banners != null && banners.size() > 0) {
            bannerBeans.addAll(banners);
        }
        List<String> imgUrls = new ArrayList<>();
        for (BannerBean bean : bannerBeans) {
            imgUrls.add(bean.getUrl());
        }
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        // Cached data is shown first. The network result comes back through onReceiveRemote, which
        // then reloads.
        reload();
        // A status of 1 is set after a failed list request, so the list is always fetched again. A
        // status of 0 fetches only when shouldLoadBanner allows it.
        if (AppHelper.requestAppStatus == 1) {
            FNHttpClient.getAppList(AppState.getAccount());
        } else if (AppHelper.requestAppStatus == 0 && AppHelper.shouldLoadBanner()) {
            FNHttpClient.getAppList(AppState.getAccount());
        }

        if (emailFragment != null) {
            emailFragment.refresh();
        }

        addNewWorkPanelTutorialDialog();
    }

    private void reload() {
        // Remote events can arrive while this tab is hidden. Those refreshes are skipped, and
        // onCurrent reloads everything when the tab is shown.
        if (!isCurrent()) {
            return;
        }
        refreshBanner();
        updateAndRefreshListView();
        setCircleRedDot();
    }

    private void showSpecialView() {
        if (mCommonAppList == null || mCommonAppList.size() == 0) {
            mCommonAppListView.setVisibility(View.GONE);
            mCommonEmptyView.setVisibility(View.VISIBLE);
        } else {
            mCommonAppListView.setVisibility(View.VISIBLE);
            mCommonEmptyView.setVisibility(View.GONE);
        }

        if (mMyAppList == null || mMyAppList.size() == 0) {
            mMyAppsListView.setVisibility(View.GONE);
            mMyAppEmptyView.setVisibility(View.VISIBLE);
        } else {
            mMyAppsListView.setVisibility(View.VISIBLE);
            mMyAppEmptyView.setVisibility(View.GONE);
        }
    }

    private void setCircleRedDot() {
        int feedUnread = TeamsnsMsgCountManager.getInstance().getFeedUnreadCount();
        int msgUnread = TeamsnsMsgCountManager.getInstance().getMsgUnreadCount();
        // An unread message count takes priority and is shown as a number. Unread feed items alone
        // show a plain dot.
        if (msgUnread > 0) {
            AppHelper.setRedDot("workcircle", WorkConfig.RedDotType.NUMB_RED_DOT, msgUnread);
        } else if (feedUnread > 0) {
            AppHelper.setRedDot("workcircle", WorkConfig.RedDotType.SIGLE_RED_DOT, 0);
        } else {
            AppHelper.setRedDot("workcircle", WorkConfig.RedDotType.NO_RED_DOT, 0);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Views are only bound after onInit, so events that arrive earlier are dropped.
        if (!inited()) {
            return;
        }

        // 7000: notify events
        if (remote.getWhat() == 7000) {
            if (remote.getAction() == 7008) {
                setCircleRedDot();
            } else if (remote.getAction() == 7038) {
                FNHttpClient.getAppList(AppState.getAccount());
            }

        } else {
            switch (remote.getAction()) {
                case 2177:
                    // The payload for this action is assumed to be an FNHttpsTrans. Another type
                    // would throw ClassCastException.
                    boolean isSucess = ((FNHttpsTrans) remote.getPayload()).isSuccess();
                    if (!isSucess) {
                        AppHelper.requestAppStatus = 1;
                    }
                    reload();
                    break;
                case 2040:
                    setCircleRedDot();
                    break;
                case 3005:
                    AppItem item = AppHelper.getAppItem(AppState.getPassword(), "workcircle");
                    // Only a plain dot is cleared here, so a numbered message count survives this
                    // event.
                    if (item != null && item.getType() != WorkConfig.RedDotType.NUMB_RED_DOT) {
                        AppHelper.setRedDot("workcircle", WorkConfig.RedDotType.NO_RED_DOT, 0);
                    }
                    break;
                case 3004:
                    AppHelper.setRedDot("workcircle", WorkConfig.RedDotType.NO_RED_DOT,0);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_empty_tips_text:
            case R.id.manager_btn:
            case R.id.manager_btn2:
                AppManagerActivity.start(getActivity());
                break;
        }
    }

    /**
     * 工作版新功能提示
     */
    public void addNewWorkPanelTutorialDialog() {
        if (AccountPrefs.isNewWorkPanelTutorialShown()) {
            return;
        }
        final ViewGroup cardview = getView().findViewById(R.id.work_panel_content);
        if (cardview == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The view is inflated without a parent, so addView gives it the container's default
        // layout params.
        final View tvCoverView = inflater.inflate(R.layout.view_new_workpanel_tutorial, null, false);
        cardview.addView(tvCoverView);
        // The tutorial is marked as shown as soon as it is added, so it appears at most once even
        // if it is never dismissed.
        AccountPrefs.markNewWorkPanelTutorialShown();
        // Tapping the close button or anywhere on the overlay removes it.
        View.OnClickListener listener = v -> {
            tvCoverView.setVisibility(View.GONE);
            cardview.removeView(tvCoverView);
        };
        tvCoverView.findViewById(R.id.close_btn).setOnClickListener(listener);
        tvCoverView.setOnClickListener(listener);
    }
}
