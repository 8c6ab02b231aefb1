/*
 * Builds the boss-mode app grid as a list of AppCard objects and shows them in a GridView laid out
 * in rows of two, as both the padding step and the height sum assume. onActivityCreated sets up
 * the grid, draws it once, and fires the count and conference requests. Their replies, and other
 * broadcast actions, arrive in onReceiveRemote. There the results are cached in fields and
 * refreshItems rebuilds the whole list. refreshItems refills the same list the adapter holds, pads
 * it to an even length, and then sets the grid height by hand from the card types.
 */
package im.yixin.b.qiye.module.main.boss.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.module.main.boss.WorkAppCards;
import im.yixin.qiye.module.main.boss.AppCard;
import im.yixin.b.qiye.module.main.boss.item.BossSettingViewHolder;
import im.yixin.b.qiye.module.main.boss.item.BossAppItemTitle;
import im.yixin.b.qiye.module.main.boss.item.BossAppItemWithSubtitle;
import im.yixin.b.qiye.module.main.boss.item.BossAppItem;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.module.me.UserFlags;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.TSCountReqInfo;
import im.yixin.b.qiye.network.http.res.GetImportantNoticeResInfo;
import im.yixin.b.qiye.network.http.res.TSCountResInfo;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.trans.GetImportantNoticeTrans;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.TSCountTrans;
import im.yixin.b.qiye.network.http.trans.TelConferenceTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 老板模式——应用项
 */
public class AppFragment extends TFragment implements AdapterView.OnItemClickListener, ViewHolderProvider {
    private GridView gridView;
    /**
     * Wraps the items list itself, so refilling items and calling notifyDataSetChanged is enough
     * to redraw.
     */
    private BaseAdapter adapter;

    /**
     * Last successful feed-count reply for a request of 10 feeds. It is null until one arrives and
     * is passed to the work-circle card and to openApp.
     */
    private TSCountResInfo tsCountInfo;

    private TelBookConferenceResInfo telConferenceInfo;

    /**
     * Last successful notice reply, null until one arrives. A failed reply keeps the previous
     * value.
     */
    private GetImportantNoticeResInfo importantNoticeInfo;

    /**
     * The adapter is built over this exact instance in initGridView, so refreshItems must clear
     * and refill it, never replace it.
     */
    private List<AppCard> items = new ArrayList<>();

    /**
     * Set from the action 3015 payload and shown on the inline email card.
     */
    private int badgeCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.boss_app_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initGridView must run first because refreshItems uses adapter and gridView. This first
        // pass sees null cached replies.
        initGridView();
        refreshItems();
        FNHttpClient.tsCount(10, true, true);
        FNHttpClient.telConference();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The notice is re-requested on each resume, but only in boss mode.
        if (AccountPrefs.isBossMode()) {
            FNHttpClient.getImportantNotice(AppState.getAccount());
        }
    }

    private void refreshItems() {
        // The card list is rebuilt from scratch on each refresh, from the app items kept in
        // preferences.
        List<AppItem> appItems = AppHelper.getAppItemsInSP(AppState.getPassword());
        items.clear();

        AppItem item;
        // The assignment inside the condition keeps the found entry for the builder call. A card
        // is added only when the entry exists and its visible flag is 1.
        if (isItemVisible((item = findAppItem(appItems, "workcircle")))) {
            items.add(WorkAppCards.buildWorkSnsItem(getContext(), tsCountInfo, item));
        }

        if (isItemVisible((item = findAppItem(appItems, "conference")))) {
            items.add(new AppCard(3, item.getAppId(), item.getAppName()));
        }

        if (isItemVisible((item = findAppItem(appItems, "bossnotice")))) {
            items.add(WorkAppCards.buildNoticeItem(getContext(), item, importantNoticeInfo));
        }

        // The flag check wins over inline email. The inline card also needs a logged-in account
        // and the stored bind flag.
        if (UserFlags.isFlag2Enabled()) {
            items.add(WorkAppCards.buildEmailMasterItem(getContext()));
        } else if (AppState.isLoggedIn() && isInlineEmailLoaded()) {
            items.add(WorkAppCards.buildInlineEmailItem(getContext(), badgeCount));
        }

        // The builder is given the cards so far, and what it returns is appended after them.
        items.addAll(WorkAppCards.buildAppItems(getContext(), items));

        // 最后占位 + 设置icon
        int settingCardType = items.size() % 2 == 1 ? items.get(items.size() - 1).getType() : 4;
        // When the count is odd, the settings card takes the type of the last card, so the row it
        // completes has one height. Example: 5 cards with the last of type 2 gives a type-2
        // settings card and 6 cards. When the count is even, it gets type 4.
        items.add(new AppCard(settingCardType, "SETTING", getString(R.string.setting)));
        // After an even count plus the settings card the list is odd, so a blank filler of the
        // settings type is added. Example: 4 cards become 5, then 6. The final size is therefore
        // even.
        if (items.size() % 2 == 1) {
            int type = items.get(items.size() - 1).getType();
            items.add(new AppCard(type, "", ""));
        }

        adapter.notifyDataSetChanged();
        updateGridHeight();
    }

    private boolean isInlineEmailLoaded() {
        return FNPreferences.IS_LOAD_BIND_INLINE_EMAIL.getBoolean(false);
    }

    private boolean isItemVisible(AppItem item) {
        return item != null && item.getVisible() == 1;
    }

    /**
     * Sums one height per row by stepping two at a time and using the row's first card. A type 4
     * row is 90dp and any other row is 120dp, each plus 1dp. Example: 6 cards where card 4 is type
     * 4 gives 121 + 121 + 91 = 333dp, which is then converted to pixels.
     */
    private void updateGridHeight() {
        int height = 0;
        for (int i = 0; i < items.size(); i += 2) {
            int h = items.get(i).getType() == 4 ? 90 : 120;
            h += 1;
            height += h;
        }
        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        layoutParams.height = DensityUtils.dip2px(height);
        gridView.setLayoutParams(layoutParams);
        gridView.invalidate();
    }

    /**
     * Linear search that returns the first entry whose app id matches, or null when the list is
     * null or nothing matches.
     */
    private AppItem findAppItem(List<AppItem> items, String appId) {
        if (items == null) {
            return null;
        }
        for (AppItem item : items) {
            if (item.getAppId().equals(appId)) {
                return item;
            }
        }

        return null;
    }

    private void initGridView() {
        // getView is non-null here because this runs from onActivityCreated, after onCreateView.
        gridView = (GridView) getView().findViewById(R.id.gridview_app);
        adapter = new BaseListAdapter<>(getContext(), items, this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Skips events that come after detach, since refreshItems needs a context and string
        // resources.
        if (getContext() == null || !isAdded()) {
            return;
        }

        switch (remote.getAction()) {
            case 2009:
                // For this action, the grid is rebuilt only when the user-info fetch succeeded.
                if (GetUserInfoTrans.isGetMyInfoSuccess(remote)) {
                    refreshItems();
                }
                break;
            case 2025:
            case 2052:
                refreshItems();
                break;
            case 3015:
                // The payload must be an Integer, and the cast unboxes it.
                badgeCount = (int) remote.getPayload();
                refreshItems();
                break;
            case 2040:
                TSCountTrans ssCountTrans = (TSCountTrans) remote.getPayload();
                TSCountReqInfo reqInfo = (TSCountReqInfo) ssCountTrans.getReqData();
                // Only replies to the 10-feed request are handled. A failed reply keeps the old
                // count but still rebuilds the grid.
                if (reqInfo.getFeedNum().intValue() == 10) {
                    if (ssCountTrans.isSuccess()) {
                        tsCountInfo = (TSCountResInfo) ssCountTrans.getResData();
                    }
                    refreshItems();
                }
                break;
            case 2048:
                GetImportantNoticeTrans trans = (GetImportantNoticeTrans) remote.getPayload();
                if (trans.isSuccess()) {
                    importantNoticeInfo = (GetImportantNoticeResInfo) trans.getResData();
                }
                refreshItems();
                break;
            case 2054:
                TelConferenceTrans telConferenceTrans = (TelConferenceTrans) remote.getPayload();
                // The reply is cached only on success, but the grid is rebuilt either way.
                if (telConferenceTrans.isSuccess()) {
                    telConferenceInfo = (TelBookConferenceResInfo) telConferenceTrans.getResData();
                }
                refreshItems();
                break;
            case 2067:
            case 3002:
            case 7006:
            case 7007:
                refreshItems();
                break;
            case 3008:
                boolean success = (boolean) remote.getPayload();
                // On a true payload, both startup requests and the notice request are re-issued.
                // False does nothing here.
                if (success) {
                    FNHttpClient.tsCount(10, true, true);
                    FNHttpClient.telConference();
                    FNHttpClient.getImportantNotice(AppState.getAccount());
                }
                break;
            case 3009:
                if (!AccountPrefs.isBossMode()) {
                    // Returning skips the dialog outside boss mode. In boss mode the payload
                    // string is shown as the message.
                    return;
                }

                ConfirmDialog.create(getContext(), getString(R.string.bind_mail_success), (String) remote.getPayload(), getString(R.string.iknow), true, null).show();
                break;
            case 3004:
            case 3005:
            case 7008:
                // These actions re-request the 10-feed count, but only in boss mode.
                if (AccountPrefs.isBossMode()) {
                    FNHttpClient.tsCount(10, true, true);
                }
                break;
        }
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        AppCard card = (AppCard) adapter.getItem(position);

        // Maps card type 1 to 4 to its holder class. Any other type yields null. The four cases
        // match getViewTypeCount.
        switch (card.getType()) {
            case 1:
                return BossAppItem.class;
            case 2:
                return BossAppItemWithSubtitle.class;
            case 3:
                return BossAppItemTitle.class;
            case 4:
                return BossSettingViewHolder.class;
        }

        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public boolean enabled(int position) {
        // Every cell is clickable, including the blank filler card.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppCard card = (AppCard) adapter.getItem(position);
        // Passes the tapped card with the cached count reply.
        WorkAppCards.openApp(getActivity(), card, tsCountInfo);
    }

    @Override
    public int getContainerId() {
        return R.id.app_container;
    }
}
