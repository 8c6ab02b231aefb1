/*
 * Shows the user's past instant conferences and starts new ones. Pages of items are requested
 * through FNHttpClient.telGetNowList, and their replies come back to onReceiveRemote, which passes
 * action 2091 on to the base class's handleRemote. Tapping an item re-creates that conference
 * after phone, country-code, call-state and network checks; the reply arrives as action 2093 and
 * opens TelCreateNowActivity. The create button runs the same checks and then opens the contact
 * selector, and the picked contacts from onActivityResult also lead to TelCreateNowActivity. If
 * the user's own config is not loaded yet, a sync is requested, and its successful reply (action
 * 2090) clicks the create button again.
 */
package im.yixin.b.qiye.module.telemeeting.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.audiovideo.CallStartChecker;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.biz.qiye.module.selector.SelectorOptions;
import im.yixin.b.qiye.module.settings.logic.UserCollectViewModel;
import im.yixin.b.qiye.module.telemeeting.HistoryActivity;
import im.yixin.b.qiye.module.telemeeting.TelCreateNowActivity;
import im.yixin.b.qiye.module.telemeeting.TelNowDialogHelp;
import im.yixin.b.qiye.module.telemeeting.adapter.TelNowListAdapter;
import im.yixin.b.qiye.module.telemeeting.config.TelConfigManager;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.tel.TelCreateNowResInfo;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowItemResInfo;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowListResInfo;
import im.yixin.b.qiye.network.http.res.tel.TelMyResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelRecreateNowTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 即时会议列表界面
 */
public class TelImmediateFragment extends TelListFragment<TelGetNowItemResInfo> {

    /**
     * Argument key read in onAttach; the value is forwarded to TelCreateNowActivity by
     * startCreateNow.
     */
    public static final String ARG_PHONE_FROM = "from";
    /**
     * Request code for launching the contact selector in selectContact; onActivityResult matches
     * on it to read the picked contacts.
     */
    public static final int SELECT_CONTACT_REQ = 1000;
    /**
     * Value read from the arguments in onAttach, or 1 when the key is absent.
     */
    private int from;
    /**
     * Config-sync transaction started by onCreateClick; the 2090 reply is acted on only when
     * same() matches this object.
     */
    private FNHttpsTrans mFNHttpsTrans;
    private UserCollectViewModel userCollectViewModel;

    @Override
    protected void initData() {
        // The super call must run first, because it creates dataset and then the adapter that
        // wraps it.
        super.initData();
        userCollectViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(UserCollectViewModel.class);
    }

    @Override
    protected void requestList(long lastTime, int size) {
        // A lastTime of 0 comes from onCurrent and asks for the first page; later pages pass the
        // cursor from getLastTime.
        FNHttpClient.telGetNowList(0L, lastTime, size);
    }


    @Override
    protected List<TelGetNowItemResInfo> parseRespond(FNHttpsTrans trans) {
        // Assumes the reply data is a TelGetNowListResInfo; the list may be null, and refresh then
        // adds nothing.
        return ((TelGetNowListResInfo) trans.getResData()).getList();
    }

    @Override
    protected int hasMore(FNHttpsTrans trans) {
        // A result of 0 makes handleRemote disable pull-to-load-more.
        return ((TelGetNowListResInfo) trans.getResData()).getHasMore();
    }

    @Override
    protected BaseAdapter getAdapter() {
        // The adapter gets the same dataset list that refresh edits, so changes show after
        // notifyDataSetChanged.
        return new TelNowListAdapter(dataset, getContext());
    }


    @Override
    protected long getLastTime() {
        // The cursor is the create time of the last loaded item. With 20 items, item 19's
        // getLastCreateTime is sent for the next page. A null or empty list gives 0, which is the
        // same as a first-page request.
        if (dataset != null && dataset.size() > 0) {
            return dataset.get(dataset.size() - 1).getLastCreateTime();
        }
        return 0;
    }

    @Override
    protected void onTelItemClick(int position) {
        TelMyResInfo telInfo = TelConfigManager.getInstance().getTelMyResInfo();
        if (telInfo != null) {
            // Re-creating is allowed only when getNowId is 0; any other id means a conference is
            // already running, which is shown as a toast. If the config has not been loaded, the
            // tap does nothing.
            if (telInfo.getNowId() == 0) {
                //重新创建即时会议
                onRecreateNow(position);
            } else {
                ToastUtils.showToast(getContext(), getString(R.string.tel_has_runing));
            }
        }
    }


    @Override
    protected void decorView() {
        // This list hides the history entry and relabels the header and the create button.
        tel_list_hint.setText(R.string.tel_now_record);
        tel_history.setVisibility(View.GONE);
        tel_create.setText(R.string.tel_now_create);
    }

    @Override
    protected void setEmptyUI() {
        tel_first_layer.setVisibility(View.VISIBLE);
        //问候
        String name = ContactsDataCache.getInstance().getContactName(AppState.getAccount());
        // Greets the signed-in account by its contact name, then shows the no-records hint.
        tel_now_greet.setText(AppState.getContext().getResources().getString(R.string.tel_now_greet, name));
        tel_now_greet_content.setText(R.string.tel_now_non_hint);
    }

    private void onRecreateNow(int position) {
        // Goes ahead only when the network check passes; the check itself shows
        // network_is_not_available.
        if (NetworkUtils2.checkNetworkWithRes(getContext(), R.string.network_is_not_available)) {
            trackEvent("Telecon_HistoryStart_Mobile_aos", null);
            doRecreateNow(position);
        }
    }

    private void doRecreateNow(int position) {

        // Guards run in order: no phone, then a country code other than "86", then the call-state
        // check. The first one that fails stops the flow.
        if (StringUtils.isEmpty(AppState.getPhone())) {
            TelNowDialogHelp.showUnusable(getActivity());
            return;
        }

        if (!"86".equals(AppState.getCountryCode())) {
            TelNowDialogHelp.showUnBind(getActivity());
            return;
        }

        if (!CallStartChecker.checkCanStart(false)) {
            return;
        }

        // The loading dialog stays up until the 2093 reply dismisses it.
        LoadingDialog.show(getActivity(), null);
        // Click positions are one ahead of dataset indexes, so position 1 maps to dataset.get(0).
        TelGetNowItemResInfo telInfo = dataset.get(position - 1);
        FNHttpClient.telRecreateNow(telInfo);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tel_create:
                onCreateClick();
                break;
            case R.id.tel_history:
                HistoryActivity.start(getActivity());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SELECT_CONTACT_REQ:
                if (resultCode == Activity.RESULT_OK) {
                    // Contacts are read from the selector's cached intent under "TelContacts", not
                    // from data. A null list starts nothing.
                    Intent cacheIntent = SelectorHelper.getCachedIntent();
                    ArrayList<TelContact> contacts = (ArrayList<TelContact>) cacheIntent.getSerializableExtra("TelContacts");
                    if (contacts != null) {
                        startCreateNow(contacts);
                    }
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1018:
                // Request code 1018: if granted, the contact selector opens. If denied and the
                // system will no longer show a rationale, a dialog points the user to the call
                // permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectContact();
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0])) {
                    ConfirmDialog.show(getActivity(), R.string.permission_dialog_title, R.string.open_call_permission, R.string.login_kickout_ok, true, null);
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        from = getArguments().getInt(ARG_PHONE_FROM, 1);
    }

    public void startCreateNow(ArrayList<TelContact> telContacts) {
        // The create activity opens only once the user's own config is loaded; the empty extra
        // arguments are passed as 0L and null.
        TelMyResInfo myConfig = TelConfigManager.getInstance().getTelMyResInfo();
        if (myConfig != null) {
            TelCreateNowActivity.start(getContext(),
                    telContacts,
                    0L,
                    null,
                    null,
                    from);
        }
    }

    /**
     * 点击创建即时会议
     * */
    private void onCreateClick() {
        // Same guard order as doRecreateNow, before any network or config check.
        if (StringUtils.isEmpty(AppState.getPhone())) {
            TelNowDialogHelp.showUnusable(getActivity());
            return;
        }

        if (!"86".equals(AppState.getCountryCode())) {
            TelNowDialogHelp.showUnBind(getActivity());
            return;
        }

        if (!CallStartChecker.checkCanStart(false)) {
            return;
        }

        // The flow goes on only when checkNetworkBroken returns true.
        if (NetworkUtils2.checkNetworkBroken(getActivity())) {
            TelMyResInfo myConfig = TelConfigManager.getInstance().getTelMyResInfo();
            if (myConfig != null) {
                if (myConfig.getNowId() == 0) {
                    selectContact();
                } else {
                    ToastUtils.showToast(getContext(), getString(R.string.tel_has_runing));
                }
            } else {
                //自己的信息尚未同步  尝试同步自己的信息
                mFNHttpsTrans = TelConfigManager.getInstance().reqMyConfig();
            }
        }
    }

    private void selectContact() {
        SelectorOptions options =
                SelectorFactory.createDefaultTelSelector(getContext());
        // The selection result comes back to onActivityResult under SELECT_CONTACT_REQ.
        SelectorFactory.launch(getActivity(), options, SELECT_CONTACT_REQ);
        userCollectViewModel.loadSevenDays();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Action 2091 carries list pages. 2093 carries the re-create reply, 7025 reloads the list
        // through onCurrent, and 2090 is the config-sync reply.
        if (remote.getAction() == 2091) {
            handleRemote(remote);
        } else if (remote.getAction() == 2093) {
            //创建即时会议
            LoadingDialog.dismiss();
            // The payload is the transaction sent by FNHttpClient.telRecreateNow in doRecreateNow.
            TelRecreateNowTrans trans = (TelRecreateNowTrans) remote.getPayload();
            if (trans.isSuccess()) {
                TelCreateNowResInfo telInfo = (TelCreateNowResInfo) trans.getResData();

                // This passes the server's create response and a fixed source of 1, unlike
                // startCreateNow, which passes contacts and from.
                TelCreateNowActivity.start(getActivity(),
                        null,
                        0L,
                        null,
                        telInfo,
                        1);
            } else if (!isHidden()) {
                // On failure, the error dialog appears only while this fragment is not hidden and
                // the own config is known, since it needs the remaining-minutes URL.
                TelMyResInfo myConfig = TelConfigManager.getInstance().getTelMyResInfo();
                if (myConfig != null) {
                    TelNowDialogHelp.createError(getContext(), trans, myConfig.getRemainingMinutesUrl());
                }
            }
        } else if (remote.getAction() == 7025) {
            //自己的会议信息变化
            onCurrent();
        } else if (remote.getAction() == 2090) {
            FNHttpsTrans trans = (FNHttpsTrans) remote.getPayload();
            // Only the sync this fragment started, when it succeeds, re-runs onCreateClick, which
            // now finds the config loaded.
            if (trans.same(mFNHttpsTrans) &&
                    trans.isSuccess()) {
                tel_create.performClick();
            }
        }


    }


}
