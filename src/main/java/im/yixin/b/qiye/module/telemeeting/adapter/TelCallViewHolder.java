/*
 * Binds one call-record row in a BaseViewHolder-based list, splitting a single formatted start
 * time into a date label and a time label.
 */
package im.yixin.b.qiye.module.telemeeting.adapter;

import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.b.qiye.module.telemeeting.telbean.TelCall;
import im.yixin.qiye.R;

public class TelCallViewHolder extends BaseViewHolder {

    private TelCall telCall;
    private TextView mDate;
    private TextView mTime;

    @Override
    protected void inflate() {
        mDate = (TextView)view.findViewById(R.id.tel_cal_date);
        mTime = (TextView)view.findViewById(R.id.tel_cal_time);
    }

    @Override
    protected void refresh(Object item) {
        telCall = (TelCall)item;
        // The helper's text is split at spaces. The first piece goes to the date label and the
        // second to the time label; any further pieces are dropped.
        String dateTime = DateUtils.formatTodayYesterdayTime(telCall.getStartTime(),"yyyy/MM/dd");
        String[] dT = dateTime.split(" ");
        // If the text contains no space, reading the second piece throws. The catch then prints
        // the stack trace, after the date label has already been set.
        try {
            mDate.setText(dT[0]);
            mTime.setText(dT[1]);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected BaseListAdapter getAdapter() {
        return super.getAdapter();
    }

    @Override
    protected int getResId() {
        return R.layout.tel_call_item;
    }
}
