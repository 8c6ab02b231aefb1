/*
 * Composes and sends an email from inside the app: a new message, a reply, a reply-all or a
 * forward of a stored message looked up by its mid. onCreate fills the subject from the stored
 * message, adds receiver and attachment fragments and posts the initial focus. Pressing send
 * checks the recipients and the attachment size, then runs a chain of network steps: optional
 * re-auth, a compose id or reply/forward init, attachment upload, then the final send. Each step's
 * result arrives in onReceiveRemote or the upload callbacks, which start the next step. A single
 * loading dialog and a 120-second timeout cover the whole chain.
 */
package im.yixin.b.qiye.module.work.email.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.views.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.model.dao.table.EmailTableHelper;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.work.email.Email;
import im.yixin.b.qiye.module.work.email.EmailAttachUploadTask;
import im.yixin.b.qiye.module.work.email.EmailProvider;
import im.yixin.b.qiye.module.work.email.SendEmailHelper;
import im.yixin.b.qiye.module.work.email.fragment.EmailAttachFragment;
import im.yixin.b.qiye.module.work.email.fragment.InlineEmailReceiverFragment;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.NetEaseEmailClient;
import im.yixin.b.qiye.network.http.res.email.GetComposeIdResInfo;
import im.yixin.b.qiye.network.http.res.email.InitReplyEmailResInfo;
import im.yixin.b.qiye.network.http.task.HttpTaskManager;
import im.yixin.b.qiye.network.http.trans.InlineEmailAuthTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.b.qiye.network.http.trans.email.GetComposeIdTrans;
import im.yixin.b.qiye.network.http.trans.email.InitForwardEmailTrans;
import im.yixin.b.qiye.network.http.trans.email.InitReplyEmailTrans;
import im.yixin.b.qiye.network.http.trans.email.SendEmailTrans;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SendInlineEmailActivity extends TActionBarActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener
        , ViewTreeObserver.OnGlobalLayoutListener, EmailAttachUploadTask.OnUploadCallback, InlineEmailReceiverFragment.OnRequestFocusListener {

    /**
     * Values of the "type" intent extra; they pick the subject prefix in initDatas and the init
     * request in initSendEmail.
     */
    private static final String TYPE_NEW = "new";
    private static final String TYPE_REPLY = "reply";
    private static final String TYPE_REPLY_ALL = "replyAll";
    private static final String TYPE_FORWARD = "forward";

    /**
     * The subject has two views: an editable field and a read-only label, swapped in onClick and
     * onFocusChange so only one is visible.
     */
    private EditText mEtTheme;
    private TextView mTvTheme;
    private EditText mEtContent;
    private View mContainer;
    private View mSendBtn;
    private View mBottomTip;

    /**
     * Read from the intent in initDatas; email is the stored message the reply or forward is based
     * on.
     */
    private String type;
    private String mid;
    private Email email;

    private EmailAttachFragment attachFragment;
    private InlineEmailReceiverFragment receiverFragment;
    private InlineEmailReceiverFragment copyReceiverFragment;
    private InlineEmailReceiverFragment secretReceiverFragment;
    /**
     * The receiver fragment that gets key events first in dispatchKeyEvent; null while the subject
     * or body has focus.
     */
    private InlineEmailReceiverFragment currentFocusFragment;

    /**
     * Kept so that timeoutRunnable can cancel whichever requests are still running.
     */
    private FNHttpsTrans authTrans;
    private HttpTrans initNewTrans;
    private HttpTrans initReplyTrans;
    private HttpTrans initForwardTrans;
    private HttpTrans sendTrans;
    private EmailAttachUploadTask uploadTask;
    private LoadingDialog animDialog;
    /**
     * Set from the compose-id or reply/forward init response; the upload and the send both need
     * it.
     */
    private String composeId;
    /**
     * Quoted original text returned by the reply/forward init; appended after the body in
     * startSendEmail, and stays empty for new emails.
     */
    private String lastContent = "";
    /**
     * Starting subject and body captured in initDatas, so isEdited can tell whether the user
     * changed anything.
     */
    private String content;
    private String theme;
    /**
     * Set only when a send had to re-auth first, so the auth result in onReceiveRemote continues
     * the send; an auth started by refreshCookie leaves it false and its result is ignored.
     */
    private boolean isNeedSend = false;

    /**
     * Posted from initFocus so it runs after onCreate returns. Reply types focus the body with the
     * caret at the start; others focus currentFocusFragment, which is the main receiver field.
     */
    private final Runnable requestFocusRunnable = new Runnable(){
        @Override
        public void run() {
            if(TYPE_REPLY_ALL.equals(type) || TYPE_REPLY.equals(type)){
                mEtContent.requestFocus();
                // Posted separately so the selection is applied after the focus change has been
                // handled.
                getHandler().post(selectionRunnable);
            }else{
                onRequestFocus(currentFocusFragment);
            }
        }
    };

    private final Runnable selectionRunnable = new Runnable() {
        @Override
        public void run() {
            mEtContent.setSelection(0);
        }
    };

    /**
     * Both short overloads open a new email; the second one passes prefilled receivers with no
     * copy list or mid.
     */
    public static void start(Context context) {
        start(context, null);
    }

    public static void start(Context context, ArrayList<String> receivers) {
        start(context, receivers, null, null, TYPE_NEW);
    }

    public static void start(Context context, ArrayList<String> receivers, ArrayList<String> copyers, String mid, String type) {
        Intent intent = new Intent(context, SendInlineEmailActivity.class);
        intent.putStringArrayListExtra("receivers", receivers);
        intent.putStringArrayListExtra("copyers", copyers);
        intent.putExtra("mid", mid);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Order matters: views must exist before initDatas sets text, and initDatas must set type
     * before initFragment and the focus runnable read it. Text watchers are added after the
     * prefill, so setting the subject does not trigger onTextChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_inline_email);
        initViews();
        initDatas();
        initListener();
        initSendBtn();
        initFragment();
        initFocus();
        refreshCookie();
    }

    private void initListener(){
        mEtContent.setOnFocusChangeListener(this);
        mEtContent.addTextChangedListener(this);
        mEtTheme.addTextChangedListener(this);
        mEtTheme.setOnFocusChangeListener(this);
    }

    /**
     * The button gets a fixed id so onClick can route it with the other clicks.
     */
    private void initSendBtn(){
        mSendBtn = ActionBarHelper.createActionButton(this, R.layout.action_right_text__green_bg_button);
        mSendBtn.setOnClickListener(this);
        mSendBtn.setId(R.id.inline_email_send);
    }

    private void initViews(){
        mEtTheme = (EditText) findView(R.id.et_theme);
        mEtTheme.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        mEtContent = (EditText) findView(R.id.et_content);
        mBottomTip = findView(R.id.reply_tip);
        mContainer = findView(R.id.send_email_container);
        mTvTheme = (TextView) findView(R.id.tv_theme);
        mTvTheme.setOnClickListener(this);
        findView(R.id.btn_attach).setOnClickListener(this);
        findView(R.id.btn_show_other).setOnClickListener(this);
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * The int argument tells the three receiver fragments apart. Only the main receivers and
     * attachments are added here; copy and secret are added later by showHidedFragment. For
     * reply-all with a copy list in the intent, they are added at once without moving focus.
     */
    private void initFragment(){
        receiverFragment = getReceiverFragment(R.id.receiver_container, 1);
        secretReceiverFragment = getReceiverFragment(R.id.secret_container, 3);
        copyReceiverFragment = getReceiverFragment(R.id.copy_container,2);
        addFragment(receiverFragment);
        attachFragment = new EmailAttachFragment();
        addFragment(attachFragment);
        currentFocusFragment = receiverFragment;
        if(TYPE_REPLY_ALL.equals(type)){
            if(getIntent().getStringArrayListExtra("copyers") != null)
                showHidedFragment(false);
        }
    }

    private void initFocus(){
        getHandler().post(requestFocusRunnable);
    }

    /**
     * Re-auths in the background at startup when EmailProvider reports the session time invalid;
     * isNeedSend stays false, so no send follows.
     */
    private void refreshCookie(){
        if(EmailProvider.isInvalidTime()){
            FNHttpClient.authInlineEmail(this, ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount()));
        }
    }


    /**
     * Records the first measured container height in height[0] and hides the reply tip whenever
     * the height differs from it. For example, a baseline of 1600 and a later layout of 900 hide
     * the tip; going back to 1600 shows it again. New emails never show the tip.
     */
    @Override
    public void onGlobalLayout() {
        if(TYPE_NEW.equals(type))
            return;
        if(height[0] == 0)
            height[0] = mContainer.getHeight();
        if(height[0] != mContainer.getHeight())
            mBottomTip.setVisibility(View.GONE);
        else
            mBottomTip.setVisibility(View.VISIBLE);
    }

    /**
     * Inside this method, type is the parameter, not the activity field.
     */
    private InlineEmailReceiverFragment getReceiverFragment(int containerId, int type){
        InlineEmailReceiverFragment fragment = new InlineEmailReceiverFragment();
        fragment.setContainerId(containerId);
        fragment.setOnRequestFocusListener(this);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reply and forward prefix a resource string to the original subject parsed as HTML, and they
     * show the bottom tip. The subject and body read at the end become the baselines for isEdited.
     */
    private void initDatas(){
        type = getIntent().getStringExtra("type");
        mid = getIntent().getStringExtra("mid");
        email = EmailTableHelper.getEmailByMid(this.mid);
        switch (this.type){
            case TYPE_NEW:
                mBottomTip.setVisibility(View.GONE);
                break;
            case TYPE_FORWARD:
                String forwarded = AppState.getStringRes(R.string.auto_gen_stringid871) + Html.fromHtml(email.getSubject());
                mEtTheme.setText(forwarded);
                mTvTheme.setText(forwarded);
                mBottomTip.setVisibility(View.VISIBLE);
                break;
            case TYPE_REPLY:
            case TYPE_REPLY_ALL:
                mBottomTip.setVisibility(View.VISIBLE);
                String replied = AppState.getStringRes(R.string.auto_gen_stringid331) + Html.fromHtml(email.getSubject());
                mEtTheme.setText(replied);
                mTvTheme.setText(replied);
                break;
        }
        theme = mEtTheme.getText().toString();
        content = mEtContent.getText().toString();
    }

    /**
     * Dispatches network results by action code and casts each payload to its transaction type. A
     * success moves to the next step, and a failure ends the send through onFailed.
     */
    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.getAction()){
            case 91001:
                GetComposeIdTrans getComposeIdTrans = (GetComposeIdTrans) remote.getPayload();
                if(getComposeIdTrans.isSuccess()){
                    composeId = ((GetComposeIdResInfo) getComposeIdTrans.getResData()).getComposeId();
                    startUploadAttachment();
                }else{
                    onFailed();
                }
                break;
            // The final send result: the timeout is removed before reporting either outcome.
            case 91002:
                SendEmailTrans sendEmailTrans = (SendEmailTrans) remote.getPayload();
                getHandler().removeCallbacks(timeoutRunnable);
                if(sendEmailTrans.isSuccess()){
                    animDialog.showSucceed(getString(R.string.inline_email_send_succeed), true);
                }else{
                    onFailed();
                }
                break;
            case 2066:
                InlineEmailAuthTrans inlineEmailAuthTrans = (InlineEmailAuthTrans) remote.getPayload();
                // isNeedSend is reset after either outcome, so one auth result continues at most
                // one send.
                if(isNeedSend){
                    if(inlineEmailAuthTrans.isSuccess()){
                        initSendEmail();
                    }else{
                        onFailed();
                    }
                    isNeedSend = false;
                }
                break;
            // Reply and forward inits both return an InitReplyEmailResInfo holding the compose id
            // and the quoted original content.
            case 91003:
                InitReplyEmailTrans initReplyEmailTrans = (InitReplyEmailTrans) remote.getPayload();
                if(initReplyEmailTrans.isSuccess()){
                    InitReplyEmailResInfo replyEmailResInfo = (InitReplyEmailResInfo) initReplyEmailTrans.getResData();
                    composeId = replyEmailResInfo.getId();
                    lastContent = replyEmailResInfo.getContent();
                    startUploadAttachment();
                }else{
                    onFailed();
                }
                break;
            case 91004:
                InitForwardEmailTrans initForwardEmailTrans = (InitForwardEmailTrans) remote.getPayload();
                if(initForwardEmailTrans.isSuccess()){
                    InitReplyEmailResInfo replyEmailResInfo = (InitReplyEmailResInfo) initForwardEmailTrans.getResData();
                    composeId = replyEmailResInfo.getId();
                    lastContent = replyEmailResInfo.getContent();
                    startUploadAttachment();
                }else{
                    onFailed();
                }
                break;
        }
    }

    /**
     * Runs 120 seconds after showLoading unless a final result removes it first. It shows failure,
     * detaches the upload callback so a late upload cannot start the send, and cancels every
     * tracked request.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            animDialog.showFailed(getString(R.string.inliine_email_send_failed));
            if(uploadTask != null)
                uploadTask.removeCallBack();
            HttpTaskManager.getInstance().cancelTaskForKey(authTrans);
            HttpTaskManager.getInstance().cancelTaskForKey(initNewTrans);
            HttpTaskManager.getInstance().cancelTaskForKey(initReplyTrans);
            HttpTaskManager.getInstance().cancelTaskForKey(initForwardTrans);
            HttpTaskManager.getInstance().cancelTaskForKey(sendTrans);
        }
    };

    /**
     * Removing the timeout keeps a later timeout from reporting the same failure a second time.
     */
    private void onFailed(){
        animDialog.showFailed(getString(R.string.inliine_email_send_failed));
        getHandler().removeCallbacks(timeoutRunnable);
    }

    /**
     * Gives the focused receiver fragment the first chance to consume a key; if it declines, or no
     * fragment has focus, normal dispatch follows.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(currentFocusFragment != null && currentFocusFragment.onKeyDown(event))
            return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the attachment fragment before the default handling.
        if(attachFragment != null)
            attachFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Focuses the matching fragment and clears the other two, so at most one receiver field holds
     * focus. A fragment that matches none of them clears all three and leaves currentFocusFragment
     * unchanged.
     */
    @Override
    public void onRequestFocus(InlineEmailReceiverFragment receiverFragment) {
        changeFocus(this.receiverFragment, this.receiverFragment == receiverFragment);
        changeFocus(this.copyReceiverFragment, this.copyReceiverFragment == receiverFragment);
        changeFocus(this.secretReceiverFragment, this.secretReceiverFragment == receiverFragment);
    }

    /**
     * Fragments not yet added are skipped, which covers copy and secret before they are shown.
     */
    private void changeFocus(InlineEmailReceiverFragment fragment, boolean hasFocus){
        if(fragment != null && fragment.isAdded()){
            if(hasFocus){
                fragment.requestFocus();
                currentFocusFragment = fragment;
            }else
                fragment.clearFocus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_attach:
                // If the attachment fragment is not attached, a new one is switched in, and the
                // picker opens in a posted runnable so it runs after the switch.
                if(attachFragment.isAdded()) {
                    attachFragment.onAddAttachment();
                }else {
                    attachFragment = new EmailAttachFragment();
                    switchContent(attachFragment);
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            attachFragment.onAddAttachment();
                        }
                    });
                }
                break;
            case R.id.btn_show_other:
                showHidedFragment(true);
                break;
            case R.id.inline_email_send:
               onCheckSend();
                break;
            // Swaps the read-only subject label for the editable field, puts the caret at the end
            // and opens the keyboard; onFocusChange swaps back when focus leaves.
            case R.id.tv_theme:
                mTvTheme.setVisibility(View.GONE);
                mEtTheme.setVisibility(View.VISIBLE);
                mEtTheme.requestFocus();
                mEtTheme.setSelection(mEtTheme.length());
                showKeyboard(true);
                break;
            default:
                break;
        }
    }

    /**
     * Requires at least one main receiver and valid addresses in all three fields, then sums the
     * attachment file sizes. Worked sizes: 120 MB is over 0x6400000 bytes (100 MiB) and is
     * refused; 7 MB is over 0x500000 bytes (5 MiB) and asks for confirmation; 2 MB proceeds at
     * once.
     */
    private void onCheckSend(){
        if(receiverFragment.getEmails().size() == 0) {
            ToastUtils.showToast(this, getString(R.string.inline_email_receiver_is_null));
            return;
        }
        if(!(receiverFragment.validateEmails() && copyReceiverFragment.validateEmails() && secretReceiverFragment.validateEmails())){
            ConfirmDialog.show(this, getString(R.string.inline_email_invalidate), null);
            return;
        }
        List<String> attachs = attachFragment.getImages();
        long size = 0;
        for(String path : attachs){
            size += new File(path).length();
        }
        if(size > 0x6400000){
            ConfirmDialog.show(this, getString(R.string.inline_email_attach_too_big), null);
            return;
        }
        if(size < 0x6400000 && size > 0x500000){
            showAttachTooBigDialog(size);
            return;
        }
        // The loading dialog and the timeout start before any request, so the auth path and the
        // direct path share one timeout.
        showLoading();
        if(EmailProvider.isInvalidTime()){
            authTrans = FNHttpClient.authInlineEmail(this, ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount()));
            isNeedSend = true;
        }else
            initSendEmail();
    }

    /**
     * The confirm action repeats the auth-or-init branch at the end of onCheckSend; cancel leaves
     * nothing started.
     */
    private void showAttachTooBigDialog(long size){
       ConfirmDialog.show(this, null, getString(R.string.inline_email_attach_big_tip, FileUtil.formatFileSize(size, 1)), getString(R.string.send), getString(R.string.cancel), true, new ConfirmDialog.ConfirmListener() {
           @Override
           public void doOkAction() {
               showLoading();
               if (EmailProvider.isInvalidTime()) {
                   authTrans = FNHttpClient.authInlineEmail(SendInlineEmailActivity.this, ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount()));
                   isNeedSend = true;
               } else
                   initSendEmail();
           }

           @Override
           public void doCancelAction() {

           }
       }).show();
    }

    /**
     * A new dialog is created for each send attempt; the timeout is 120 * 1000 ms.
     */
    private void showLoading(){
        animDialog=new LoadingDialog(this);
        animDialog.show();
        animDialog.showSending(getString(R.string.inline_email_prepare));
        getHandler().postDelayed(timeoutRunnable, 120 * 1000L);
    }

    /**
     * Needs composeId already set; it uploads the attachment fragment's current file list and
     * reports through onUploadSucceed or onUploadFailed.
     */
    private void startUploadAttachment(){
        animDialog.setHint(getString(R.string.inline_email_upload));
        uploadTask = new EmailAttachUploadTask(attachFragment.getImages(), composeId, this);
        uploadTask.execute();
    }

    /**
     * Subject and body are HTML-encoded, so typed "a<b" is sent as "a&lt;b". lastContent is
     * appended after encoding, unchanged.
     */
    private void startSendEmail(){
        animDialog.setHint(getString(R.string.inline_email_sending));
        sendTrans = NetEaseEmailClient.sendEmail(SendEmailHelper.getSendEmaiReqData(this.composeId, TextUtils.htmlEncode(mEtTheme.getText().toString()), TextUtils.htmlEncode(mEtContent.getText().toString()) + lastContent,
                receiverFragment.getEmails(), copyReceiverFragment.getEmails(), secretReceiverFragment.getEmails()));
    }

    /**
     * Chooses the first request by type: new emails ask for a compose id, and the other types init
     * from the stored message. Reply and reply-all build the same request from its sent date and
     * sender.
     */
    private void initSendEmail(){
        switch (this.type){
            case TYPE_REPLY:
                initReplyTrans = NetEaseEmailClient.initReplyEmail(SendEmailHelper.getReplyReqData(mid, false, DateUtils.formatDate(new Date(email.getSentDate()), DateUtils.dateFormat8), email.getFrom()));
                break;
            case TYPE_FORWARD:
                Intent intent = getIntent();
                // Forwarding passes the receiver and copy lists from the launching intent along
                // with the stored message.
                initForwardTrans = NetEaseEmailClient.initForwardEmail(SendEmailHelper.getForwardEmaiResData(mid, intent.getStringArrayListExtra("receivers"), intent.getStringArrayListExtra("copyers"), email));
                break;
            case TYPE_REPLY_ALL:
                initReplyTrans = NetEaseEmailClient.initReplyEmail(SendEmailHelper.getReplyReqData(mid, false, DateUtils.formatDate(new Date(email.getSentDate()), DateUtils.dateFormat8), email.getFrom()));
                break;
            case TYPE_NEW:
                initNewTrans = NetEaseEmailClient.getComposeId();
                break;
        }
    }

    /**
     * Adds the copy and secret fields and hides their button. When the user asked for them, focus
     * moves to the copy field in a posted runnable, so it runs after the add.
     */
    private void showHidedFragment(boolean isByUser) {
        addFragment(secretReceiverFragment);
        addFragment(copyReceiverFragment);
        findViewById(R.id.btn_show_other).setVisibility(View.GONE);
        if(isByUser) {
            mEtTheme.post(new Runnable() {
                @Override
                public void run() {
                    onRequestFocus(copyReceiverFragment);
                }
            });
        }
    }

    /**
     * When the subject loses focus, its text is copied to the label and the label is shown again.
     * Any view gaining focus clears the receiver fragments, so dispatchKeyEvent stops routing keys
     * to them.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(v.getId() == mEtTheme.getId()){
            if(!hasFocus) {
                mEtTheme.setVisibility(View.GONE);
                mTvTheme.setText(mEtTheme.getText());
                mTvTheme.setVisibility(View.VISIBLE);
            }
        }
        if(hasFocus){
            changeFocus(receiverFragment, false);
            changeFocus(copyReceiverFragment, false);
            changeFocus(secretReceiverFragment, false);
            currentFocusFragment = null;
        }
    }

    /**
     * Quit confirmation: OK finishes the activity, and cancel keeps editing.
     */
    private void showBindDialog(){
        ConfirmDialog.show(this, "", getString(R.string.inline_email_quit_title), getString(R.string.inline_email_quit_btn), getString(R.string.cancel), true, new ConfirmDialog.ConfirmListener() {
            @Override
            public void doOkAction() {
                finish();
            }

            @Override
            public void doCancelAction() {

            }
        }).show();
    }

    /**
     * Up and back both ask for confirmation only when isEdited is true, and then consume the
     * event; otherwise default handling runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        if (itemID == android.R.id.home) {
            if(isEdited()){
               showBindDialog();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(isEdited()) {
                showBindDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any change in the three receiver fields or the attachments, or any subject or body text
     * differing from the baselines, counts as an edit, including edits to the prefilled reply
     * subject.
     */
    private boolean isEdited(){
       return receiverFragment.isEdited() || copyReceiverFragment.isEdited() || secretReceiverFragment.isEdited()
                || attachFragment.isEdited() || !theme.equals(mEtTheme.getText().toString()) || !content.equals(mEtContent.getText().toString());
    }

    /**
     * One-element array holding the baseline container height for onGlobalLayout; 0 means not yet
     * measured.
     */
    int[] height = new int[1];

    /**
     * The finished task is dropped so timeoutRunnable has no callback left to detach.
     */
    @Override
    public void onUploadSucceed() {
        startSendEmail();
        uploadTask = null;
    }

    @Override
    public void onUploadFailed() {
        onFailed();
        uploadTask = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * One watcher serves both fields, but only the subject is capped: pasting to 320 characters
     * keeps the first 300 and moves the caret to the end. The setText call runs this method again,
     * and that second pass sees 300 characters and stops.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(mEtTheme.getText().length() > 300) {
            mEtTheme.setText(mEtTheme.getText().toString().substring(0, 300));
            mEtTheme.setSelection(mEtTheme.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
