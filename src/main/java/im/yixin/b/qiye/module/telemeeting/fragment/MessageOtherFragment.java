/*
 * Shows a ready-made invitation text for a booked phone conference and lets the user send it to
 * in-app contacts, by SMS, or through the clipboard. The conference comes in through the fragment
 * arguments and is read in onCreate. init runs from onActivityCreated, after onAttach has stored
 * the host CreateTelConActivity. It builds the text from the logged-in account's contact name, the
 * start time, the theme, the conference id and the host password. Each share path reads the text
 * back from the content TextView, so what is sent is exactly what is shown. Sharing to contacts
 * takes two steps: a selector is started for a result, and the forward happens in
 * onActivityResult.
 */
package im.yixin.b.qiye.module.telemeeting.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.qiye.module.session.helper.ForwardMessageHelper;
import im.yixin.b.qiye.module.telemeeting.CreateTelConActivity;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.b.qiye.module.webview.WebViewHelper;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;

import java.util.Date;

public class MessageOtherFragment extends TFragment implements View.OnClickListener{

    /**
     * Bundle key under which newInstance stores the conference and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Set in onAttach by casting the context, so this fragment can only be attached to a
     * CreateTelConActivity; any other host throws ClassCastException.
     */
    private CreateTelConActivity createTelConActivity;

    private TextView mTitle;
    private View mRoot;
    private View mContact;
    private View mShortMessage;
    private View mCopy;
    private TextView mContent;

    private TelBookConferenceResInfo conference;

    /**
     * The conference travels in the arguments Bundle rather than a constructor, because the
     * framework re-creates fragments through the empty constructor and restores only the
     * arguments.
     */
    public static MessageOtherFragment newInstance(TelBookConferenceResInfo conference) {
        MessageOtherFragment fragment = new MessageOtherFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, conference);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Lets onActivityResult recognise the result coming back from the contact selector.
     */
    private static final int REQ_CODE_TRANSMIT = 10001;
    public MessageOtherFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            conference = (TelBookConferenceResInfo) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.tel_message_other, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onCreateView has produced the view and onAttach has set the host activity,
        // and init needs both.
        init();
    }

    private void init(){
        initTitle();

        mRoot = getView().findViewById(R.id.tel_orther_root);
        mContact = getView().findViewById(R.id.tel_orther_contact);
        mContact.setOnClickListener(this);
        mShortMessage = getView().findViewById(R.id.tel_orther_shortmsg);
        mShortMessage.setOnClickListener(this);
        mCopy = getView().findViewById(R.id.tel_orther_copy);
        mCopy.setOnClickListener(this);
        mContent = (TextView) getView().findViewById(R.id.tel_orther_content);
        // The long is read as epoch milliseconds; the output is month and day with Chinese unit
        // markers, the locale's short weekday name in parentheses, then 24-hour time.
        String dateTime = DateUtils.formatDate(new Date(conference.getStartTime()), "MM月dd日 (E) HH:mm");
        // The five format arguments must stay in this order to match the placeholders in
        // tel_other_msg: sender name, date, theme, conference id, host password.
        String phoneStr = getResources().getString(R.string.tel_other_msg,
                ContactsDataCache.getInstance().getContactName(AppState.getAccount()),
                dateTime,
                conference.getTheme(),
                conference.getConfid(),
                conference.getEmceepwd());
        mContent.setText(phoneStr);

        // Pads the root's bottom by the navigation bar height so the share options sit above the
        // on-screen keys; the padding is added only when a positive height is reported.
        if (DensityUtils.hasNavigationBar(createTelConActivity)) {//判断是否有底部虚拟按键
            int navigationHeight = DensityUtils.getNavigationBarHeight(createTelConActivity);
            if (navigationHeight > 0) {
                mRoot.setPadding(0,0,0,navigationHeight);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reuses the action bar's custom view when a support action bar exists, otherwise inflates
     * tele_title_layout through ActionBarHelper. Either view must contain title, title_btn1 and
     * title_btn2, and both buttons are hidden because this screen has no title actions.
     */
    private void initTitle() {
        View modifyView;
        ActionBar actionBar = createTelConActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.title_closed_normal);
            modifyView = actionBar.getCustomView();
        } else {
            modifyView = ActionBarHelper.setupCustomView(createTelConActivity, R.layout.tele_title_layout, -1);
        }
        mTitle = (TextView) modifyView.findViewById(R.id.title);
        mTitle.setText(R.string.tel_mssage_other);
        if (actionBar!=null){
            actionBar.setHomeAsUpIndicator(R.drawable.title_closed_normal);
        }
        TextView titleBtn1 = (TextView) modifyView.findViewById(R.id.title_btn1);
        titleBtn1.setVisibility(View.GONE);
        TextView titleBtn2 = (TextView) modifyView.findViewById(R.id.title_btn2);
        titleBtn2.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        createTelConActivity = (CreateTelConActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any other id does nothing.
        switch (v.getId()){
            case R.id.tel_orther_contact:
                share2Contact();
                break;
            case R.id.tel_orther_shortmsg:
                sendMessage();
                break;
            case R.id.tel_orther_copy:
                copy();
                break;
        }
    }


    /**
     * Opens the contact selector for a result; nothing is sent until onActivityResult receives
     * RESULT_OK for REQ_CODE_TRANSMIT.
     */
    private void share2Contact(){
        ContactSelectActivity.startForFragment(this,
                SelectorFactory.createShareSelector((Object) ""), REQ_CODE_TRANSMIT);
    }


    @Override
    public void onReceiveRemote(Remote remote) {

    }

    /**
     * Copies the displayed invitation text and confirms with a toast.
     */
    private void copy(){
        String content = mContent.getText().toString();
        WebViewHelper.clipboardCopyText(getActivity(),content);
        ToastUtils.showToast(getActivity(), R.string.copy_done);
    }

    /**
     * 发送短信
     */
    private void sendMessage(){
        String content = mContent.getText().toString();
        // A bare smsto: URI leaves the choice of recipients to the SMS app, while sms_body
        // prefills the message with the invitation text.
        Uri uri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", content);

        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled selections and other request codes are ignored. On success, a text message
        // without a session or type is built from the shown text and handed to
        // ForwardMessageHelper together with the selector's result intent and the tel_transmit tip
        // string.
        if (requestCode == REQ_CODE_TRANSMIT && resultCode == Activity.RESULT_OK) {
            IMMessage message = MessageBuilder.createTextMessage(null, null, mContent.getText().toString());
            String apptoken = getActivity().getString(R.string.tel_transmit);
            ForwardMessageHelper.forwardToTargetsWithTip(getActivity(), data,message, new TransferProxy() {

            }, apptoken);
        }

    }
}
