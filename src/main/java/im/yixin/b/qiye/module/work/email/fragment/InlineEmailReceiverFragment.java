/*
 * Edits one recipient list of an email (To, Cc or Bcc, picked by the "type" fragment argument) as
 * a row of label chips in a FlowLayout ending in an EditText. Typed text becomes a chip when a
 * separator is typed, Enter is pressed, focus is cleared or the list is read. Chips also come from
 * the contact selector and the search popup. mEmails and the FlowLayout children stay
 * index-aligned, with the EditText kept last, and selection and deletion rely on that. The host
 * must forward key events to onKeyDown and switch between requestFocus and clearFocus.
 */
package im.yixin.b.qiye.module.work.email.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.b.qiye.module.work.email.view.FlowLayout;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InlineEmailReceiverFragment extends TFragment implements TextWatcher, View.OnClickListener, EmailSearchPopup.SearchPopupListener {

    /**
     * Enforced twice: onTextChanged discards typed text at the cap, and addEmail refuses further
     * entries, so preloaded lists stop at 500.
     */
    public static final int MAX_RECEIVER = 500;

    /**
     * Fired when the fragment's root view is tapped or when validateEmails finds an invalid
     * address.
     */
    public interface OnRequestFocusListener {
        void onRequestFocus(InlineEmailReceiverFragment f);
    }

    private static final String TAG = "InlineEmailReceiverFragment";
    /**
     * 取值
     */
    public static final int TYPE_RECEIVER = 1;
    public static final int TYPE_COPY_RECEIVER = 2;
    public static final int TYPE_SECRET_RECEIVER = 3;

    /**
     * 邮件类型
     */
    private static final String EMAIL_TYPE_NEW = "new";
    /**
     * Matched against the activity intent's "type" extra in initEmails.
     */
    private static final String EMAIL_TYPE_REPLY = "reply";
    private static final String EMAIL_TYPE_REPLY_ALL = "replyAll";
    private static final String EMAIL_TYPE_FORWARD = "forward";

    private TextView mTvReceiverNum;
    private TextView mTvReceiver;

    private TextView mTvTitle;

    private FlowLayout mFlowLayout;
    /**
     * Each map holds KEY_EMAIL (the address) and KEY_NAME (the label); entry i is shown by
     * FlowLayout child i.
     */
    private List<HashMap<String, String>> mEmails = new ArrayList<>();//缓存邮箱地址列表
    private static final int REQUEST_CODE_ADD_EMAIL = 1;
    private static final String KEY_EMAIL = "EMAIL";
    private static final String KEY_NAME = "NAME";
    private EditText mEtEmail;
    private View mReceiverSimpleContainer;
    private View mReceiverAllContainer;
    /**
     * 记录当前选中标签的索引
     */
    private int currentSelectIndex = -1;

    private int type;
    private OnRequestFocusListener onRequestFocusListener;
    /**
     * True between requestFocus and clearFocus.
     */
    private boolean onFocus;
    private EmailSearchPopup searchPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inline_email_receiver_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments bundle must be present, or this throws.
        type = bundle.getInt("type");
        // Order matters: initEditText needs mFlowLayout from initViews, and initEmails inserts
        // chips before the EditText, so the EditText must exist first; the popup is anchored to
        // that EditText.
        initViews();
        initEditText();
        initEmails();
        initSearchPopup();
    }

    private void initSearchPopup(){
        searchPopup = new EmailSearchPopup(getContext(), this, mEtEmail);
    }

    public void setOnRequestFocusListener(OnRequestFocusListener onRequestFocusListener) {
        this.onRequestFocusListener = onRequestFocusListener;
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    private void initEditText(){
        // The EditText is created once and reused if this runs again.
        if(mEtEmail == null ){
            mEtEmail = new EditText(getContext());
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(25));
        mEtEmail.setBackgroundResource(0);
        mEtEmail.setMinWidth(DensityUtils.dp2px(20));
        mEtEmail.setPadding(DensityUtils.dp2px(7), 0, 0, 0);
        mEtEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mEtEmail.setGravity(Gravity.CENTER_VERTICAL);
        mEtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEtEmail.setSingleLine();
        mEtEmail.setTextColor(getResources().getColor(R.color.color_black_111111));
        // From here on, addEmail inserts at childCount - 1, so this field stays the last child.
        mFlowLayout.addView(mEtEmail, params);
        mEtEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtEmail.setCursorVisible(true);
                // Tapping the field deselects any highlighted chip.
                select(false, currentSelectIndex);
            }
        });
        mEtEmail.addTextChangedListener(this);
    }

    private void initViews() {
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRequestFocusListener != null) {
                    onRequestFocusListener.onRequestFocus(InlineEmailReceiverFragment.this);
                }
            }
        });

        mTvReceiver = findView(R.id.tv_receiver_simple);
        mTvReceiverNum = findView(R.id.tv_number);
        mTvTitle = findView(R.id.tv_receiver);

        mFlowLayout = findView(R.id.flow_layout);

        mTvTitle.setText(getReceiverTitle());
        mReceiverSimpleContainer = findView(R.id.receiver_simple_container);
        mReceiverAllContainer = findView(R.id.receiver_all_container);

        findView(R.id.btn_add_email).setOnClickListener(this);
    }

    private void initEmails() {
        // The activity's "type" extra (new, reply, ...) is distinct from this fragment's "type"
        // argument (To/Cc/Bcc).
        String emailType = getActivity().getIntent().getStringExtra("type");
        List<String> emails = null;

        Intent intent = getActivity().getIntent();

        // New, reply and reply-all fill To from "receivers"; only reply-all fills Cc from
        // "copyers"; Bcc, and any other email type, start empty.
        if (EMAIL_TYPE_NEW.equals(emailType) && type == TYPE_RECEIVER) {
            emails = intent.getStringArrayListExtra("receivers");
        } else if (EMAIL_TYPE_REPLY.equals(emailType) && type == TYPE_RECEIVER) {
            emails = intent.getStringArrayListExtra("receivers");
        } else if (EMAIL_TYPE_REPLY_ALL.equals(emailType) && type == TYPE_RECEIVER) {
            emails = intent.getStringArrayListExtra("receivers");
        } else if (EMAIL_TYPE_REPLY_ALL.equals(emailType) && type == TYPE_COPY_RECEIVER) {
            emails = intent.getStringArrayListExtra("copyers");
        }

        if (emails != null && emails.size() > 0) {
            addEmail(emails);
        }
    }

    public List<String> getEmails() {

        //将输入框中的内容添加到邮箱集合中
        if (mEtEmail != null && !TextUtils.isEmpty(mEtEmail.getText().toString().trim())) {
            addEmail(mEtEmail.getText().toString().trim());
            mEtEmail.setText("");
        }

        List<String> emails = new ArrayList<>();

        for (Map<String, String> map : mEmails) {
            emails.add(map.get(KEY_EMAIL));
        }

        return emails;
    }

    public boolean isEdited() {
        // Counts uncommitted typed text too, without turning it into a chip.
        return mEmails.size() > 0 || (mEtEmail != null && mEtEmail.length() > 0);
    }

    public boolean validateEmails(){
        // Calling getEmails commits pending text first; an empty list returns true, and the first
        // invalid address stops the loop after asking for focus.
        List<String> emails = getEmails();
        for(String email : emails){
            if(!EmailHelper.isValidEmail(email)){
                if(onRequestFocusListener != null)
                    onRequestFocusListener.onRequestFocus(InlineEmailReceiverFragment.this);
                return false;
            }
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Returns on empty text, which also happens when setText("") below re-enters this watcher.
        if (TextUtils.isEmpty(s)) return;

        // At the cap, whatever is typed is wiped at once.
        if(mEmails.size() >= MAX_RECEIVER){
            ToastUtils.showToast(getContext(), String.format(AppState.getStringRes(R.string.auto_gen_stringid872),MAX_RECEIVER));
            mEtEmail.setText("");
            return;
        }
        //0.键盘输入不是删除文本
        if (count == before + 1 && s.length() > 1) {
            //1.最后字符是分隔符，且有一个字符以上
            if (isInputFinished(s.toString())) {
                //2.取前面的字符串，去头尾空格
                String email = s.subSequence(0, s.length() - 1).toString().trim();
                //3.添加后清空输入框
                addEmail(email);
                mEtEmail.setText("");
                return;
            }
        }

        // A single leading space is dropped rather than kept.
        if (s.length() == 1 && " ".equals(s.toString())) {
            mEtEmail.setText("");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0 && TextUtils.isEmpty(s)) {
            mEtEmail.setText("");
        }

        if(s.toString().length() > 0 && TextUtils.isEmpty(s.toString())){
            mEtEmail.setText("");
        }
        // Every edit refreshes popup suggestions and deselects any chip.
        searchPopup.search(s.toString());
        select(false, currentSelectIndex);
        mEtEmail.setCursorVisible(true);
    }

    /**
     * 判断是不是输入结束<br/>
     * 只考虑1个标点符号结尾
     */
    public boolean isInputFinished(String value) {
        String c = value.subSequence(value.length() - 1, value.length()).toString();
        return " ".equals(c) || ",".equals(c) || "，".equals(c) || "\n".equals(c)
                || "\t".equals(c) || ";".equals(c) || "、".equals(c);
    }


    private void addEmail(String email) {
        String nick = email.toLowerCase();

        final String address = EmailHelper.getEmail(nick);
        String label = EmailHelper.getNickNameByEmail(nick);

        //4.已存在的邮件地址，不添加
        for (HashMap<String, String> stringStringHashMap : mEmails) {
            // A duplicate address is ignored silently, before the cap check, so it never shows the
            // limit toast.
            if (stringStringHashMap.get(KEY_EMAIL).equals(address)) return;
        }

        if(mEmails.size() >= MAX_RECEIVER){
            ToastUtils.showToast(getContext(), String.format(AppState.getStringRes(R.string.auto_gen_stringid872),MAX_RECEIVER));
            return;
        }

        //5.填充 数据集
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_EMAIL, address);
        map.put(KEY_NAME, label);
        mEmails.add(map);

        TextView v = new TextView(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(25));
        v.setPadding(DensityUtils.dp2px(7), 0, 0, 0);
        v.setText(label + "、");
        // Invalid addresses are still added, only coloured red; validateEmails rejects them later.
        v.setTextColor(getResources().getColor(EmailHelper.isValidEmail(address) ? R.color.txt_green : R.color.color_ff5151));
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        v.setGravity(Gravity.CENTER_VERTICAL);
        v.setEllipsize(TextUtils.TruncateAt.END);
        v.setOnClickListener(onClickListener);
        v.setFocusable(true);
        // The tag carries the address so the click listener can find its index in mEmails.
        v.setTag(address);
        v.setSingleLine();
        // Inserting at childCount - 1 keeps the EditText last and chip i at child index i.
        mFlowLayout.addView(v, mFlowLayout.getChildCount() - 1, params); //插在输入框之前
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String email = (String) v.getTag();
            // Addresses are unique in mEmails, so the first match is the tapped chip.
            for (int i = 0; i < mEmails.size(); i++) {
                if (mEmails.get(i).get(KEY_EMAIL).equals(email)) {
                    select(true, i);
                    break;
                }
            }
        }
    };

    private void addEmail(List<String> emails) {
        if (emails == null || emails.size() == 0) {
            return;
        }
        for (String email : emails) {
            addEmail(email);
        }
    }

    private String getReceiverTitle() {
        switch (type) {
            case TYPE_RECEIVER:
                return getString(R.string.inline_email_receiver);
            case TYPE_SECRET_RECEIVER:
                return getString(R.string.inline_email_secret_receiver);
            case TYPE_COPY_RECEIVER:
                return getString(R.string.inline_email_copy_receiver);
            default:
                // Any other type gets an empty title.
                return "";
        }
    }

    public void requestFocus(){
        // Shows the full chip editor instead of the one-line summary, clears any chip selection
        // and puts the cursor at the end of pending text.
        mReceiverAllContainer.setVisibility(View.VISIBLE);
        mReceiverSimpleContainer.setVisibility(View.GONE);


        mEtEmail.setCursorVisible(true);
        mEtEmail.requestFocus();

        select(false, currentSelectIndex);

        if(mEtEmail.getText().length() > 0){
            mEtEmail.setSelection(mEtEmail.getText().length());
        }
        showKeyboard(true);
        onFocus = true;
    }

    public void clearFocus(){
        onFocus = false;
        mReceiverAllContainer.setVisibility(View.GONE);
        mReceiverSimpleContainer.setVisibility(View.VISIBLE);


        // Pending text is committed before collapsing, so nothing typed is lost; the summary is
        // then rebuilt from mEmails.
        if(!TextUtils.isEmpty(mEtEmail.getText().toString().trim()))
            addEmail(mEtEmail.getText().toString().trim());
        mEtEmail.setText("");
        refreshSimpleReceiver();
        select(false, currentSelectIndex);
    }

    /**
     * 刷新简洁表头数据
     */
    private void refreshSimpleReceiver(){
        mTvReceiverNum.setVisibility(View.GONE);
        String receiver = getReceiverStr();
        // With more than one entry, the joined labels are measured against the view's last
        // measured width; only when they are wider is the "N people" count shown.
        if(mEmails.size() <= 1){
            mTvReceiver.setText(receiver);
        }else{
            float width = mTvReceiver.getPaint().measureText(receiver);
            ViewTreeObserver vto = mTvReceiver.getViewTreeObserver();
            float maxWidth = mTvReceiver.getMeasuredWidth();
            if(width > maxWidth){
                mTvReceiver.setText(receiver);
                mTvReceiverNum.setText(getString(R.string.inline_email_person_number, mEmails.size()));
                mTvReceiverNum.setVisibility(View.VISIBLE);
            }else{
                mTvReceiver.setText(receiver);
            }
        }
    }

    /**
     * 选择标签
     * @param isIndex 是否选择记录下标
     * @param index 当前选择下标
     */
    private void select(boolean isIndex, int index){
        // When isIndex is true, select(false, 0) first restores the previously selected chip (in
        // that branch the index argument is ignored and currentSelectIndex is used), then index is
        // recorded. Example: B (1) is selected, C is tapped, select(true, 2) restores B and
        // highlights C.
        if(isIndex){
            select(false, 0);
            currentSelectIndex = index;
        }
        if(currentSelectIndex == -1) return;
        String email = mEmails.get(currentSelectIndex).get(KEY_EMAIL);
        String label = mEmails.get(currentSelectIndex).get(KEY_NAME);
        boolean valid = EmailHelper.isValidEmail(email);
        // Relies on the chip for entry i being FlowLayout child i.
        TextView tv = (TextView) mFlowLayout.getChildAt(currentSelectIndex);
        FlowLayout.LayoutParams params = (FlowLayout.LayoutParams) tv.getLayoutParams();
        if(isIndex){
            params.rightMargin = DensityUtils.dp2px(9);
            tv.setTextColor(Color.WHITE);
            tv.setText(label);
            tv.setPadding(DensityUtils.dp2px(7), 0, DensityUtils.dp2px(7), 0);
            tv.setBackgroundResource(valid ? R.drawable.email_selector_green : R.drawable.email_selector_red);
            // While a chip is highlighted, the cursor is hidden but the keyboard stays up so
            // Delete can reach onKeyDown.
            mEtEmail.setCursorVisible(false);
            showKeyboard(true);
        }else {
            params.rightMargin = 0;
            tv.setPadding(DensityUtils.dp2px(7), 0, 0, 0);
            tv.setText(label+"、");
            tv.setTextColor(getResources().getColor(EmailHelper.isValidEmail(email) ? R.color.txt_green : R.color.color_ff5151));
            tv.setBackgroundResource(0);
        }
        tv.setLayoutParams(params);
        // Deselecting always leaves no selection.
        if(!isIndex) currentSelectIndex = -1;
    }

    /**
     * 获取简洁收件人表头
     */
    private String getReceiverStr(){
        StringBuilder builder = new StringBuilder();
        for(HashMap<String, String> map : mEmails){
            builder.append(map.get(KEY_NAME));
            builder.append("、");
        }
        // Drops the trailing separator: labels a, b give "a、b"; an empty list gives "".
        if(mEmails.size() > 0) return builder.subSequence(0, builder.length() - 1).toString();
        return builder.toString();
    }

    /**
     * True means the key is consumed. Enter commits pending text and returns false, letting the
     * event continue.
     */
    public boolean onKeyDown(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {//有内容才处理
                    if(!TextUtils.isEmpty(mEtEmail.getText())) {
                        addEmail(mEtEmail.getText().toString().trim());
                        mEtEmail.setText("");
                    }
                }
                return false;
            case KeyEvent.KEYCODE_DEL:
                // With a chip selected, Delete removes the view and the entry at the same index on
                // key down, keeping the two aligned; key up is also consumed.
                if(currentSelectIndex != -1){
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        mFlowLayout.removeViewAt(currentSelectIndex);
                        mEmails.remove(currentSelectIndex);
                        mEtEmail.requestFocus();
                        mEtEmail.setCursorVisible(true);
                        currentSelectIndex = -1;
                    }
                    return true;
                }
                // Delete in an empty field selects the last chip, and a second Delete removes it.
                // With no chips, select(true, -1) ends with currentSelectIndex still -1, so
                // nothing happens.
                if(TextUtils.isEmpty(mEtEmail.getText())){
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        select(true, mEmails.size() - 1);
                    }
                    return true;
                }
            // Delete with text in the field falls through to here and returns false, so the
            // EditText deletes a character normally.
            default:
                return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_email:
                // The result arrives in onActivityResult under REQUEST_CODE_ADD_EMAIL.
                SelectorFactory.launchFromFragment(this, SelectorFactory.createEmailSelector(), REQUEST_CODE_ADD_EMAIL);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ADD_EMAIL && resultCode == Activity.RESULT_OK) {
            // Picked addresses are read from SelectorHelper's cached intent, not from data;
            // addEmail skips duplicates and stops at the cap.
            List<String> emails = SelectorHelper.getCachedIntent().getStringArrayListExtra("emails");
            addEmail(emails);
        }
    }

    @Override
    public void onItemClick(Contact contact) {
        // A suggestion picked from the popup becomes a chip, and the partial query is cleared.
        addEmail(contact.getEmail());
        mEtEmail.setText("");
    }

    /**
     * Re-runs onShow every 150 ms while the field lies further below than the scroll view's
     * height.
     */
    private Runnable callShowRunnable = new Runnable() {
        @Override
        public void run() {
            onShow(true);
        }
    };
    /**
     * Both heights are cached once non-zero; zero means not yet read.
     */
    private int actionBarHeight;
    private int statusHeight;

    @Override
    public boolean onShow(boolean isScroll) {
        if(getActivity() == null) return false;
        if(actionBarHeight == 0)
            actionBarHeight = ((TActionBarActivity)getActivity()).getSupportActionBar().getHeight();
        if(statusHeight == 0)
            statusHeight = DensityUtils.getStatusBarHeight(this.getContext());
        int[] location = new int[2];
        mEtEmail.getLocationInWindow(location);
        final ScrollView scrollView = (ScrollView) getActivity().findViewById(R.id.email_scrollview);
        // Scroll needed to bring the field just under the action bar. Example: field y 800, status
        // bar 60, action bar 140, 12dp as 36 gives 564.
        final int distance = location[1] - statusHeight - actionBarHeight - DensityUtils.dp2px(12);
        // Returns false and retries later rather than scrolling by more than one viewport.
        if(distance > scrollView.getHeight()){
            postDelayed(callShowRunnable, 150);
            return false;
        }
        // With isScroll, the scroll and popup show wait 150 ms; otherwise it scrolls at once and
        // the popup is not shown.
        if(isScroll){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollBy(0, distance);
                    searchPopup.show();
                }
            }, 150);
        }else{
            scrollView.scrollBy(0, distance);
        }
        return true;
    }
}
