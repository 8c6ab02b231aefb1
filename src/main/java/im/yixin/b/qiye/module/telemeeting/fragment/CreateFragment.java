/*
 * Lets the user enter a conference theme and choose a start time, checks both, and sends a booking
 * request whose reply either opens the host activity's success screen or shows an error. onAttach
 * keeps the host activity, and onActivityCreated then builds the title bar, the theme field, a
 * time row that defaults to the next full hour, and a create button that stays disabled until the
 * theme is non-empty. Tapping the time row opens a calendar picker, and a pick is kept only if
 * checkTime accepts it. commit disables the button and shows a loading dialog; onReceiveRemote
 * reverses both when the matching reply arrives.
 */
package im.yixin.b.qiye.module.telemeeting.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.AlertMessageDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.dialog.DismissDialogListener;
import im.yixin.qiye.common.ui.views.datepicker.CalendarPickerDialog;
import im.yixin.b.qiye.module.teamsns.widget.NoEmojiEditText;
import im.yixin.b.qiye.module.telemeeting.CreateTelConActivity;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.trans.TelBooksConferenceTrans;
import im.yixin.qiye.R;

import java.util.Calendar;

public class CreateFragment extends TFragment implements TextWatcher, View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    /**
     * Only the toast threshold in onTextChanged uses this; nothing in this class cuts the text to
     * this length.
     */
    public static final int MAX_THEME_LENGTH = 20;

    private CreateTelConActivity createTelConActivity;
    /**
     * Latest allowed start in milliseconds, taken from newInstance; it stays 0 when no arguments
     * are set, and 0 turns the cutoff check in checkTime off.
     */
    private long endTime;

    /**
     * Start time that commit sends; it begins at the next full hour and is replaced only by picker
     * results that pass checkTime.
     */
    private Calendar selectedCalendar;
    private TextView mTitle;
    private TextView titleBtn1;
    private TextView titleBtn2;

    private NoEmojiEditText mTheme;
    private View vTimeRoot;
    private TextView tvTime;

    private TextView mCreate;

    /**
     * The time given here becomes endTime, the cutoff that checkTime compares against, not the
     * default start time.
     */
    public static CreateFragment newInstance(long time) {
        CreateFragment fragment = new CreateFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, time);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            endTime = getArguments().getLong(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.tel_create, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * Runs from onActivityCreated, so the view exists and initTitle can use the host activity
     * stored in onAttach.
     */
    private void init() {
        initTitle();

        mTheme = (NoEmojiEditText) getView().findViewById(R.id.tel_con_theme);
        mTheme.addTextChangedListener(this);

        vTimeRoot = getView().findViewById(R.id.tel_con_time_root);
        tvTime = (TextView) getView().findViewById(R.id.tel_con_time);
        vTimeRoot.setOnClickListener(this);
        selectedCalendar = getCurrentTime();
        // The first display uses a month/day pattern with Chinese unit characters, while
        // setSelectedTime later shows picks with dashes.
        tvTime.setText(DateUtils.formatDate(selectedCalendar.getTime(), "MM月dd日 E HH:mm"));

        mCreate = (TextView) getView().findViewById(R.id.tel_create);
        mCreate.setOnClickListener(this);
        // Starts disabled; afterTextChanged turns it on once the theme field holds any text.
        mCreate.setEnabled(false);
    }

    /**
     * Clears minutes and smaller fields, then adds one hour: at 14:37:12 this gives 15:00:00.000,
     * and at 23:20 the add rolls the day over to 00:00 the next day.
     */
    private Calendar getCurrentTime() {
        Calendar current = Calendar.getInstance();
        current.set(Calendar.MINUTE, 0);
        current.set(Calendar.SECOND, 0);
        current.set(Calendar.MILLISECOND, 0);
        current.add(Calendar.HOUR_OF_DAY, 1);
        return current;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen brings the keyboard back for the theme
        // field.
        showKeyboard();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // 显示输入法
    protected void showKeyboard() {
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Forces the soft keyboard into view before asking it to attach to the theme
                // field.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                imm.showSoftInput(mTheme, InputMethodManager.SHOW_FORCED);
            }
        }
    }


    private void initTitle() {
        // Uses the activity stored in onAttach, so it must run after attachment; both title
        // buttons are hidden and only the title text is set.
        View view = ActionBarHelper.setupCustomView(createTelConActivity, R.layout.tele_title_layout, -1);
        mTitle = (TextView) view.findViewById(R.id.title);
        titleBtn1 = (TextView) view.findViewById(R.id.title_btn1);
        titleBtn1.setVisibility(View.GONE);
        titleBtn2 = (TextView) view.findViewById(R.id.title_btn2);
        titleBtn2.setVisibility(View.GONE);
        titleBtn1.setTextColor(getResources().getColor(R.color.color_black_111111));
        ActionBar actionBar = createTelConActivity.getSupportActionBar();
        if (actionBar != null) {
            // The home indicator becomes a close icon here, unlike the detail screen, which sets
            // an arrow.
            actionBar.setHomeAsUpIndicator(R.drawable.title_closed_normal);
        }
        mTitle.setText(R.string.tel_book_conference);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails if the fragment is attached to any activity other than
        // CreateTelConActivity.
        createTelConActivity = (CreateTelConActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hideKeyboard(mTheme);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tel_con_time_root:
                // The keyboard is hidden first so that it does not cover the picker dialog.
                hideKeyboard();
                showCalendarDialog();
                break;
            case R.id.tel_create:
                commit();
                break;
        }
    }

    // 隐藏输入法
    protected void hideKeyboard() {
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mTheme.getWindowToken(), 0);
        }
    }

    /**
     * Reached from the create button; the theme is trimmed, so a theme of only spaces passes
     * afterTextChanged but is rejected here with a toast.
     */
    public void commit() {
        hideKeyboard();
        String theme = mTheme.getText().toString().trim();
        if (!TextUtils.isEmpty(theme)) {
            if(checkTime(selectedCalendar)) {
                long selectTime = selectedCalendar.getTimeInMillis();
                // Stays disabled until onReceiveRemote gets the booking reply, which blocks a
                // second submit while the request is in flight.
                mCreate.setEnabled(false);
                LoadingDialog.show(getActivity(), "", true, null);
                // The reply comes back asynchronously through onReceiveRemote, which filters on
                // the what/action pair.
                FNHttpClient.telBookConference(theme, selectTime, null);
            }
        } else {
            ToastUtils.showToast(getActivity(), "请输入会议主题");
        }
    }

    /**
     * Rejects times in the past, then times after endTime when endTime is positive, then times
     * after the two-week limit; each failure shows its own toast and returns false.
     */
    final boolean checkTime(Calendar selected) {
        boolean success = false;
        Calendar current = Calendar.getInstance();
        if (selected.before(current)) {
            ToastUtils.showToast(getActivity(), "请勿选择过去时间");
        } else {
            long selectedTimeInMillis = selected.getTimeInMillis();
            // A negative difference means the selected start is later than the cutoff; a start
            // exactly at endTime is accepted.
            if (this.endTime > 0 && (this.endTime - selectedTimeInMillis) < 0) {
                // 提示用户选择免费期内的时间
                ToastUtils.showToast(getActivity(), "免费期截止至10月15日，请选择免费期以内的时间");
            } else {
                Calendar maxLimitTime = Calendar.getInstance();
                maxLimitTime.setTime(current.getTime());
                // +2周以内
                maxLimitTime.add(Calendar.WEEK_OF_YEAR, 2);
                // The limit is cut back to midnight at the start of the day two weeks ahead: from
                // Monday 10:00 it becomes Monday 00:00 two weeks later, so any time later on that
                // day is rejected.
                maxLimitTime.set(Calendar.HOUR_OF_DAY, 0);
                maxLimitTime.set(Calendar.MINUTE, 0);
                maxLimitTime.set(Calendar.SECOND, 0);
                maxLimitTime.set(Calendar.MILLISECOND, 0);

                // after() is strict, so a selection exactly at the midnight limit still passes.
                if (selected.after(maxLimitTime)) {
                    ToastUtils.showToast(getActivity(), "请选择两周内时间");
                } else {
                    success = true;
                }
            }
        }
        return success;
    }

    final void setSelectedTime(Calendar selectedTime) {
        // Keeps the Calendar object that the picker handed over, rather than a copy of it.
        selectedCalendar = selectedTime;
        String time = DateUtils.formatDate(selectedTime.getTime(), "MM-dd E HH:mm");
        tvTime.setText(time);
    }

    private void showCalendarDialog() {
        FragmentActivity activity = getActivity();
        Context ctx = new ContextThemeWrapper(activity, R.style.DatePickerTheme);
        Calendar calendar = Calendar.getInstance();
        // The picker works on a copy, so changes made while it is open leave selectedCalendar
        // untouched until a pick is accepted.
        calendar.setTime(selectedCalendar.getTime());

        CalendarPickerDialog datePicker = new CalendarPickerDialog(ctx, ctx.getString(R.string.op_select_calendar), calendar,
                "MM-dd E",
                new CalendarPickerDialog.CalendarSelectListener() {
                    @Override
                    public void onSelectDone(CalendarPickerDialog dialog, Calendar time) {
                        // When checkTime fails the dialog stays open with the toast, so the user
                        // can choose again.
                        if (checkTime(time)) {
                            setSelectedTime(time);
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onCalendarChanged(CalendarPickerDialog picker, Calendar time) {
                    }
                });
        datePicker.show();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Only the booking reply is handled; other remote events are ignored.
        if (remote.getWhat() == 2000 && remote.getAction() == 2056) {
            // Re-enabled and the loader is dismissed whether the booking succeeded or failed.
            mCreate.setEnabled(true);
            LoadingDialog.dismiss();
            TelBooksConferenceTrans trans = (TelBooksConferenceTrans) remote.getPayload();
            if (trans.isSuccess()) {
                TelBookConferenceResInfo tel = (TelBookConferenceResInfo) trans.getResData();
                // Skipped when the host is finishing, so no fragment switch is attempted on a
                // closing activity.
                if (createTelConActivity != null && !createTelConActivity.isFinishing()) {
                    createTelConActivity.showSuccessFragment(tel);
                }
            } else {
                // Failure hints are shown only while this fragment is visible.
                if (isVisible()) {
                    // Result code 408 gets its own dialog with the server message and a single
                    // dismiss button; all other codes go to HttpResHintUtils.
                    if (trans.getResCode() == 408){
                        final Context act = getActivity();
                        String msg = trans.getResMsg();

                        String btnText = "知道了";
                        final AlertMessageDialog box = new AlertMessageDialog(act, (byte) 0);
                        box.setTitleVisible(false);

                        // If the server sends no message, the message area is hidden and only the
                        // button remains.
                        if (TextUtils.isEmpty(msg)) {
                            box.setMessageVisible(false);
                        } else {
                            box.setMessage(msg);
                        }
                        box.setCancelable(true);

                        if(TextUtils.isEmpty(btnText)) {
                            btnText = act.getString(R.string.iknow);
                        }
                        box.addButton(btnText, AlertMessageDialog.DEFAULT_COLOR, new DismissDialogListener(box));
                        box.show();
                    }else {
                        HttpResHintUtils.showHint(getActivity(), trans);
                    }
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //控制输入框的最长主题长度
        int length = mTheme.getText().toString().length();
        // The text length is read from the field, so the toast repeats on every change while the
        // length is 20 or more.
        if(length >= MAX_THEME_LENGTH) {
            ToastUtils.showToast(getActivity(), "会议主题最多输入20个字");
        }
    }

    /**
     * Checks the raw text without trimming, so whitespace alone enables the create button.
     */
    @Override
    public void afterTextChanged(Editable s) {
        //是否已输入会议主题
        if (TextUtils.isEmpty(s.toString())) {
            mCreate.setEnabled(false);
        }else {
            mCreate.setEnabled(true);
        }
    }
}
