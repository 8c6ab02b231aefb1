/*
 * Opens a calendar picker for a page script and returns the chosen date. excute reads an optional
 * start time "init" in epoch milliseconds and an optional "format" pattern, falling back to now
 * and yyyy-MM-dd. showPickerDialog opens the themed dialog. On selection it answers with the date
 * formatted by the requested pattern plus its epoch milliseconds, then dismisses the dialog.
 */
package im.yixin.b.qiye.module.webview.action;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.qiye.common.ui.views.datepicker.CalendarPickerDialog;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarPickerAction extends JsAction {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd";

    public CalendarPickerAction(JSMessage msg, YXWebViewFragment fragment) {
        super(msg, fragment);
    }

    @Override
    public void excute() {
        JSONObject obj = JSON.parseObject(jsMessage.params);
        // getLong yields null when "init" is absent, which selects the current time.
        Long initTime = obj.getLong("init");
        if (initTime == null) {
            initTime = System.currentTimeMillis();
        }

        String format = getString(obj, "format");
        // Both a missing and an empty format fall back to DEFAULT_FORMAT.
        if (StringUtils.isEmpty(format)) {
            format = DEFAULT_FORMAT;
        }
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        showPickerDialog(initTime, format);
    }

    public void showPickerDialog(long initTime, final String format) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(initTime);
        // The wrapper applies DatePickerTheme to the dialog without changing the activity's own
        // theme.
        Context context = new ContextThemeWrapper(mActivity, R.style.DatePickerTheme);
        // The dialog itself always receives DEFAULT_FORMAT. The page's pattern is applied only
        // when building the "result" string.
        CalendarPickerDialog dialogFragment = new CalendarPickerDialog(context, mActivity.getString(R.string.op_select_calendar), calendar, DEFAULT_FORMAT, new CalendarPickerDialog.CalendarSelectListener() {
            @Override
            public void onCalendarChanged(CalendarPickerDialog dialog, Calendar calendar) {

            }

            @Override
            public void onSelectDone(CalendarPickerDialog dialog, Calendar calendar) {
                Date date = calendar.getTime();
                // With format "yyyy/MM", result holds the year and month separated by a slash,
                // while "time" still holds the full epoch milliseconds of the picked calendar.
                String time = getDateTimeString(date, format);
                long millisecond = date.getTime();
                JSONObject dateJSON = new JSONObject();
                dateJSON.put("result", time);
                dateJSON.put("time", millisecond);
                JSONObject callJSON = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                callJSON.put("data", dateJSON);
                callJs(callJSON);
                dialog.dismiss();
            }


        });
        dialogFragment.show();
    }

    /**
     * Builds a new SimpleDateFormat in the default locale on each call, so no formatter instance
     * is shared. An invalid pattern throws inside the try, and the method then returns null.
     */
    public static String getDateTimeString(Date date, String format) {
        String time = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
            time = dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }
}
