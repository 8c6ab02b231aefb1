package im.yixin.b.qiye.module.work.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import im.yixin.b.qiye.common.banner.Banner;
import im.yixin.b.qiye.common.banner.image.UilImageLoader;
import im.yixin.b.qiye.common.banner.listener.OnBannerClickListener;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.NumberParser;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.attendance.AttendanceActivity;
import im.yixin.b.qiye.module.clouddisk.activity.TeamCloudDiskListActivity;
import im.yixin.b.qiye.module.cloudstorage.activity.MainStorageViewActivity;
import im.yixin.b.qiye.common.ui.views.ExpandableHeightGridView;
import im.yixin.b.qiye.module.main.fragment.MainTabFragment;
import im.yixin.b.qiye.module.teamsns.activity.TeamSnsTimelineActivity;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsMsgCountManager;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsProtocol;
import im.yixin.b.qiye.module.telemeeting.TelMainActivity;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.WorkConfig;
import im.yixin.b.qiye.module.work.adapter.AppsAdapter;
import im.yixin.b.qiye.module.work.email.fragment.EmailContainerFragment;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.b.qiye.module.work.model.BannerBean;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AppsSpaceFragment extends MainTabFragment implements
        View.OnClickListener {

    private ExpandableHeightGridView appsGridView;
    private TextView noAppHint;

    private List<AppItem> appsDataset;
    private AppsAdapter appsAdapter;
    private Banner banner;
    private List<BannerBean> bannerBeans;
    private EmailContainerFragment emailFragment;

    @Override
    public void onAttach(Context activity) {
        // Both lists are created here so initViews and reload find them non-null.
        appsDataset = new ArrayList<>();
        bannerBeans = new ArrayList<>();
        super.onAttach(activity);
    }

    private void initViews() {

        banner = getView().findViewById(R.id.op_banner);
        appsGridView = getView().findViewById(R.id.op_apps);
        noAppHint = getView().findViewById(R.id.op_noapps_hint);
        appsAdapter = new AppsAdapter(appsDataset, getActivity());
        appsGridView.setAdapter(appsAdapter);
        appsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemAgent(position);
            }
        });
        showSpecialView();
        emailFragment = new EmailContainerFragment();
        ((TActionBarActivity) getActivity()).addFragment(emailFragment);
        getView().findViewById(R.id.attendace).setVisibility(View.GONE);
    }

    private void onItemAgent(int position) {
        AppItem app = appsDataset.get(position);
        String appId = app.getAppId();

        if (StringUtils.isEmpty(appId) || StringUtils.isEmpty(app.getUrl())) {
            return;
        }

        if ((app.getUrl()).startsWith("yixinwork")) {
            // Only the clouddisk match ignores case. The other local actions must match exactly.
            if ("yixinwork://local_actions/clouddisk".equalsIgnoreCase(app.getUrl())) {
                TeamCloudDiskListActivity.start(getActivity());
            } else if ("yixinwork://local_actions/clouddisk_v2".equals(app.getUrl())) {
                MainStorageViewActivity.start(getActivity());
            } else if ("yixinwork://local_actions/workgroup".equals(app.getUrl())) {
                openWorkCircle();
            } else if ("yixinwork://local_actions/confmeeting".equals(app.getUrl())) {
                trackEvent("Telecon_Work_Mobile_aos", null);
                openPhoneMeetting();
            } else if (app.getUrl().startsWith("yixinwork://local_actions/enterExtApp")) {
                // Takes the package name from the "aos" query value, so "...enterExtApp?aos=com.x"
                // gives "com.x". startsWith is used because the query follows the path.
                String packageName = Uri.parse(app.getUrl()).getQueryParameter("aos");
                enterExtApp(packageName);
            } else if("yixinwork://local_actions/attendance".equals(app.getUrl())){
                AttendanceActivity.start(getActivity());
            } else {
                String url = "https://update.example/clientUpdate";
                CommonWebView.startApp(getActivity(), url, true, appId);
            }
        } else if ("IMP_NOTICE_APPID".equals(appId)) {
            CommonWebView.startApp(getActivity(), app.getUrl(), true, appId);
        } else {
            CommonWebView.startApp(getActivity(), app.getUrl(), true, appId);
        }
    }

    private void enterExtApp(String packageName) {
        //通过PackageManager获取应用的Intent
        Intent intent = AppState.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when no launchable package matches, and then
        // nothing is opened.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onInit() {
        initViews();
    }

    @Override
    public void onClick(View v) {

    }

    private void refreshBanner() {
        getBannerList();
        List<String> images = new ArrayList<>();
        if (bannerBeans != null && bannerBeans.size() > 0) {
            for (BannerBean bean : bannerBeans) {
                images.add(bean.getUrl());
            }
        } else {
            // The placeholder image keeps the banner from ever getting an empty image list.
            images.add("drawable://2131231832");
        }
        banner.setImages(images);
        banner.setImageLoader(new UilImageLoader());
        banner.setBannerStyle(0);
        banner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                if (bannerBeans != null && bannerBeans.size() > 0) {
                    // The banner reports positions counting from 1, so the first image maps to
                    // bannerBeans index 0. With the placeholder image the list is empty, so the
                    // click does nothing.
                    String url = bannerBeans.get(position - 1).getLink();
                    trackEvent("ClickBanner",null);
                    CommonWebView.start(getContext(), url);
                }
            }
        });
        banner.start();
    }

    private void getBannerList() {
        bannerBeans.clear();
        List<BannerBean> bannerBeanList = AppHelper.getBanners(AppState.getPassword());
        if (bannerBeanList != null && bannerBeanList.size() > 0) {
            bannerBeans.addAll(bannerBeanList);
        }
        List<String> list = new ArrayList<>();
        for (BannerBean bannerBean : bannerBeans) {
            list.add(bannerBean.getUrl());
        }
    }

    private void getAppsList() {
        appsDataset.clear();
        List<AppItem> apps = AppHelper.getAppItems(AppState.getPassword());
        if (apps != null)
            appsDataset.addAll(apps);

        Iterator<AppItem> it = appsDataset.iterator();
        while (it.hasNext()) {
            AppItem task = it.next();
            // Keeps an item only when visible is 1 and "contact" does not end with its appId. An
            // empty appId always ends "contact", so it is dropped too.
            if (!(task.getVisible() == 1 && !"contact".endsWith(task.getAppId()))) {
                it.remove();
            }
        }
        sortApps();
        // Pads an odd count to an even one with a blank cell, so 5 apps give 6 cells. Tapping the
        // blank cell stops at the appId/url check in onItemAgent.
        if (appsDataset.size() > 0 && appsDataset.size() % 2 != 0) {
            appsDataset.add(getEmptyCell());
        }
    }

    private void sortApps() {
        Collections.sort(appsDataset, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem lhs, AppItem rhs) {
                Integer lhsSortNum = NumberParser.parseInteger(lhs.getSortNum());
                Integer rhsSortNum = NumberParser.parseInteger(rhs.getSortNum());
                if (lhsSortNum == null) {
                    return rhsSortNum == null ? 0 : -1;
                }
                if (rhsSortNum == null) {
                    return 1;
                }
                // Sorts by sortNum from high to low: compare(3, 5) gives 2, so 5 comes before 3. A
                // sortNum that does not parse makes the method return -1, 0 or 1 before this line.
                return rhsSortNum - lhsSortNum;
            }
        });
    }

    private AppItem getEmptyCell() {
        return new AppItem();
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        reload();
        // Status 1 always fetches the list again. Status 0 fetches only when
        // AppHelper.shouldLoadBanner() allows it.
        if (AppHelper.requestAppStatus == 1) {
            FNHttpClient.getAppList(AppState.getAccount());
        } else if (AppHelper.requestAppStatus == 0 && AppHelper.shouldLoadBanner()) {
            FNHttpClient.getAppList(AppState.getAccount());
        }
        if (emailFragment != null) {
            emailFragment.refresh();
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
    }

    private void reload() {
        // Nothing is rebuilt while the tab is not current. onCurrent calls this again when the tab
        // is shown.
        if (!isCurrent()) {
            return;
        }
        if (appsDataset != null) {
            refreshBanner();
            getAppsList();
            appsAdapter.notifyDataSetChanged();
            showSpecialView();
        } else {
            appsDataset = new ArrayList<>();
            bannerBeans = new ArrayList<>();
            refreshBanner();
            getAppsList();
            initViews();
        }
        setCircleRedDot();
    }

    private void showSpecialView() {
        // The hint is chosen by requestAppStatus only when the list is empty: 0 shows op_non_app,
        // 1 shows op_error_app and 2 shows op_loading_app.
        if (appsDataset.size() > 0) {
            noAppHint.setVisibility(View.GONE);
        } else if (AppHelper.requestAppStatus == 0) {
            noAppHint.setVisibility(View.VISIBLE);
            noAppHint.setText(R.string.op_non_app);
        } else if (AppHelper.requestAppStatus == 1) {
            noAppHint.setVisibility(View.VISIBLE);
            noAppHint.setText(R.string.op_error_app);
        } else if (AppHelper.requestAppStatus == 2) {
            noAppHint.setVisibility(View.VISIBLE);
            noAppHint.setText(R.string.op_loading_app);
        }
    }

    private void setCircleRedDot() {
        int feedUnReadCount = TeamsnsMsgCountManager.getInstance().getFeedUnreadCount();
        int msgUnReadCount = TeamsnsMsgCountManager.getInstance().getMsgUnreadCount();
        // The message count wins over the feed count. A number is shown for messages, and a plain
        // dot only when just feeds are unread.
        if (msgUnReadCount > 0) {
            AppHelper.setRedDot("workcircle", WorkConfig.RedDotType.NUMB_RED_DOT, msgUnReadCount);
        } else if (feedUnReadCount > 0) {
            AppHelper.setRedDot("workcircle", WorkConfig.RedDotType.SIGLE_RED_DOT, 0);
        } else {
            AppHelper.setRedDot("workcircle", WorkConfig.RedDotType.NO_RED_DOT, 0);
        }
        if (appsAdapter != null) {
            appsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (!inited()) {
            return;
        }

        // Every what-7000 remote stops here, so its action codes never reach the switch below.
        // Only action 7008 has an effect.
        if (remote.getWhat() == 7000) {
            if (remote.getAction() == 7008) {
                setCircleRedDot();
            }
            return;
        }

        switch (remote.getAction()) {
            case 2025:
                // result of the app list request
                if (((FNHttpsTrans) remote.getPayload()).isSuccess()) {
                    reload();
                } else {
                    // Setting status 1 before reload makes an empty grid show op_error_app. It
                    // also makes the next onCurrent request the list again.
                    AppHelper.requestAppStatus = 1;
                    reload();
                }
                break;
            case 2040:
                setCircleRedDot();
                break;
            case 3004://置已读
                AppHelper.setRedDot("workcircle", WorkConfig.RedDotType.NO_RED_DOT, 0);
                if (appsAdapter != null) {
                    appsAdapter.notifyDataSetChanged();
                }
                break;
            case 3005://置已读
                AppItem appItem = AppHelper.getAppItem(AppState.getPassword(), "workcircle");
                // A numeric dot is kept. Only a single dot or no dot is cleared here.
                if (appItem != null && appItem.getType() != WorkConfig.RedDotType.NUMB_RED_DOT) {
                    AppHelper.setRedDot("workcircle", WorkConfig.RedDotType.NO_RED_DOT, 0);
                    if (appsAdapter != null) {
                        appsAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    public void queryUnreadMsgCount() {
        TeamsnsProtocol.getInstance().getCount(1, true, true);
    }

    private void openWorkCircle() {
        TeamSnsTimelineActivity.launch(getActivity(), 1);
    }

    private void openPhoneMeetting() {
        TelMainActivity.start(getActivity(), 1);
    }


}
