/*
 * Shows a contact's profile card. It finds the contact named by the intent's EXTRA_ID, looking in
 * the database first and then the in-memory cache, and fills a ListView header plus rows built
 * from the account's card-field settings. onActivityCreated sets the call order: initData,
 * initViews, initTitle, fillData, then updateData. Server results come back through
 * onReceiveRemote, which reloads mContact and calls fillData again. fillData rebuilds the list in
 * place and drives the chat, invite and email buttons and the frequent-contact star. Scrolling
 * moves the contact's name into the action bar once the header name reaches it.
 */
package im.yixin.b.qiye.module.contact.card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.tracking.Events;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.common.ui.views.watermark.Watermark;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.common.util2.ClipboardHelper;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.model.FieldItem;
import im.yixin.b.qiye.module.login.CountryCodes;
import im.yixin.qiye.module.me.UserInfoField;
import im.yixin.b.qiye.module.me.activity.ShowHeadImageActivity;
import im.yixin.business.qiye.module.member.SeniorLimitCache;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.work.email.activity.InlineEmailBindActivity;
import im.yixin.b.qiye.module.work.email.activity.SendInlineEmailActivity;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.req.SetFrequentUserReqInfo;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.InviteActiveTrans;
import im.yixin.b.qiye.network.http.trans.SetFrequentUserTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProfileCardFragment extends TFragment implements View.OnClickListener, AbsListView.OnScrollListener {


    /**
     * Passed to InlineEmailBindActivity by showBindDialog and checked in onActivityResult, so that
     * a successful bind goes straight on to composing mail.
     */
    private static final int REQUEST_CODE_BIND_EMAIL = 1;
    protected ListView mListView;
    /**
     * The adapter is built on this same list object, so fillData must clear and refill it rather
     * than assign a new list, then call notifyDataSetChanged.
     */
    protected List<ViewEntry> mLists = new ArrayList<>();
    protected ProfileCardAdapter adapter;
    protected TextView mTvName;
    protected TextView mTvEmail;
    protected HeadImageView mHead;
    protected TextView mBtnSend;
    protected TextView mBtnSendEmail;
    protected Contact mContact;
    protected String mAcount;
    protected TextView btnEdit;
    protected View mTopBg;
    protected ImageView btnSetOften;
    private ActionBar actionBar;
    protected View mBtnCenter;
    protected View mBtnContainer;
    private TextView mHideTip;
    private ImageView mListViewBg;
    /**
     * Holds the transaction returned by Watermark.applyWatermark; onReceiveRemote compares each
     * incoming GetUserInfoTrans against it with same().
     */
    private HttpTrans mFetchContactHttpTrans;

    @Override
    public int getContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_card_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Assumes the host activity is a TActionBarActivity; the action bar kept here is reused by
        // onScroll to swap the title.
        actionBar = ((TActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(getTitleString());
        super.onActivityCreated(savedInstanceState);
        // Order matters: initData supplies mContact and isUserId, initViews creates the header
        // views, and initTitle creates btnEdit, which fillData changes, so fillData must come
        // after all three.
        initData();
        initViews();
        initTitle();
        fillData();
        updateData();
    }

    protected String getTitleString() {
        return "";
    }

    protected void initTitle() {
        btnEdit = (TextView) ActionBarHelper.addRightView((TActionBarActivity) getActivity(), R.layout.action_right_text_button);
        // the shared layout has no id; onClick tells this button by right_btn
        btnEdit.setId(R.id.right_btn);
        btnEdit.setText(getString(R.string.card_more));
        btnEdit.setTextColor(getResources().getColor(R.color.white));
        btnEdit.setOnClickListener(this);
    }

    protected void initViews() {
        mListViewBg = findView(R.id.listview_bg);
        // The watermark is applied only after the first layout pass, when the background view has
        // a size; the listener removes itself first so this runs once.
        mListViewBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mListViewBg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mFetchContactHttpTrans = Watermark.applyWatermark(mListViewBg, true);
            }
        });
        mListView = findView(R.id.list_view);
        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        mListView.addHeaderView(getHeadView());
        adapter = new ProfileCardAdapter(mLists, getActivity());
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(this);
        mBtnSend = findView(R.id.btn_send);
        mBtnSendEmail = findView(R.id.btn_send_email);
        mBtnCenter = findView(R.id.btn_center);
        mBtnContainer = findView(R.id.bottom_container);
        mHideTip = findView(R.id.hide_tip);
        mBtnSend.setOnClickListener(this);
        mBtnSendEmail.setOnClickListener(this);
        // mHead and mTvEmail are assigned inside getHeadView, so these listeners rely on
        // addHeaderView(getHeadView()) having run above.
        mHead.setOnClickListener(this);
        mTvEmail.setOnClickListener(this);
    }

    private View getHeadView() {
        // Inflated against the list with attachToRoot false so the list's layout params apply; the
        // ListView itself attaches it as a header.
        View view = getLayoutInflater().inflate(R.layout.profile_card_header, mListView, false);
        mTvName = view.findViewById(R.id.card_name);
        mTvEmail = view.findViewById(R.id.card_email);
        mHead = view.findViewById(R.id.card_head_img);
        btnSetOften = view.findViewById(R.id.btn_set_often);//修改常用状态
        btnSetOften.setOnClickListener(this);
        mTopBg = view.findViewById(R.id.top_bg);
        return view;
    }

    /**
     * Read from EXTRA_IS_USERID, defaulting to true. It says whether mAcount is a user id, and it
     * steers the database lookup and which argument of getUserInfo gets mAcount.
     */
    private boolean isUserId;

    protected void initData() {
        isUserId = getActivity().getIntent().getBooleanExtra("EXTRA_IS_USERID", true);
        mAcount = getActivity().getIntent().getStringExtra("EXTRA_ID");
        // mContact can still be null after both lookups; fillData, onClick and onScroll each check
        // for that.
        mContact = ContactsDataCache.getInstance().getContactFromDB(mAcount, isUserId);
        if (mContact == null) {
            mContact = ContactsDataCache.getInstance().getContact(mAcount);
        }
    }

    protected void fillData() {
        // fillData also runs from asynchronous onReceiveRemote callbacks, and getString and
        // getResources need the fragment to be attached.
        if (mContact == null || !isAdded()) {
            return;
        }
        boolean seniorLimit = SeniorLimitCache.getInstance().isSeniorLimit(mContact.getGuid());
        mTvName.setText(mContact.getName());
        mHead.loadBuddyAvatar(mContact.getUserId());
        mTvEmail.setVisibility(View.GONE);
        mHideTip.setVisibility(View.GONE);
        // The filled star means getIsFrequentUser() is 1; the star click in onClick flips it
        // before the server answers.
        btnSetOften.setImageResource(mContact.getIsFrequentUser() == 1 ? R.drawable.ic_star_pressed : R.drawable.ic_star_normal);

        // setBounds is needed because setCompoundDrawables draws with the drawable's own bounds;
        // any other sex value clears the icon so a reload leaves no stale one.
        if (mContact.getSex() == 1 || mContact.getSex() == 2) {
            Drawable drawable = getResources().getDrawable(mContact.getSex() == 2 ? R.drawable.ic_girl
                    : R.drawable.ic_boy);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTvName.setCompoundDrawables(null, null, drawable, null);
        } else {
            mTvName.setCompoundDrawables(null, null, null, null);

        }
        // Rows are cleared at the start of each rebuild, so the hidden and no-field branches below
        // leave the list empty.
        mLists.clear();
        // A state other than 1 or 5 leaves only a disabled send button labelled with the delete
        // text; the star and the "more" button are hidden.
        if (mContact.getState() != 1 && mContact.getState() != 5) {
            mBtnSendEmail.setVisibility(View.GONE);
            mBtnCenter.setVisibility(View.GONE);
            mBtnSend.setText(getString(R.string.profile_card_delete));
            btnEdit.setVisibility(View.GONE);
            btnSetOften.setVisibility(View.GONE);
                /*将按钮置灰*/
            mBtnSend.setEnabled(false);
        } else {
            btnEdit.setVisibility(View.VISIBLE);
            btnSetOften.setVisibility(View.VISIBLE);
            // With no user id the send button becomes the invite button; onClick routes that case
            // to inviteForActive.
            if (TextUtils.isEmpty(mContact.getUserId())) {
                mBtnSendEmail.setVisibility(View.GONE);
                mBtnCenter.setVisibility(View.GONE);
                mBtnSend.setVisibility(View.VISIBLE);
                mBtnSend.setText(R.string.card_not_active);
            } else {
                mBtnSend.setVisibility(View.VISIBLE);
                mBtnSendEmail.setVisibility(AppState.isLoggedIn() ? View.VISIBLE : View.GONE);
                mBtnCenter.setVisibility(AppState.isLoggedIn() ? View.VISIBLE : View.GONE);
                mBtnSend.setText(R.string.card_enter_im);
            }
            // The card stays visible if the account can search (flag 1) or the helper grants
            // visibility. Otherwise the hide tip replaces the buttons and the method returns with
            // no rows, with the tip text chosen by seniorLimit.
            if ((AccountPrefs.getCanSearch() == 1 || VisiblePermissionHelper.visible(mContact))) {
                mHideTip.setVisibility(View.GONE);
                btnSetOften.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.VISIBLE);
                mBtnContainer.setVisibility(View.VISIBLE);
            } else {
                mHideTip.setVisibility(View.VISIBLE);
                btnSetOften.setVisibility(View.GONE);
                btnEdit.setVisibility(View.GONE);
                mBtnContainer.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                if (seniorLimit) {
                    mHideTip.setText(AppState.getStringRes(R.string.auto_gen_stringid522));
                } else {
                    mHideTip.setText(AppState.getStringRes(R.string.auto_gen_stringid523));
                }
                return;
            }
        }
        // While no visibility time tag and no visibleInfo have been loaded, rows are built only
        // for the logged-in account's own card.
        if (0L == AccountPrefs.getUpdateVisibleTimetag() && null == VisiblePermissionHelper.visibleInfo && !TextUtils.equals(AppState.getAccount(), mContact.getUserId()) ){
            return;
        }
        if (seniorLimit) {
            // INVISIBLE rather than GONE keeps the star's space in the header; senior-limited
            // contacts get the tip and no field rows.
            btnSetOften.setVisibility(View.INVISIBLE);
            mBtnContainer.setVisibility(View.GONE);
            mHideTip.setVisibility(View.VISIBLE);
            mHideTip.setText(AppState.getStringRes(R.string.auto_gen_stringid522));

        } else {
            String cardFieldsStr = AccountPrefs.getCardFields();
            // The field settings are stored as a JSON array string and are ordered by FieldItem's
            // own compareTo before the loop.
            List<FieldItem> cardFields = JSONArray.parseArray(cardFieldsStr, FieldItem.class);
            if (cardFields.size() == 0) {
                return;
            }
            // The contact's extension fields as JSON; this may be null, and custom fields are read
            // from it only when it is not.
            JSONObject extString = JSONObject.parseObject(mContact.getExtField());
            Collections.sort(cardFields);
            // At most one spacer row, a ViewEntry with null texts and type 0, goes before the
            // first field with isFix 2. For sorted fields A(isFix 1), B(2), C(2) the rows are A,
            // spacer, B, C.
            boolean addSpace = false;
            for (FieldItem item : cardFields) {
                // A field with isShow 2 is never shown.
                if (item.getIsShow() == 2) {
                    continue;
                }

                UserInfoField userInfoField = UserInfoField.getEnum(item.getField());
                if (item.getIsFix() == 2 && !addSpace) {
                    mLists.add(new ViewEntry(null, null, 0, 0));
                    addSpace = true;
                }
                // A field with no UserInfoField match is a custom one; it is added only when its
                // type is 2 and the extension JSON holds a non-empty value for it, using the
                // item's own field type and sort.
                if (userInfoField == null) {
                    if (extString != null &&item.getType()==2&&extString.containsKey(item.getField()) && !TextUtils.isEmpty(extString.getString(item.getField())))
                        mLists.add(new ViewEntry(item.getShowName(), extString.getString(item.getField()), item.getFieldType(), item.getSort()));
                    continue;
                }
                switch (userInfoField) {
                    // The third ViewEntry argument picks the row kind; 0 is the spacer kind that
                    // the sign and trailing-spacer checks below test for.
                    case MOBILE:
                        if (TextUtils.isEmpty(mContact.getMobile())) {
                            break;
                        }
                        mLists.add(new ViewEntry(item.getShowName(), mContact.getMobile(), 1, item.getSort()));
                        break;
                    case EMAIL:
                        if (!TextUtils.isEmpty(mContact.getEmail())) {
                            // Unlike most fields, the email row uses a fixed label and sort 0
                            // instead of the configured name and sort.
                            mLists.add(new ViewEntry(getString(R.string.profile_card_email), mContact.getEmail(), 2, 0));
                        }
                        break;
                    case DEPARTMENT:
                        if (mContact.getDepInfos() != null) {
                            // One department row is added per DepInfo whose department is cached
                            // and whose department state is 1 or DepInfo state is 1 or 5. Without
                            // DepInfos, the single departmentId is used and needs department state
                            // 1.
                            for (Contact.DepInfo depInfo : mContact.getDepInfos()) {
                                Department department = DepartmentDataCache.getInstance().getDepartment(depInfo.getDepId());
                                if (department != null && (department.getState() == 1 ||
                                                    depInfo.getState() == 1 || depInfo.getState()==5)) {
                                    mLists.add(new DepartmentViewEntry((depInfo.getDepId()), getString(R.string.profile_card_depart), 6, 0));
                                }
                            }
                        } else {
                            Department department = DepartmentDataCache.getInstance().getDepartment(mContact.getDepartmentId());
                            if (department != null && department.getState() == 1) {
                                mLists.add(new DepartmentViewEntry((department.getDeptId()), getString(R.string.profile_card_depart), 6, 0));
                            }
                        }
                        break;
                    case BIND_MOBILE:
                        // The number is formatted twice: the value shown uses the false flag, and
                        // the variant with the flag true is passed as the extra ViewEntry
                        // argument.
                        String bindMobile = CountryCodes.formatPhoneNumber(mContact.getCountryCode(), mContact.getBindMobile(), false);
                        if (TextUtils.isEmpty(bindMobile)) {
                            break;
                        }
                        String regionBindMobile = CountryCodes.formatPhoneNumber(mContact.getCountryCode(), mContact.getBindMobile(), true);
                        mLists.add(new ViewEntry(item.getShowName(), bindMobile, regionBindMobile, 8, item.getSort()));
                        break;
                    case QIYE_MAIL_MOBILE:
                        if (TextUtils.isEmpty(mContact.getQiyeMailMobile())) {
                            break;
                        }
                        mLists.add(new ViewEntry(item.getShowName(), mContact.getQiyeMailMobile(), 4, item.getSort()));
                        break;
                    case POSITION:
                        if (TextUtils.isEmpty(mContact.getPosition())) break;
                        mLists.add(new ViewEntry(item.getShowName(), mContact.getPosition(), 4, item.getSort()));
                        break;
                    case NAME:

                        // The name row is added whenever configured, even if the real name is
                        // empty.
                        mLists.add(new ViewEntry(getString(R.string.profile_card_name), mContact.getRealName(), 4, 0));
                        break;

                }
            }
            // The signature always goes last with sort 1000. A spacer goes before it unless the
            // list is empty or already ends with a spacer.
            if (!TextUtils.isEmpty(mContact.getSign())) {
                if (!mLists.isEmpty() && mLists.get(mLists.size() - 1).getViewTpe() != 0) {
                    mLists.add(new ViewEntry(null, null, 0, 0));
                }
                mLists.add(new ViewEntry(getString(R.string.profile_card_sign), mContact.getSign(), 7, 1000));

            }
            // Drops a trailing spacer. For example, if the only isFix 2 field had no value, the
            // list would end with the spacer added for it.
            if (mLists.size() > 0) {
                if (mLists.get(mLists.size() - 1).getViewTpe() == 0) {
                    mLists.remove(mLists.size() - 1);
                }
            }

        }
        adapter.notifyDataSetChanged();
    }

    protected void onEmailClicked() {
        if (mContact != null && !TextUtils.isEmpty(mContact.getEmail())) {
            ClipboardHelper.copyText(getActivity(), mContact.getEmail());
            ToastUtils.showToast(getContext(), getString(R.string.profile_card_copy_email));
        }
    }

    protected void onIconClicked() {
        if (mContact != null && !TextUtils.isEmpty(mContact.getUserId())) {
            // The account's default-icon setting is a JSON object keyed by icon value; a matching
            // key opens the mapped value, otherwise the contact's icon is opened as is.
            JSONObject defaultObj = JSONObject.parseObject(AccountPrefs.getDefaultIconUrl());
            if (defaultObj.containsKey(mContact.getIcon())) {
                ShowHeadImageActivity.start(getActivity(), defaultObj.getString(mContact.getIcon()), false);
            } else {
                ShowHeadImageActivity.start(getActivity(), mContact.getIcon(), false);
            }
        } else if (mContact != null && TextUtils.isEmpty(mContact.getUserId())) {
            // Contacts without a user id always show this fixed drawable URI.
            ShowHeadImageActivity.start(getActivity(), "drawable://2131231008", false);
        }
    }


    protected void onSendBtnClick() {
        // Opens the chat for mAcount and passes on the intent's EXTRA_P2P_BACK_HISTORY flag, which
        // defaults to false.
        SessionLauncher.openSessionRouted(getActivity(), mAcount, getActivity().getIntent().getBooleanExtra("EXTRA_P2P_BACK_HISTORY", false), null);

    }

    protected String getEmail() {
        return mContact != null ? mContact.getEmail() : "";
    }

    /**
     * Both paths ask the server for fresh info; the answer comes back through onReceiveRemote and
     * triggers a reload and fillData.
     */
    protected void updateData() {

        if (mContact == null) {
            requestUpdate();
            return;

        }
        requestUpdate();
    }

    private void requestUpdate() {
        // The first getUserInfo argument carries a user id and the second carries the other kind
        // of id, as chosen by isUserId.
        if (isUserId) {
            FNHttpClient.getUserInfo(mAcount, null);
        } else {
            FNHttpClient.getUserInfo(null, mAcount);
        }
    }

    private boolean needUpdate(long updatetime) {
        // True once more than an hour (3,600,000 ms) has passed since updatetime; a time two hours
        // back gives true.
        return System.currentTimeMillis() - updatetime > 60 * 60 * 1000;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                if (mContact != null) {
                    if (TextUtils.isEmpty(mContact.getUserId())) {//邀请激活
                        inviteForActive();
                    } else {
                        onSendBtnClick();
                    }
                }

                break;
            case R.id.right_btn:
                // "More" opens CardMoreActivity with the first DepInfo's contact id and does
                // nothing when there are no DepInfos.
                if (mContact != null && mContact.getDepInfos() != null && mContact.getDepInfos().size() > 0) {
                    CardMoreActivity.start(getContext(), mContact.getDepInfos().get(0).getContactId());
                }
                break;
            case R.id.btn_send_email:
                onSendEmailBtnClick();
                break;
            case R.id.btn_set_often:
                if (mContact == null) {
                    return;
                }
                // The star is flipped at once. The request asks for state 2 to unset and 1 to set,
                // and the 2075 result later dismisses the loading dialog and redraws the star
                // through fillData.
                btnSetOften.setImageResource(mContact.getIsFrequentUser() == 1 ? R.drawable.ic_star_normal : R.drawable.ic_star_pressed);
                LoadingDialog.showLoading(getContext(), "");
                FNHttpClient.setFrequentContact(mContact.getGuid(), mContact.getIsFrequentUser() == 1 ? 2 : 1);
                break;
            case R.id.card_head_img:
                onIconClicked();
                break;
            case R.id.card_email:
                onEmailClicked();
                break;

        }

    }

    private void inviteForActive() {

        // The result arrives as action 2128 in onReceiveRemote.
        FNHttpClient.inviteActive(mContact.getGuid());
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.getAction()) {

            case 2009:
                GetUserInfoTrans trans = (GetUserInfoTrans) remote.getPayload();
                // Only the response matching the stored transaction reapplies the watermark; every
                // 2009 result then falls through to the shared reload.
                if (trans.same(mFetchContactHttpTrans)) {
                    Watermark.applyWatermark(mListViewBg, false);
                }
                // falls through to reload the contact
            case 2073:
            case 2120:
            case 2122:
            case 2179:
            case 3018:
            case 7020:
                mContact = ContactsDataCache.getInstance().getContactFromDB(mAcount, isUserId);//从数据库里取一次
                if (mContact == null) {
                    mContact = ContactsDataCache.getInstance().getContact(mAcount);
                }
                // The mail mobile is synced before fillData so its row shows the latest cached
                // value.
                setQiyeMobile();
                fillData();
                break;
            case 2075:
                SetFrequentUserTrans setFrequentUserTrans = (SetFrequentUserTrans) remote.getPayload();
                HttpResHintUtils.showHint(getActivity(), setFrequentUserTrans);

                LoadingDialog.dismissLoading();
                // On failure mContact is not reloaded, so fillData redraws the star from the old
                // flag and undoes the flip made in onClick.
                if (setFrequentUserTrans.isSuccess()) {
                    // The toast follows the state that was requested: 1 means the contact was set
                    // as frequent, anything else means it was cleared.
                    if (((SetFrequentUserReqInfo) setFrequentUserTrans.getReqData()).getState() == 1) {
                        ToastUtils.showToast(getContext(), AppState.getStringRes(R.string.auto_gen_stringid524));
                    } else {
                        ToastUtils.showToast(getContext(), AppState.getStringRes(R.string.auto_gen_stringid525));
                    }
                    mContact = ContactsDataCache.getInstance().getContactFromDB(mAcount, isUserId);//从数据库里取一次
                    if (mContact == null) {
                        mContact = ContactsDataCache.getInstance().getContact(mAcount);
                    }
                }
                fillData();
                break;
            case 2128:
                InviteActiveTrans inviteActiveTrans = (InviteActiveTrans) remote.getPayload();
                String toastText;
                if (inviteActiveTrans.isSuccess()) {
                    toastText = getString(R.string.invite_active_success);
                } else {
                    // For result code 421 the profile is fetched again by contact id; every
                    // failure shows the server's message.
                    if (inviteActiveTrans.getResCode() == 421) {//再次拉取资料
                        FNHttpClient.getUserInfo(null, mContact.getContactId());
                    }
                    toastText = inviteActiveTrans.getResMsg();
                }
                ToastUtils.showToast(getContext(), toastText);
                break;
            // These two actions only reapply the watermark with false.
            case 3037:
            case 3039:
                Watermark.applyWatermark(mListViewBg, false);
                break;

        }
    }

    /**
     * The not-active record found by guid is tried first, then the cache entry for mAcount; the
     * value is copied onto mContact only when it differs.
     */
    private void setQiyeMobile() {
        Contact tempContact = null;
        if (mContact != null) {
            tempContact = ContactsDataCache.getInstance().getNotActiveContact(mContact.getGuid());
        }
        if (tempContact == null) {
            tempContact = ContactsDataCache.getInstance().getContact(mAcount);
        }
        if (mContact != null&&tempContact!=null) {
            if (!TextUtils.equals(mContact.getQiyeMailMobile(), tempContact.getQiyeMailMobile())) {
                mContact.setQiyeMailMobile(tempContact.getQiyeMailMobile());
            }
        }
    }

    /**
     * Nothing happens without an email. Otherwise two tracking events are logged, then compose
     * opens if the current account's mail is bound, or the bind dialog is shown.
     */
    protected void onSendEmailBtnClick() {
        if (!TextUtils.isEmpty(getEmail())) {
            trackEvent(Events.EventType.IntoWriteMailIM_mobile, null);
            trackEvent(Events.EventType.IntoEnterMailMobile, null);
            if (isBind()) {
                ArrayList<String> emails = new ArrayList<>();
                emails.add(getEmail());
                SendInlineEmailActivity.start(getContext(), emails);
            } else {
                showBindDialog();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the bind flow opens compose, the same as the bound path in
        // onSendEmailBtnClick.
        if (requestCode == REQUEST_CODE_BIND_EMAIL && resultCode == Activity.RESULT_OK) {
            ArrayList<String> emails = new ArrayList<>();
            emails.add(getEmail());
            SendInlineEmailActivity.start(getContext(), emails);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showBindDialog() {
        ConfirmDialog confirmDialog = ConfirmDialog.build(getActivity(), "", getString(R.string.inline_email_bo_bind_tip), getString(R.string.inline_email_goto_bind), getString(R.string.cancel),
                true, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void doOkAction() {
                        InlineEmailBindActivity.startForResult(ProfileCardFragment.this, REQUEST_CODE_BIND_EMAIL);
                    }

                    @Override
                    public void doCancelAction() {
                    }
                });
        confirmDialog.show();
    }

    private boolean isBind() {
        // The current account's email is looked up in the bound-mail list stored as a JSON
        // string array, which defaults to "[]".
        String email = ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount());
        String bindEmailString = FNPreferences.BIND_INLINE_MAIL.getString("[]");
        List<String> bindEmailList = JSON.parseArray(bindEmailString, String.class);
        return bindEmailList.contains(email);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The title swaps to the contact's name once the header name's window y reaches the action
        // bar height. With a 168 px bar, a name at y 150 shows the name and one at y 200 clears
        // the title.
        if (mContact == null) {
            return;
        }
        int[] location = new int[2];
        mTvName.getLocationInWindow(location);
        if (location[1] <= actionBar.getHeight()) {
            actionBar.setTitle(mContact.getName());
        } else {
            actionBar.setTitle("");
        }

    }
}
