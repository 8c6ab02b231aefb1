/*
 * Runs a message screen for app-aide notices with a filter by app: a top bar with the filter label
 * and button, a drop-down list of apps, and a dimming mask behind it. onActivityCreated wires the
 * views through registerProximitySensor, which sets the ViewStub inflate listeners before showing
 * the stubs so the listeners capture the inflated views. registerHeadsetReceiver rebuilds the
 * shared appItems list, which AppListAdapter reads directly, after sends, remote events and panel
 * opens. Picking a list item stores filterAppId, updates the label and passes the id to the
 * AppAideMessageAdapter built in createMessageListPanel.
 */
package im.yixin.b.qiye.module.session.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.dao.table.AppAideTableHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.b.qiye.module.session.module.SessionModuleContext;
import im.yixin.b.qiye.module.session.module.tip.AppAideMessageAdapter;
import im.yixin.b.qiye.module.session.module.tip.SessionMessageController;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class AppAideFragment extends MessageFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ViewStub panelStub;
    private View panelView;
    private ViewStub listPanelStub;
    private View listPanelView;
    private View maskView;
    private ViewPropertyAnimator showMaskAnimator;
    private ViewPropertyAnimator hideMaskAnimator;
    private TextView filterNameView;
    private View filterButton;
    private ListView listView;
    private List<AppItem> appItems;
    /**
     * Null means no filter; the "all" entry sets it to an empty string, which matches no app and
     * does not trigger a reset.
     */
    private String filterAppId = null;
    private AppListAdapter appListAdapter;
    private LayoutInflater inflater;
    /**
     * Set in createMessageListPanel; resetFilter, registerHeadsetReceiver and onItemClick call it,
     * so they rely on that panel already existing.
     */
    private AppAideMessageAdapter appAideModule;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerProximitySensor();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides instantly, not animated, so the drop-down is closed when the screen returns.
        if (listPanelView != null && listPanelView.getVisibility() == View.VISIBLE) {
            hideMaskAndPanel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the filter bar again only when the app list from the last rebuild is non-empty.
        if (appItems != null && appItems.size() > 0) {
            if (panelStub != null) {
                panelStub.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Back closes an open drop-down and consumes the event; otherwise the parent decides.
        if (listPanelView != null && listPanelView.getVisibility() == View.VISIBLE) {
            hideAppAidePanel();
            return true;
        }
        return super.handleBackPressed();
    }

    /**
     * 给子类提供一个创建MessageListPanel的机会
     */
    @Override
    public SessionMessageController createMessageListPanel(SessionModuleContext moduleContext, View anchor,
                                                           IMMessage anchorMessage, boolean fromEnd, boolean resetAnchor, boolean loadDirect) {
        // The returned adapter is kept so the filter and remote handlers can steer the message
        // list.
        appAideModule = new AppAideMessageAdapter(moduleContext, anchor, fromEnd, resetAnchor, this);
        return appAideModule;
    }

    @Override
    public void onReceiveRemote(Remote message) {
        if (message == null) {
            return;
        }

        // For what 20000 with action 20002, the payload is used as the message to re-anchor on:
        // the filter is cleared first, then the session is rebuilt around it and scrolled to the
        // top.
        if (message.getWhat() == 20000 && message.getAction() == 20002) {

            IMMessage imMessage = (IMMessage) message.getPayload();
            // 重置筛选
            resetFilter();
            appAideModule.changeSession(messageListPanel.sessionInfo, imMessage, true);
            appAideModule.scrollToPosition(0);

        } else if (message.getAction() == 3003) {
            if (panelStub != null) {
                panelStub.setVisibility(View.GONE);
            }

        } else if (message.getAction() == 3013) {
            registerHeadsetReceiver();

        } else {
            super.onReceiveRemote(message);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == filterButton) {
            toggleAppAidePanel();

        } else if (v == filterNameView) {
            toggleAppAidePanel();

        } else if (v == maskView) {
            hideAppAidePanel();

        }
    }

    @Override
    public void onSendMessageDone(IMMessage msg) {
        // The sent message's stored app-aide record is deleted by uuid, then the app list is
        // rebuilt so apps left without data drop out.
        AppAideTableHelper.deleteAppAideMsg(msg.getUuid());

        registerHeadsetReceiver();
    }

    private void registerProximitySensor() {
        inflater = LayoutInflater.from(getContext());

        maskView = rootView.findViewById(R.id.mask);
        panelStub = (ViewStub) rootView.findViewById(R.id.app_aide_panel);
        listPanelStub = (ViewStub) rootView.findViewById(R.id.app_aide_list_panel);

        // Hides the input panel's bottom layout on this screen.
        if (inputPanel != null) {
            inputPanel.getBottomLayout().setVisibility(View.GONE);
        }

        if (panelStub != null) {
            // Must be set before the stub is made visible, because making a ViewStub visible
            // inflates it and fires this listener.
            panelStub.setOnInflateListener(new ViewStub.OnInflateListener() {

                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    panelView = inflated;

                    filterButton = inflated.findViewById(R.id.fliter_button);
                    filterNameView = (TextView) inflated.findViewById(R.id.fliter_name);

                    filterButton.setOnClickListener(AppAideFragment.this);
                    filterNameView.setOnClickListener(AppAideFragment.this);
                }
            });

            // Picks the first visibility of the filter bar; registerHeadsetReceiver below replaces
            // appItems and sets it again.
            appItems = AppHelper.getAppItemsNoContact(AppState.getPassword());
            if (appItems != null && appItems.size() != 0) {
                panelStub.setVisibility(View.VISIBLE);
            } else {
                panelStub.setVisibility(View.GONE);
            }
        }
        if (listPanelStub != null) {
            // The list stub is first inflated in showAppAidePanel; this listener stores listView
            // before that method animates it.
            listPanelStub.setOnInflateListener(new ViewStub.OnInflateListener() {

                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    listPanelView = inflated;

                    listView = (ListView) inflated.findViewById(R.id.list_view);

                    // Wiring waits until both the bar and the list exist.
                    refreshIfVisible();
                }
            });
        }
        registerHeadsetReceiver();

        initSession();
    }

    /**
     * 数据初始化。数据未加载过时重新插入应用助手数据
     */
    private void initSession() {
        // The app-aide data is reinserted only while the preference is still false.
        boolean dataLoaded = FNPreferences.APP_AIDE_V2_DATALOAD.getBoolean(false);
        if (dataLoaded) {
            return;
        }

        AppAideTableHelper.reInsertAppAideData();
    }

    private void refreshIfVisible() {
        if (panelView == null || listView == null) {
            return;
        }

        registerHeadsetReceiver();

        // A new adapter on each call; it reads the fragment's appItems, so later rebuilds only
        // need notifyDataSetChanged.
        appListAdapter = new AppListAdapter();
        listView.setAdapter(appListAdapter);
        listView.setOnItemClickListener(this);

        if (maskView != null) {
            maskView.setOnClickListener(this);
        }

        if (listPanelView != null) {
            // A tap on the list root outside the items closes the drop-down like a tap on the
            // mask.
            listPanelView.findViewById(R.id.list_root).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideAppAidePanel();
                }
            });
        }
    }

    public void registerHeadsetReceiver() {
        // Rebuilds the list from apps that have data; the currently filtered app is replaced by an
        // "all" entry at the end.
        appItems = AppAideHelper.getAppsWithData();
        if (appItems == null || appItems.size() == 0) {
            // 没有一个应用，隐藏掉筛选按钮即可
            panelStub.setVisibility(View.GONE);
            appItems = new ArrayList<AppItem>();
            return;
        }

        // 查找当前筛选的应用
        AppItem foundApp = null;
        for (AppItem appItem : appItems) {
            // TextUtils.equals treats two nulls as equal, so with no filter only an app whose id
            // is null would match.
            if (TextUtils.equals(filterAppId, appItem.getAppId())) {
                foundApp = appItem;
                break;
            }
        }

        if (foundApp != null) {
            // Example: apps [A, B, C] filtered on B becomes [A, C, all], so the list offers only
            // other choices.
            appItems.remove(foundApp);

            // 在末尾加入“全部”选项
            AppItem all = new AppItem();
            all.setAppId("");
            all.setAppName(getString(R.string.app_aide_all_info));
            appItems.add(all);
        } else if (!TextUtils.isEmpty(filterAppId)) {
            resetFilter();
            appAideModule.indexOfUuid(null);
        }

        if (appItems == null || appItems.size() == 0) {
            panelStub.setVisibility(View.GONE);
        } else {
            panelStub.setVisibility(View.VISIBLE);
        }

        if (appListAdapter != null) {
            appListAdapter.notifyDataSetChanged();
        }
    }

    private void toggleAppAidePanel() {
        if (listPanelView != null && listPanelView.getVisibility() == View.VISIBLE) {
            hideAppAidePanel();
        } else {
            // The list is rebuilt just before opening so it reflects current data.
            registerHeadsetReceiver();
            showAppAidePanel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes appItems directly, since AppListAdapter uses each position as its item
        // id.
        filterAppId = appItems.get(position).getAppId();
        filterNameView.setText(appItems.get(position).getAppName());

        hideAppAidePanel();

        appAideModule.indexOfUuid(filterAppId);
    }

    private void showAppAidePanel() {
        if (appItems == null || appItems.size() == 0) {
            return;
        }

        // On the first call this inflates the stub, so the listener has set listView before the
        // next lines run.
        listPanelStub.setVisibility(View.VISIBLE);
        showMask();
        listView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.popwindow_animation_in));
    }

    private void hideAppAidePanel() {
        // The mask fades while the list plays its exit animation.
        hideMask();

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.popwindow_animation_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The stub is hidden only after the exit animation ends, so the slide-out stays
                // visible.
                listPanelStub.setVisibility(View.GONE);
            }
        });
        listView.startAnimation(animation);
    }

    private void hideMaskAndPanel() {
        maskView.setVisibility(View.GONE);
        listPanelStub.setVisibility(View.GONE);
    }

    private void showMask() {
        if (maskView == null) {
            return;
        }
        maskView.setVisibility(View.VISIBLE);

        // Any fade-in still running is cancelled before restarting from alpha 0.
        if (showMaskAnimator != null) {
            showMaskAnimator.cancel();
        }
        // 逐渐显示蒙层
        maskView.setAlpha(0);

        showMaskAnimator = maskView.animate().alpha(1f).setDuration(200);
        showMaskAnimator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Alpha and visibility are set again at the end so the mask ends fully shown.
                ViewCompat.setAlpha(maskView, 1);

                maskView.setVisibility(View.VISIBLE);
            }
        });
        showMaskAnimator.start();
    }

    private void hideMask() {
        if (maskView == null) {
            return;
        }

        if (hideMaskAnimator != null) {
            hideMaskAnimator.cancel();
        }

        // The fade-out always starts from full opacity, even if a fade-in was cut short.
        ViewCompat.setAlpha(maskView, 1);
        // 逐渐隐藏蒙层
        hideMaskAnimator = maskView.animate().alpha(0f).setDuration(200);
        hideMaskAnimator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE after fading so the invisible mask no longer takes taps.
                maskView.setVisibility(View.GONE);
            }
        });
        hideMaskAnimator.start();
    }

    private void resetFilter() {
        this.filterAppId = null;
        // The message adapter is also handed null along with the cleared filter, and the label
        // reverts to the "all" text.
        appAideModule.showUrgeTip(null);
        if (filterNameView != null) {
            filterNameView.setText(R.string.app_aide_all_info);
        }
    }

    /**
     * 应用列表数据适配器。
     */
    private final class AppListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Count follows whatever list registerHeadsetReceiver last assigned.
            return appItems == null ? 0 : appItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getAppItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Each new row gets a holder stored as its tag; recycled rows reuse the tag so the
                // lookups run once per row.
                convertView = inflater.inflate(R.layout.popup_applist_item, null);

                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.app_list_name);
                holder.iconView = (ImageView) convertView.findViewById(R.id.app_list_icon);

                convertView.setTag(holder);
            }

            holder = (ViewHolder) convertView.getTag();

            AppItem appItem = getAppItem(position);
            // Only the name is bound; rows with a null item keep their previous text.
            if (appItem != null) {
                holder.nameView.setText(appItem.getAppName());
            }
            return convertView;
        }

        public AppItem getAppItem(int index) {
            return appItems.get(index);
        }
    }

    private static class ViewHolder {
        TextView nameView;
        ImageView iconView;
    }

}
