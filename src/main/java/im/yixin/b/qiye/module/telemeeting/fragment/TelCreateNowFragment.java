/*
 * Screen where the user types a theme and at once starts a phone conference with contacts chosen
 * earlier. getFragment packs the contacts, group id, group name and source into arguments, and
 * onCreate reads them back. onActivityCreated binds the views and a text listener that enables the
 * create button only while the trimmed theme is non-empty. A click runs doCreateNow, which checks
 * the call state, the network and the theme. It then puts the current user at the front of a copy
 * of the contact list, sends telCreateNow, and keeps the button disabled with a loading dialog
 * until a 2092 result comes back.
 */
package im.yixin.b.qiye.module.telemeeting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.widget.materialedittext.MaterialEditText;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.audiovideo.CallStartChecker;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建会议
 */
public class TelCreateNowFragment extends TFragment implements View.OnClickListener {
    /**
     * Contacts from the arguments; doCreateNow copies them into a new list before adding the
     * current user, so this list itself is not changed.
     */
    private List<TelContact> telContacts;

    private static final String ARG_CONTACT_LIST = "arg_contact_list";
    private static final String ARG_PHONE_GID = "arg_phone_gid";
    private static final String ARG_PHONE_GNAME = "arg_phone_gname";
    private static final String ARG_PHONE_FROM = "arg_phone_from";
    /**
     * Reaching this length only triggers a toast in the text listener; the field's contents are
     * not changed here.
     */
    public static final int MAX_THEME_LENGTH = 20;
    private ScrollView mScrollView;

    private MaterialEditText etTheme;
    private TextView mCreate;

    private Context mContext;

    /**
     * Group id, group name and source are passed unchanged to telCreateNow; a source of 3 also
     * picks the group tracking event.
     */
    private long gId;
    private String gName;
    private int from;

    /**
     * @param gName 群名
     */
    public static TelCreateNowFragment getFragment(ArrayList<TelContact> contactStrs, long gId, String gName, int from) {
        TelCreateNowFragment fragment = new TelCreateNowFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_CONTACT_LIST, contactStrs);
        bundle.putLong(ARG_PHONE_GID, gId);
        bundle.putString(ARG_PHONE_GNAME, gName);
        bundle.putInt(ARG_PHONE_FROM, from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments these fields keep their defaults: null list, 0 id, null name and
        // source 0.
        if (getArguments() != null) {
            telContacts = (List<TelContact>) getArguments().getSerializable(ARG_CONTACT_LIST);
            gId = getArguments().getLong(ARG_PHONE_GID, 0);
            gName = getArguments().getString(ARG_PHONE_GNAME);
            from = getArguments().getInt(ARG_PHONE_FROM, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tel_create_now, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        mScrollView = (ScrollView) findView(R.id.tel_now_root);
        etTheme = (MaterialEditText) findView(R.id.tel_now_theme);
        setEditWatcher();
        mCreate = (TextView) findView(R.id.tel_create);
        // The button starts disabled and is enabled by afterTextChanged once the theme has
        // non-blank text.
        mCreate.setEnabled(false);
        mCreate.setOnClickListener(this);
    }

    public void setEditWatcher() {
        etTheme.addTextChangeListener(new MaterialEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the whole text on every change, so each edit at 20 characters or more
                // shows the toast again.
                if (TelCreateNowFragment.this.etTheme.getText().toString().length() >= MAX_THEME_LENGTH) {
                    ToastUtils.showToast(mContext, R.string.tel_theme_limit);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming keeps a theme made only of spaces from enabling the button.
                if (StringUtils.isEmpty(s.toString().trim())) {
                    mCreate.setEnabled(false);
                } else {
                    mCreate.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void cleanContent() {

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is valid only between onAttach and onDetach; it is used for toasts and the
        // loading dialog.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onReceiveRemote(Remote result) {
        if (result.getWhat() == 2000) {
            switch (result.getAction()) {
                // 马上通话
                case 2092:
                    // Any 2092 result, success or failure, re-enables the button and closes the
                    // loading dialog opened in doCreateNow.
                    mCreate.setEnabled(true);
                    LoadingDialog.dismissLoading();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tel_create: {
                // isRapidRepeat filters out quick repeated taps, so a double tap does not send two
                // create requests.
                if (!DateUtils.isRapidRepeat()) {
                    doCreateNow();
                }
                break;
            }
            default:
                break;
        }
    }

    private void doCreateNow() {
        if (!CallStartChecker.checkCanStart(false)) {
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getActivity(), R.string.net_broken2);
            return;
        }
        // The theme is checked again here, trimmed, even though the button is only enabled for
        // non-blank text.
        String theme = etTheme.getText().toString().trim();
        if (StringUtils.isEmpty(theme)) {
            ToastUtils.showToast(mContext, R.string.tel_theme_null);
            return;
        }
        // The button stays disabled until onReceiveRemote sees 2092, which blocks a second create
        // while one is pending.
        mCreate.setEnabled(false);
        LoadingDialog.showLoading(mContext, "");
        // The current user is built from the cached contact and put at index 0, so the caller
        // comes first in the request list.
        TelContact selfContact = new TelContact();
        Contact contact = ContactsDataCache.getInstance().getContact(AppState.getAccount());
        selfContact.setPhone(contact.getBindMobile());
        selfContact.setUid(Long.valueOf(contact.getUserId()));
        selfContact.setName(contact.getName());
        List<TelContact> requestContacts = new ArrayList<>(telContacts);
        requestContacts.add(0, selfContact);
        if (from == 3) {
            trackEvent("Telecon_GroupStart_Mobile_aos", null);
        } else {
            trackEvent("Telecon_NewStart_Mobile_aos", null);
        }
        FNHttpClient.telCreateNow(theme, from, gId, gName, requestContacts);
    }

    public void onSoftKeyChange(boolean isPop) {
        // Scrolls to the bottom whether isPop reports the keyboard opening or closing.
        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
