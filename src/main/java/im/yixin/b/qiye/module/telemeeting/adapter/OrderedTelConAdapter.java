/*
 * Backs a list of booked conferences. getView inflates a tel_conference_item row once, keeps a
 * ConferenceItemHolder in the view's tag, and refreshes that holder with the list element at the
 * requested position. The timeType given to the constructor decides for every row whether the
 * start time or the end time is shown. The holder also reads the adapter's list to give the last
 * row a different divider image. The list is kept by reference, not copied, so the adapter always
 * reads the caller's current contents.
 */
package im.yixin.b.qiye.module.telemeeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;

import java.util.Date;
import java.util.List;

public class OrderedTelConAdapter extends BaseAdapter {

    /**
     * Only a timeType equal to this value selects the start-time display. CALENDAR_TYPE has no
     * initializer, so it holds 0; that value, like any other, selects the end-time display.
     */
    public static int NATURE_TYPE = 0x01;
    public static int CALENDAR_TYPE;

    private List<TelBookConferenceResInfo> mTelConference;
    private LayoutInflater mInflater;
    private Context mContext;
    private int timeType;

    public OrderedTelConAdapter(List<TelBookConferenceResInfo> telConference, Context context, int timeType) {
        mTelConference = telConference;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.timeType = timeType;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows instead of failing.
        return mTelConference == null ? 0:mTelConference.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; for a non-empty list the position must be in
        // range.
        return mTelConference == null || mTelConference.size() == 0 ? null:mTelConference.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConferenceItemHolder holder = null;
        // A recycled view already carries its holder in the tag, so the findViewById lookups run
        // only once per inflated row.
        if(convertView != null){
            holder = (ConferenceItemHolder) convertView.getTag();
        }else{
            convertView = mInflater.inflate(R.layout.tel_conference_item, parent, false);
            holder = new ConferenceItemHolder(convertView);
            convertView.setTag(holder);
        }
        // refresh rewrites the theme, time, hint and divider every time, so a recycled row keeps
        // nothing from its previous item.
        holder.refresh(mTelConference.get(position), position);
        return convertView;
    }


    private class ConferenceItemHolder {
        private TextView conferenceTheme;
        private TextView conferenceTime;
        private ImageView bottomLine;
        private TextView nextHint;

        public ConferenceItemHolder(View itemView) {
            conferenceTheme = (TextView) itemView.findViewById(R.id.tel_con_theme);
            conferenceTime = (TextView) itemView.findViewById(R.id.tel_con_time);
            nextHint = (TextView)itemView.findViewById(R.id.tel_next_hint);
            bottomLine = (ImageView) itemView.findViewById(R.id.tel_divider);
        }

        public void refresh(TelBookConferenceResInfo conference, int position) {

            conferenceTheme.setText(conference.getTheme());
            String timeStr;
            // In start-time mode the row reads the formatted start time, a space, the tel_start
            // string and a trailing space.
            if(timeType == NATURE_TYPE) {
                String startTime = mContext.getString(R.string.tel_start);
                timeStr = DateUtils.formatScheduleTime(conference.getStartTime()) + " " + startTime + " ";
            }else{
                // Outside start-time mode, a show state of 4 replaces the time with the
                // tel_canceled string. Otherwise the end time, a millisecond value wrapped in a
                // Date, is printed as year-month-day hour:minute and followed by the tel_end
                // string.
                if(conference.getShowState() == 4){
                    timeStr = mContext.getString(R.string.tel_canceled);
                }else{
                    String endTime = mContext.getString(R.string.tel_end);
                    Date date = new Date(conference.getEndTime());
                    timeStr = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm") + " " + endTime + " ";
                }
            }
            conferenceTime.setText(timeStr);

            // Only show state 2 gets the running hint. Every other state clears the hint so a
            // recycled row drops any old text.
            if(conference.getShowState() == 2){
                String nextHintStr = mContext.getString(R.string.tel_next_hint_running);
                nextHint.setText(nextHintStr);
            }else{
                nextHint.setText("");
            }


            // The row is compared by identity with the list's last element: that row gets tel_line
            // and all others get tel_line2. If the same object sits in the list twice, both rows
            // get tel_line.
            if(conference == mTelConference.get(mTelConference.size()-1)){
                bottomLine.setImageResource(R.drawable.tel_line);
            }else{
                bottomLine.setImageResource(R.drawable.tel_line2);
            }

        }
    }
}
