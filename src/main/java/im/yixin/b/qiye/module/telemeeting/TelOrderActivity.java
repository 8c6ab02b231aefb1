/*
 * Books a phone conference. The screen collects a theme, a start time and a list of participants,
 * then sends a booking request and waits for the reply. The create button starts disabled and is
 * enabled only when the theme is non-empty and at least one participant is chosen;
 * afterTextChanged and onActivityResult each recheck both conditions. Participants come back from
 * the contact selector through a cached intent, and the time comes from a calendar dialog checked
 * by checkTime. commit puts the current user first and calls the HTTP client, and the reply
 * arrives later in onReceiveRemote, which opens the success screen or an error dialog.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import im.yixin.biz.qiye.module.selector.SelectorOptions;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.qiye.common.ui.views.datepicker.CalendarPickerDialog;
import im.yixin.qiye.common.ui.views.datepicker.CalendarPickerDialog.CalendarSelectListener;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.PhoneContact;
import im.yixin.b.qiye.module.teamsns.widget.NoEmojiEditText;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.b.qiye.module.todo.widget.UserSelector;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.webview.WebViewUtil;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.trans.TelBooksConferenceTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 预定会议业务主流程
 * 时间和主题选择
 */

public class TelOrderActivity extends TActionBarActivity implements
        View.OnClickListener, TextWatcher {

    private TextView tvTime;
    private View vTimeRoot;
    private TextView mCreate;
    /**
     * Starts at the next whole hour and is replaced only through setSelectedTime, after a dialog
     * choice passes checkTime.
     */
    private Calendar selectedCalendar;
    private NoEmojiEditText mTheme;

    private static final String ARG_DEADLINE = "arg_deadline";
    private static final String ARG_CHARGE = "arg_charge";

    /**
     * Request code for the contact selector, matched in onActivityResult.
     */
    public static final int SELECT_CONTACT_REQ = 17;
    /**
     * onTextChanged shows a toast once the theme reaches this length; nothing here cuts the text.
     */
    public
    static final int MAX_THEME_LENGTH = 20; //最大的输入长度

    private UserSelector selectorMembers;
    /**
     * Stays null until the selector first returns; commit copies it, so the selection is not
     * changed by adding the current user.
     */
    private ArrayList<TelContact> mSelectedTelContacts;
    private long endTime;
    /**
     * Read from the start intent and passed to the error dialog when a booking fails.
     */
    private String mChargeUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_create);
        intDate();
        init();
    }

    /**
     * Only the charge URL extra is read back, in intDate.
     */
    public static void start(Context context, long endTime, String chargeUrl) {
        Intent intent = new Intent(context, TelOrderActivity.class);
        intent.putExtra(ARG_DEADLINE, endTime);
        intent.putExtra(ARG_CHARGE, chargeUrl);
        context.startActivity(intent);
    }

    private void intDate() {
        mChargeUrl = getIntent().getStringExtra(ARG_CHARGE);
    }

    private void init() {
        initActionBar();

        mTheme = (NoEmojiEditText) findViewById(R.id.tel_con_theme);
        mTheme.addTextChangedListener(this);

        vTimeRoot = findViewById(R.id.tel_con_time_root);
        tvTime = (TextView) findViewById(R.id.tel_con_time);
        vTimeRoot.setOnClickListener(this);
        // Default start time, shown in the field before the user opens the picker.
        selectedCalendar = getCurrentTime();
        String timeTxt = DateUtils.formatDate(selectedCalendar.getTime(), DateUtils.dateFormat6);
        tvTime.setText(timeTxt);
        mCreate = (TextView) findViewById(R.id.tel_create);
        mCreate.setOnClickListener(this);
        // Stays disabled until both a theme and at least one participant exist.
        mCreate.setEnabled(false);

        selectorMembers = (UserSelector) findView(R.id.selector_members);
        selectorMembers.title(AppState.getStringRes(R.string.label_join_telmeeting_member))
                .action(UserSelector.Mode.Add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Earlier choices are wrapped as PhoneContact so the selector opens with them
                // preselected; the list stays null on the first visit, so the selector opens
                // empty.
                ArrayList<IContact> arryContact = null;
                if (mSelectedTelContacts != null) {
                    arryContact = new ArrayList<>();
                    for (TelContact tcontact : mSelectedTelContacts) {
                        Logger.log("tester", "selected " + tcontact.getPhone());
                        arryContact.add(new PhoneContact(tcontact));
                    }
                }
                // At most 200 participants can be picked in the selector.
                int maxSize = 200;
                SelectorOptions options = SelectorFactory.createTelSelectorWithMax
                        (getContext(), maxSize, arryContact);
                SelectorFactory.launch(getContext(), options, SELECT_CONTACT_REQ);
            }
        });
        findViewById(R.id.tel_protocol).setOnClickListener(this);
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.title_closed_normal);
        }
    }

    /**
     * Drops the minutes, seconds and milliseconds, then adds an hour. For example, 14:37:12
     * becomes 15:00:00, and 23:20 becomes 00:00 the next day because add rolls the date.
     */
    private Calendar getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        return calendar;
    }

    /**
     * Checks run in order: network, trimmed theme, then time. Each failure shows a toast and
     * stops. A theme of only spaces enables the button but is rejected here. The button is enabled
     * only with a non-empty selection, so mSelectedTelContacts is set when this runs.
     */
    public void commit() {
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, R.string.net_broken2);
            return;
        }
        String theme = mTheme.getText().toString().trim();
        if (StringUtils.isEmpty(theme)) {
            ToastUtils.showToast(this, R.string.tel_theme_null);
            return;
        }
        if (!checkTime(selectedCalendar)) {
            return;
        }
        long startTime = selectedCalendar.getTimeInMillis();

        // The button stays disabled and the loading dialog stays up until onReceiveRemote handles
        // the reply; this blocks a second booking from a double tap.
        mCreate.setEnabled(false);
        LoadingDialog.show(this, "");
        // Builds the current user from the contact cache so the organiser is sent as a
        // participant.
        TelContact contact = new TelContact();
        Contact contact1 = ContactsDataCache.getInstance().getContact(AppState.getAccount());
        contact.setPhone(contact1.getBindMobile());
        contact.setUid(Long.valueOf(contact1.getUserId()));
        contact.setName(contact1.getName());
        ArrayList<TelContact> participants = new ArrayList<>(mSelectedTelContacts);
        // The organiser is inserted at index 0, ahead of the chosen participants.
        participants.add(0, contact);
        FNHttpClient.telBookConference(theme, startTime, participants);
    }

    /**
     * Rejects times earlier than now, and times after midnight at the start of the day two weeks
     * ahead. For example, if now is Monday 10:00, the limit is 00:00 on the Monday 14 days later:
     * Sunday 23:00 passes but that Monday 09:00 fails. Each failure shows its own toast and
     * returns false.
     */
    private boolean checkTime(Calendar stop) {
        Calendar now = Calendar.getInstance();
        if (stop.before(now)) {
            ToastUtils.showToast(this, R.string.tel_before_error);
            return false;
        }

        Calendar max = Calendar.getInstance();
        max.setTime(now.getTime());
        max.add(Calendar.WEEK_OF_YEAR, 2);
        max.set(Calendar.HOUR_OF_DAY, 0);
        max.set(Calendar.MINUTE, 0);
        max.set(Calendar.SECOND, 0);
        max.set(Calendar.MILLISECOND, 0);
        if (stop.after(max)) {
            ToastUtils.showToast(this, R.string.tel_time_segment_error);
            return false;
        }
        return true;
    }

    private void setSelectedTime(Calendar calendar) {
        // Keeps the dialog's Calendar object itself rather than a copy.
        selectedCalendar = calendar;
        String timeTxt = DateUtils.formatDate(calendar.getTime(), "MM-dd E HH:mm");
        tvTime.setText(timeTxt);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        String content = mTheme.getText().toString();
        if (content.length() >= MAX_THEME_LENGTH) {
            ToastUtils.showToast(this, R.string.tel_theme_limit);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (StringUtils.isEmpty(editable.toString())) {
            mCreate.setEnabled(false);
        } else {
            if (mSelectedTelContacts != null && mSelectedTelContacts.size() > 0) {
                mCreate.setEnabled(true);
            } else {
                mCreate.setEnabled(false);
            }
        }
    }

    private void showCalendarDialog() {
        Context themeContext = new ContextThemeWrapper(this, R.style.DatePickerTheme);
        // The dialog gets a copy, so selectedCalendar changes only when a valid choice goes
        // through setSelectedTime.
        Calendar orgCalendar = Calendar.getInstance();
        orgCalendar.setTime(selectedCalendar.getTime());
        CalendarSelectListener listener = new CalendarSelectListener() {

            @Override
            public void onSelectDone(CalendarPickerDialog dialog, Calendar calendar) {
                // An invalid choice shows checkTime's toast and leaves the dialog open for another
                // try.
                if (checkTime(calendar)) {
                    setSelectedTime(calendar);
                    dialog.dismiss();
                }
            }

            @Override
            public void onCalendarChanged(CalendarPickerDialog dialog, Calendar calendar) {

            }
        };
        new CalendarPickerDialog(themeContext, themeContext.getString(R.string.op_select_calendar),
                orgCalendar, "MM-dd E", listener).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The contacts are read from the selector's cached intent, not from the returned data
        // intent.
        if (requestCode == SELECT_CONTACT_REQ && resultCode == RESULT_OK) {
            List<Long> selector = null;
            Intent intent = SelectorHelper.getCachedIntent();
            mSelectedTelContacts = (ArrayList<TelContact>) intent.getSerializableExtra("TelContacts");
            if (mSelectedTelContacts != null) {
                selector = new ArrayList<>();
                for (TelContact tcontact : mSelectedTelContacts) {
                    selector.add(tcontact.getUid());
                }
                // Applies the same enable rule as afterTextChanged.
                if (mSelectedTelContacts.size() > 0 && !TextUtils.isEmpty(mTheme.getText().toString())) {
                    mCreate.setEnabled(true);
                } else {
                    mCreate.setEnabled(false);
                }
            }
            // Receives null when the result held no contacts; in that case the button state is
            // left unchanged.
            selectorMembers.update(selector);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Handles only the remote whose what and action codes match the booking reply. The button
        // and loading dialog are reset before branching, so the form is usable again after a
        // failure.
        if (remote.getWhat() == 2000
                && remote.getAction() == 2056) {
            mCreate.setEnabled(true);
            LoadingDialog.dismiss();
            TelBooksConferenceTrans trans = (TelBooksConferenceTrans) remote.getPayload();
            if (trans.isSuccess()) {
                TelOrderSuccessActivity.start(this, (TelBookConferenceResInfo) trans.getResData());
                this.finish();
            } else {
                // Skips the error dialog when the activity is already finishing.
                if (!this.isFinishing()) {
                    TelNowDialogHelp.createError(this, trans, mChargeUrl);
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tel_con_time_root: {
                showCalendarDialog();
                break;
            }
            case R.id.tel_create: {
                commit();
                break;
            }
            case R.id.tel_protocol: {
                CommonWebView.startExcept(this, WebViewUtil.page("https://conference.example/pages/protocol.html"));
                break;
            }
            default:
                break;
        }
    }
}
