/*
 * Reads init (millis) and format from params, falling back to now and HH:mm. It then shows a
 * 24-hour TimePickerDialog preset to init's hour and minute. On set, the page gets SUCCESS with
 * data.result, formatted through DatePickerAction.getDateTimeString, and data.time in millis. On
 * cancel it gets FAILURE.
 */
package im.yixin.b.qiye.module.webview.action;

import android.app.TimePickerDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import java.util.Calendar;
import java.util.Locale;

/**
 * timepicker: the user picks a time of day, starting at init (millis, default now); the reply
 * holds it formatted with format (default HH:mm) and as millis.
 */
public class TimePickerAction extends JsAction {

    public TimePickerAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    /**
     * Pattern used when the page passes no format.
     */
    public static final String DEFAULT_FORMAT = "HH:mm";

    @Override
    public void excute() {
        JSONObject obj = JSON.parseObject(jsMessage.params);
        Long initTime = obj == null ? null : obj.getLong("init");
        if (initTime == null) {
            initTime = System.currentTimeMillis();
        }
        String format = obj == null ? null : obj.getString("format");
        if (format == null) {
            format = DEFAULT_FORMAT;
        }
        // With no live activity no dialog is shown and the page gets no reply.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        final Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // The day comes from init; the pick replaces only the hour and minute, so data.time falls
        // on init's date.
        calendar.setTimeInMillis(initTime);
        // The lambda needs an effectively final copy, because format was reassigned above.
        final String pattern = format;
        TimePickerDialog dialog = new TimePickerDialog(mActivity, (view, hourOfDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            // Seconds and millis are zeroed so that time is exactly the picked minute. For
            // example, init 10:15:42.300 with 09:30 picked gives the same day at 09:30:00.000.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            JSONObject data = new JSONObject();
            data.put("result", DatePickerAction.getDateTimeString(calendar.getTime(), pattern));
            data.put("time", calendar.getTimeInMillis());
            JSONObject result = getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
            result.put("data", data);
            callJs(result);
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        dialog.setOnCancelListener(d -> callJs(getBaseJSON(JsonParseUtil.JsResponseType.FAILURE)));
        dialog.show();
    }
}
