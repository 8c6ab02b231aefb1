/*
 * Lets the user edit one profile value in a text field and save it. The host intent supplies the
 * field id, the current value and, for a remark name, the session account. The id resolves to a
 * ProfileEditField that sets the title, line limit, input type, character limit and whether empty
 * input is allowed. TextWatcher callbacks keep the counter and save button current while typing.
 * Saving sets a remark name or sends an UpdateUserInfoReqInfo, and the matching reply in
 * onReceiveRemote dismisses the loading dialog and closes the activity on success.
 */
package im.yixin.b.qiye.module.me.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.widget.NoEmojiClearableEditText;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.qiye.module.me.ProfileEditField;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.req.UpdateUserInfoReqInfo;
import im.yixin.b.qiye.network.http.trans.SetRemarkNameTrans;
import im.yixin.b.qiye.network.http.trans.UpdateUserInfoTrans;
import im.yixin.qiye.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyInfoEditFragment extends TFragment implements TextWatcher {

    private TextView saveButton;

    private NoEmojiClearableEditText editText;

    private TextView countText; // 输入字数显示

    private ProfileEditField fieldType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_info_edit_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must exist first: initTitleAndInput writes to editText, and updateHint needs the
        // fieldType that initTitleAndInput sets.
        initViews();
        initTitleAndInput();
        updateHint();
    }

    private void initTitleAndInput() {
        String fieldTypeId = getActivity().getIntent().getStringExtra("EXTRA_ID");
        String fieldData = getActivity().getIntent().getStringExtra("EXTRA_DATE");
        // fieldType is assigned before setText because the watcher added in initViews reads it;
        // setText then runs onTextChanged, which sets the counter and save state for the initial
        // value.
        fieldType = ProfileEditField.getEnumById(fieldTypeId);
        editText.setSuspended(fieldType.isCanEmoji());
        editText.setText(fieldData);
        if (fieldType.getMaxLines() == 1) {
            editText.setSingleLine();
        } else {
            editText.setMaxLines(fieldType.getMaxLines());
        }
        // Puts the cursor after the existing text.
        if (!TextUtils.isEmpty(fieldData)) {
            editText.setSelection(editText.getText().length());
        }
        if (fieldType.getInputType() == 1) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        ((TActionBarActivity)getActivity()).getSupportActionBar().setTitle(fieldType.getTitle());
    }

    private void initViews() {
        saveButton = ActionBarHelper.addRightButton(((TActionBarActivity)getActivity()), R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick(v);
            }
        });

        editText = (NoEmojiClearableEditText) findView( R.id.info_edittext);
        countText = (TextView) findView( R.id.info_text);
        editText.addTextChangedListener(this);
    }


    protected void updateHint() {
        // The hint is set only for a nickname with no existing value.
        if (fieldType.getId() == ProfileEditField.NICK_NAME.getId()) {
            String date = getActivity().getIntent().getStringExtra("EXTRA_DATE");
            if (TextUtils.isEmpty(date)) {
                editText.setHint(R.string.set_nick_name);
            }
        }
    }

    /**
     * 保存备注到数据库，并更新到服务器
     *
     * @param nickName 备注名
     */
    protected void saveRemarkName(String nickName) {
        // Without a session_id extra or a database contact for it, nothing is sent and no dialog
        // appears.
        String account = getActivity().getIntent().getStringExtra("session_id");

        if (TextUtils.isEmpty(account)) {
            return;
        }
        Contact contact = ContactsDataCache.getInstance().getContactFromDB(account, false);
        if (contact == null) {
            return;
        }
        FNHttpClient.setRemarkName(contact.getGuid(), nickName);
        // Dismissed by the 2073 reply in onReceiveRemote.
        LoadingDialog.show(getActivity(), getActivity().getString(R.string.loading));
    }

    @Override
    public void onReceiveRemote(Remote cmd) {
        // Reply to a request sent by onSaveClick; on failure the screen stays open with the typed
        // text so the user can retry.
        if (cmd.getAction() == 2011) {
            LoadingDialog.dismiss();
            final UpdateUserInfoTrans resInfo = (UpdateUserInfoTrans) cmd.getPayload();
            HttpResHintUtils.showHint(getActivity(), resInfo);
            if(resInfo.isSuccess()){
                ToastUtils.showToast(getActivity(), AppState.getStringRes(R.string.auto_gen_stringid758));
                getActivity().finish();
            }
            return;
        }
        if (cmd.getAction() == 2073) {
            LoadingDialog.dismiss();
            final SetRemarkNameTrans resInfo = (SetRemarkNameTrans) cmd.getPayload();
            HttpResHintUtils.showHint(getActivity(), resInfo);
            if(resInfo.isSuccess()){
                ToastUtils.showToast(getActivity(), getActivity().getString(R.string.update_success));
                getActivity().finish();
            }
        }
    }

    private void setSaveEnabled(boolean enabled) {
        // For fields allowed to be empty, the save button is never disabled or recolored here.
        if (fieldType.isCanNull()) {
            return;
        }
        saveButton.setEnabled(enabled);
        if (enabled) {
            saveButton.setTextColor(getResources().getColor(R.color.fn_green));
        } else {
            saveButton.setTextColor(getResources().getColor(R.color.fn_green_disable));
        }
    }

    private void onSaveClick(View v) {
        String text = editText.getText().toString().trim();
        // The empty check uses trimmed text and rejects empty input unless the field allows null.
        if (!fieldType.isCanNull() && TextUtils.isEmpty(text)) {
            ToastUtils.showToast(getContext(), AppState.getStringRes( R.string.auto_gen_stringid199));
            return;
        }
        if (fieldType == ProfileEditField.NICK_NAME) {
            saveRemarkName(text);
        } else {
            UpdateUserInfoReqInfo reqInfo = new UpdateUserInfoReqInfo();
            switch (fieldType) {
                case NAME:
                    reqInfo.setName(text);
                    break;
                case JOP:
                    reqInfo.setPosition(text);
                    break;
                case NUMBER:
                    // Spaces are removed before both validation and sending, so "1 23 45" is
                    // checked and sent as "12345".
                    if(!isPhoneNumber(text.replaceAll(" ", ""))){
                        ToastUtils.showToast(getContext(), getString(R.string.card_phone_tip));
                        return;
                    }
                    reqInfo.setMobile(text.replaceAll(" ", ""));
                    break;
                case SIGNITURE:
                    // The signature is sent untrimmed, keeping leading and trailing spaces.
                    reqInfo.setSignature(editText.getText().toString());
                    break;
                case EXTENTION:
                    reqInfo.setExtName(fieldType.getId());
                    // Extension fields with input type 1 get the same phone check and space
                    // removal; others are sent as typed, untrimmed.
                    if (fieldType.getInputType() == 1) {
                        if(!isPhoneNumber(text.replaceAll(" ", ""))){
                            ToastUtils.showToast(getContext(), getString(R.string.card_phone_tip));
                            return;
                        }
                        reqInfo.setExtValue(editText.getText().toString().replaceAll(" ", ""));
                    }else {
                        reqInfo.setExtValue(editText.getText().toString());
                    }
                    break;
            }
            FNHttpClient.updateUserInfo(reqInfo);
            // Dismissed by the 2011 reply in onReceiveRemote.
            LoadingDialog.show(getActivity(), getActivity().getString(R.string.loading));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the field disables save and shows 0 over the limit.
        if (TextUtils.isEmpty(s)) {
            setSaveEnabled(false);
            updateCounter(0);
        } else {
            // Excess input is cut to getMaxChar and the cursor moved to the end. That setText
            // re-enters onTextChanged, which updates the counter and button. Example: with a limit
            // of 32, pasting 40 characters keeps the first 32 and shows 32/32.
            if (s.length() > fieldType.getMaxChar()) {
                editText.setText(s.subSequence(0, fieldType.getMaxChar()));
                editText.setSelection(fieldType.getMaxChar());
                return;
            }
            updateCounter(s.length());
            setSaveEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void updateCounter(int length) {
        // Shows typed count over limit, such as 5/32, in a fixed opaque gray.
        countText.setText(length + "/" + fieldType.getMaxChar());
        countText.setTextColor(0xFF888888);
    }


    private boolean isPhoneNumber(String str){
        // Matches only strings made entirely of digits, '+' and '-', the empty string included;
        // "+86-10" passes and "10a" fails.
        Pattern pattern = Pattern.compile("[\\+\\-\\d]*");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }
    @Override
    public int getContainerId() {
        return R.id.fragment_container;
    }
}
