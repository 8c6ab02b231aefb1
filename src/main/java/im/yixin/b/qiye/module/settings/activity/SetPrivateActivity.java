/*
 * Shows the privacy settings screen: one switch for whether the user's bound mobile number is
 * visible, plus panels that open the policy permission screen, the info collection list and web
 * pages. The switch state comes from the current account's contact record in the local database.
 * Flipping it sends an HTTP request through FNHttpClient. The result comes back through
 * onReceiveRemote as action 2072: on success the contact and the contact table are updated, and on
 * failure the switch is reset from the stored contact. Action 30002 reloads the contact and the
 * switch.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.b.qiye.common.ui.widget.ToastManager;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.policy.PolicyPermissionActivity;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.webview.WebViewUtil;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.req.IsMobileVisibleReqInfo;
import im.yixin.b.qiye.network.http.trans.IsMobileVisibleTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

public class SetPrivateActivity extends TActionBarActivity {
    SettingItem mobileVisibleItem;

    /**
     * Current account's contact from the database. It is null until loadContact finds one, and
     * requestMobileVisible does nothing while it is null.
     */
    Contact contact;
    /**
     * Holds the transaction returned by the last visibility request.
     */
    FNHttpsTrans visibilityRequest;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SetPrivateActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_private);
        initViews();

    }

    private void initViews() {
        setTitle(R.string.settings_private);

        // 初始化
        mobileVisibleItem = new SettingItem(findViewById(R.id.item_update_mobile_visible_1));
        mobileVisibleItem.setTitle(this, R.string.bind_mobile_settings_hint2);
        // The shared row layout's switch is made visible here explicitly, and this single row's
        // bottom divider is hidden.
        mobileVisibleItem.toggle.setVisibility(View.VISIBLE);
        mobileVisibleItem.bottomLine.setVisibility(View.GONE);

        loadContact();

        findViewById(R.id.policy_panel).setOnClickListener(view -> onPolicyClick(view));
        // Row visibility depends only on AppState having a non-empty phone, separately from the
        // bound-mobile check in loadContact.
        mobileVisibleItem.setItemVisible(!TextUtils.isEmpty(AppState.getPhone()));
        findViewById(R.id.policy_abstract_link_panel).setOnClickListener(view -> onPolicyAbstractClick(view));
        findViewById(R.id.policy_all_link_panel).setOnClickListener(view -> onPolicyAllClick(view));
        findViewById(R.id.collect_person_info_panel).setOnClickListener(view -> onInfoCollectionClick(view));
        findViewById(R.id.thrid_party_share_panel).setOnClickListener(view -> onThirdPartyClick(view));
    }

    private void onPolicyClick(View v) {
        PolicyPermissionActivity.start(this);
    }

    private void onPolicyAbstractClick(View v) {
        CommonWebView.startExcept(getContext(), WebViewUtil.page("https://appsite.example/pages/privacy-abstract.html"));
    }

    private void onPolicyAllClick(View v) {
        CommonWebView.startExcept(getContext(), WebViewUtil.page("https://www.appsite.example/pages/privacy.html"));
    }

    private void onInfoCollectionClick(View v) {
        InfoCollectionListActivity.start(this);
    }

    private void onThirdPartyClick(View v) {
        CommonWebView.startExcept(getContext(), WebViewUtil.page("https://appsite.example/pages/sdk.html"));
    }

    @Override
    public void onReceiveRemote(Remote r) {
        if (r == null) {
            return;
        }
        if (r.getAction() == 2072) {
            // The loading dialog is dismissed for every 2072 result, including one with a null
            // payload.
            dismissLoading();
            IsMobileVisibleTrans trans = (IsMobileVisibleTrans) r.getPayload();
            if (trans == null) {
                return;
            }
            if (trans.isSuccess()) {
                // The value saved locally is taken from the request that was sent (1 for visible,
                // 0 for hidden), not from the response body.
                IsMobileVisibleReqInfo reqInfo = (IsMobileVisibleReqInfo) trans.getReqData();
                contact.setIsMobileVisible(reqInfo.getIsVisible());
                ContactTableHelper.updateUserByUserId(contact);
                ToastManager.getInstance().showLong(AppState.getStringRes(R.string.set_sucess), this);
            } else {
                // The switch is reset from the stored value: for example, a stored 1 checks it
                // again after a failed attempt to hide the number.
                mobileVisibleItem.setChecked(contact.getIsMobileVisible() == 1);
                // The action, result code and server message go to getHint together with a
                // fallback string resource.
                String msg = FNHttpResCodeUtil.getHint(trans.getAction(),
                        trans.getResCode(), trans.getResMsg(), AppState.getStringRes(R.string.auto_gen_stringid207));
                ToastManager.getInstance().showLong(msg, this);
            }
        } else if (r.getAction() == 30002) {
            // Action 30002 re-reads the contact so the switch follows updated contact data.
            loadContact();
        }
    }


    /**
     * The id is the row root passed by SettingItem. Only the mobile visibility row reacts, and any
     * other id is ignored.
     */
    public synchronized void onItemToggled(View v, boolean isChecked) {
        switch (v.getId()) {
            case R.id.item_update_mobile_visible_1:
                requestMobileVisible(isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * Unlike the notification screen's row, this one does not force the switch visible, and it
     * also exposes the right-side description and the bottom divider.
     */
    public class SettingItem {
        public TextView titleView;
        public TextView descView;
        public ImageView arrowView;
        public SwitchButton toggle;
        public View itemView;
        public View bottomLine;

        public SettingItem(View view) {
            itemView = view;
            init();
        }

        private void init() {
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            titleView.setTextColor(getResources().getColor(R.color.color_black_111111));
            arrowView = (ImageView) itemView.findViewById(R.id.iv_right);
            arrowView.setVisibility(View.GONE);

            toggle = (SwitchButton) itemView.findViewById(R.id.setting_item_toggle);
            toggle.setOnChangedListener(new SwitchButton.OnChangeListener() {
                @Override
                public void OnChanged(View v, boolean checkState) {

                    onItemToggled(itemView, checkState);
                }
            });

            descView = (TextView) itemView.findViewById(R.id.item_right_desc);
            bottomLine = itemView.findViewById(R.id.bottom_line);
        }

        public void setTitle(Context context, int stringId) {
            titleView.setText(context.getResources().getString(stringId));
        }

        public void setChecked(boolean checked) {
            toggle.setChecked(checked);
        }

        public void setItemVisible(boolean visble) {
            itemView.setVisibility(visble ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * When no contact is loaded nothing is sent, and the switch keeps the position the user gave
     * it. Otherwise true maps to 1 and false to 0, and the answer arrives later through
     * onReceiveRemote.
     */
    public void requestMobileVisible(boolean isVisible) {
        if (contact == null) {
            return;
        }
        visibilityRequest = FNHttpClient.isMobileVisible(isVisible ? 1 : 0);
    }

    public void dismissLoading() {
        LoadingDialog.dismiss();
    }

    /**
     * If there is no contact or its bound mobile is empty, the switch keeps its current state.
     * Otherwise it is checked only when isMobileVisible equals 1, so 0 or any other value leaves
     * it unchecked.
     */
    private void loadContact() {
        contact = ContactsDataCache.getInstance().getContactFromDB(AppState.getAccount());
        if (contact == null || TextUtils.isEmpty(contact.getBindMobile())) {
            return;
        }
        mobileVisibleItem.setChecked(contact.getIsMobileVisible() == 1);
    }
}
