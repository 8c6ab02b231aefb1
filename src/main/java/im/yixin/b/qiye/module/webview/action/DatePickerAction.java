/*
 * Opens a single-wheel date picker for a page script. excute reads optional "init" milliseconds
 * and a "format" pattern, defaulting to now and yyyy-MM-dd. showDatePickerDialog opens the themed
 * dialog with localized OK and cancel texts. Picking a date answers success with the formatted
 * string and epoch milliseconds; clearing answers failure with no data. The dialog is dismissed
 * before either response is sent.
 */
package im.yixin.b.qiye.module.webview.action;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.qiye.common.ui.views.datepicker.SingleWheelDatePickerDialog;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerAction extends JsAction{

    public static final String DEFAULT_FORMAT="yyyy-MM-dd";

    public DatePickerAction(JSMessage msg, YXWebViewFragment fragment) {
        super(msg, fragment);
    }

    @Override
    public void excute() {
        JSONObject obj = JSON.parseObject(jsMessage.params);
        Long initTime=obj.getLong("init");
        // A missing "init" selects the current time.
        if(initTime==null){
            initTime=System.currentTimeMillis();
        }

        String format=obj.getString("format");
        // Only a null format falls back to the default. An empty string is kept, and
        // SimpleDateFormat then formats every date to "", so "result" comes back empty.
        if(format==null) {
            format=DEFAULT_FORMAT;
        }

        if(mActivity==null||mActivity.isFinishing()) {
            return;
        }


        showDatePickerDialog(initTime,format);

    }

    public void showDatePickerDialog(long initTime,final String format){
        Calendar calendar=Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(initTime);
        Context context=new ContextThemeWrapper(mActivity, R.style.DatePickerTheme);
        SingleWheelDatePickerDialog datePickerDialog=new SingleWheelDatePickerDialog(context, context.getString(R.string.op_select_date),AppState.getStringRes(R.string.ok),AppState.getStringRes(R.string.cancel),true);
        // Here the page's format reaches the dialog as well as the result formatting.
        datePickerDialog.setDate(calendar, format, new SingleWheelDatePickerDialog.SelectListener() {
            @Override
            public void onSelectDone(SingleWheelDatePickerDialog dialog, Calendar calendar) {
                Date date=calendar.getTime();
                String time=getDateTimeString(date,format);
                long millisecond=date.getTime();
                dialog.dismiss();
                JSONObject dateJSON=new JSONObject();
                dateJSON.put("result",time);
                dateJSON.put("time",millisecond);
                JSONObject callJSON=getBaseJSON(JsonParseUtil.JsResponseType.SUCCESS);
                callJSON.put("data",dateJSON);
                callJs(callJSON);

            }

            @Override
            public void onSelectClear(SingleWheelDatePickerDialog dialog) {
                dialog.dismiss();
                JSONObject callJSON=getBaseJSON(JsonParseUtil.JsResponseType.FAILURE);
                callJs(callJSON);
            }
        });

        datePickerDialog.show();
    }

    /**
     * Builds a new formatter in the default locale each call. For example, "yyyy/MM" gives year
     * and month joined by a slash. An invalid pattern throws inside the try, and null is returned.
     */
    public static String getDateTimeString(Date date, String format){
        String time=null;
        try{
            SimpleDateFormat dateFormat=new SimpleDateFormat(format,Locale.getDefault());
            time=dateFormat.format(date);
        }catch (Exception e){
            e.printStackTrace();
        }
        return time;
    }
}
