/*
 * Drives the sessions tab of the main screen. It builds the toolbar buttons and two notice bars,
 * hosts a recent-contacts list in R.id.messages_fragment, and reacts to login and multi-device
 * events. onInit builds the views first, then registers the two auth observers, and builds the
 * list either at once or from the sync-completed callback. The observers write to bar views that
 * initViews looked up, so they must be registered after initViews, and onDestroy unregisters the
 * same observer instances. Remote messages either refresh the multi-device icon or are forwarded
 * to the important-notice holder.
 */
package im.yixin.b.qiye.module.main.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.OnlineClient;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.listview.ListViewHelper;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.module.contact.search.GlobalSearchActivity;
import im.yixin.b.qiye.module.main.activity.MultiPortActivity;
import im.yixin.b.qiye.module.main.tab.MainTab;
import im.yixin.app.qiye.module.main.state.MainPopupMenu;
import im.yixin.qiye.module.recent.RecentContactsFragment;
import im.yixin.qiye.module.session.helper.NotificationHelper2;
import im.yixin.b.qiye.module.work.importantnotice.IMPNoticeHolder;
import im.yixin.b.qiye.nim.NimLoginSyncDataStatusObserver;
import im.yixin.b.qiye.nim.NotificationConfigHelper;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 云信会话列表界面
 * <p/>
 */

public class SessionListFragment extends MainTabFragment {

    private ImageView rightButton;

    private ImageView searchButton;

    // 状态栏通知
    private View statusNotifyBar;
    private TextView statusDescLabel;

    // 多端在线通知
    private View multiportNotifyBar;
    private ImageView multiportStatusIcon;
    /**
     * Last list delivered by clientsObserver; the multi-device bar's click handler reads its first
     * entry, and it stays null until the first event arrives.
     */
    private List<OnlineClient> onlineClients;

    private RecentContactsFragment recentContactsFragment;

    private IMPNoticeHolder impNoticeHolder; // 重要通知

    public SessionListFragment() {
        setContainerId(MainTab.SESSIONS.fragmentId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs the same work as a tab switch, so the notification tray is cleared as soon as the
        // activity exists.
        onCurrent();
    }

    @Override
    public void onDestroy() {
        // Unregisters with the same observer objects that onInit registered, so the SDK stops
        // calling into views of a destroyed fragment.
        setAuthObservers(false);
        super.onDestroy();
    }

    @Override
    protected void onInit() {
        initViews();

        // 登录状态观察者
        setAuthObservers(true);

        // When this call returns true the list is built right away; otherwise it is built only
        // when the callback fires.
        if (NimLoginSyncDataStatusObserver.getInstance().observeSyncDataCompletedEvent(new Observer<Void>() {
            @Override
            public void onEvent(Void v) {
                // 在观察者回调中初始化
                initRecentContacts();
            }
        })) {
            initRecentContacts();
        }
    }

    private void setAuthObservers(boolean register) {
        // Both registrations share the one flag, so a single call adds or removes the pair
        // together.
        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(clientsObserver, register);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, register);
    }

    /**
     * 初始化消息列表
     */
    private void initRecentContacts() {
        // 最近联系人列表
        recentContactsFragment = new RecentContactsFragment();
        recentContactsFragment.setContainerId(R.id.messages_fragment);
        // addFragment's return value replaces the local instance, so the listener below goes to
        // the fragment actually attached; with no activity the new fragment is never added but
        // still gets the listener.
        TActionBarActivity activity = (TActionBarActivity) getActivity();
        if (activity != null) {
            recentContactsFragment = (RecentContactsFragment) activity.addFragment(recentContactsFragment);
        }

        // 设置回调，处理未读变化等
        recentContactsFragment.setListener(new RecentContactsCallback(getActivity()));
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // 添加
        rightButton = (ImageView) findView(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainPopupMenu.showMenu(getActivity(), rightButton);
            }
        });
        // 搜索
        searchButton = (ImageView) findView(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalSearchActivity.start(getActivity());
            }
        });

        statusNotifyBar = getView().findViewById(R.id.status_notify_bar);
        statusDescLabel = (TextView) getView().findViewById(R.id.status_desc_label);
        statusNotifyBar.setVisibility(View.GONE);


        multiportNotifyBar = getView().findViewById(R.id.multiport_notify_bar);
        multiportNotifyBar.setVisibility(View.GONE);
        multiportStatusIcon = (ImageView) multiportNotifyBar.findViewById(R.id.multiport_status_icon);
        // The icon shows list_next when multi-device push is on and no_notify_icon when it is off;
        // onReceiveRemote repeats this choice to refresh it.
        multiportStatusIcon.setImageResource(NotificationConfigHelper.isMultiplyPushOpen() ?
                R.drawable.list_next : R.drawable.no_notify_icon);

        multiportNotifyBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before any multi-device event, or after an empty list, do nothing;
                // otherwise only the first online client is opened.
                if (onlineClients == null || onlineClients.isEmpty()) {
                    return;
                }
                MultiPortActivity.start(getActivity(), onlineClients.get(0));
            }
        });

        View impNoticeBar = getView().findViewById(R.id.imp_notice_bar);
        // The null check keeps one holder for the fragment's life even if initViews runs again.
        if (impNoticeHolder == null) {
            impNoticeHolder = new IMPNoticeHolder((TActionBarActivity) getActivity(), impNoticeBar);
            impNoticeHolder.init();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears pending notifications on every resume, in addition to the clearing done in
        // onCurrent.
        NotificationHelper2.cancelNotification();
    }

    @Override
    public void onCurrentTabClicked() {
        // Tapping the already selected tab scrolls the list back to the first item; this is
        // skipped while the list fragment or its ListView does not exist yet.
        if (recentContactsFragment != null && recentContactsFragment.getListView() != null) {
            ListViewHelper.scrollToPosition(recentContactsFragment.getListView(),
                    0,
                    0
            );
        }
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        //通知栏也要清空
        NotificationHelper2.cancelNotification();
    }

    /**
     * 监听在线状态
     */
    Observer<StatusCode> statusObserver = new Observer<StatusCode>() {

        @Override
        public void onEvent(StatusCode code) {
            Logger.info("user status change, code ==" + code.getValue());
            // Codes for which wontAutoLogin is true are ignored here, leaving the bar as it was;
            // among the rest only NET_BROKEN shows the bar, and any other code hides it.
            if (!code.wontAutoLogin()) {
                if (code == StatusCode.NET_BROKEN) {
                    statusNotifyBar.setVisibility(View.VISIBLE);
                    statusDescLabel.setText(R.string.net_broken);
                } else {
                    statusNotifyBar.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * 多端登录状态变化
     */
    Observer<List<OnlineClient>> clientsObserver = new Observer<List<OnlineClient>>() {
        @Override
        public void onEvent(List<OnlineClient> onlineClients) {
            // Stored before the checks, so the click handler also sees a null or empty list and
            // becomes a no-op.
            SessionListFragment.this.onlineClients = onlineClients;
            if (onlineClients == null || onlineClients.size() == 0) {
                multiportNotifyBar.setVisibility(View.GONE);
            } else {
                multiportNotifyBar.setVisibility(View.VISIBLE);
                TextView desc = (TextView) multiportNotifyBar.findViewById(R.id.multiport_desc_label);
                // Only the first client decides the text: type 16 shows the web label, 4 the
                // computer label, and 1 or 2 the mobile label. Any other type hides the bar again,
                // even though it was just made visible.
                int clientType = onlineClients.get(0).getClientType();
                switch (clientType) {
                    case 16:
                        desc.setText(getString(R.string.multiport_logging) + getString(R.string.web_version));
                        break;
                    case 4:
                        desc.setText(getString(R.string.multiport_logging) + getString(R.string.computer_version));
                        break;
                    case 1:
                    case 2:
                        desc.setText(getString(R.string.multiport_logging) + getString(R.string.mobile_version));
                        break;
                    default:
                        multiportNotifyBar.setVisibility(View.GONE);
                        break;
                }
            }
        }
    };

    @Override
    public void onReceiveRemote(Remote msg) {
        // Messages that arrive before the fragment is initialised are dropped, since the views and
        // holder they touch may not exist yet.
        if (!inited()) {
            return;
        }
        // Only this what/action pair refreshes the multi-device icon; every other message is
        // passed to the important-notice holder.
        if (msg.getWhat() == 10000 && msg.getAction() == 10017) {
            if (multiportStatusIcon != null) {
                multiportStatusIcon.setImageResource(NotificationConfigHelper.isMultiplyPushOpen() ?
                        R.drawable.list_next : R.drawable.no_notify_icon);
            }
        } else {
            if (impNoticeHolder != null) {
                impNoticeHolder.onReceiveRemote(msg);
            }
        }
    }
}
