/*
 * Backs a list of booked conferences using tel_nows_item rows. getView inflates a row once, puts a
 * list_next arrow on the right of its tel_next_hint label, stores a ConferenceItemHolder in the
 * tag and refreshes it for each position. The constructor's timeType chooses, for all rows,
 * between the start-time display and the end-or-canceled display. Each item's show state chooses
 * the hint text.
 */
package im.yixin.b.qiye.module.telemeeting.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;

import java.util.Date;
import java.util.List;

public class TelOrderedConAdapter extends BaseAdapter {

     /**
      * Only a timeType equal to 1 selects the start-time display. CALENDAR_TYPE is never assigned
      * here, so it holds 0; that value, like any other, selects the end-time display.
      */
     public static int NATURE_TYPE = 0x01;
     public static int CALENDAR_TYPE;

     private List<TelBookConferenceResInfo> mTelConference;
     private LayoutInflater mInflater;
     private Context mContext;
     private int timeType;

     public TelOrderedConAdapter(List<TelBookConferenceResInfo> telConference, Context context, int timeType) {
          mTelConference = telConference;
          mContext = context;
          mInflater = LayoutInflater.from(context);
          this.timeType = timeType;
     }


     @Override
     public int getCount() {
          // A null list counts as zero rows.
          return mTelConference == null ? 0:mTelConference.size();
     }

     @Override
     public Object getItem(int position) {
          // Returns null for a null or empty list; otherwise the position must be in range.
          return mTelConference == null || mTelConference.size() == 0 ? null:mTelConference.get(position);
     }

     @Override
     public long getItemId(int position) {
          return position;
     }

     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
          ConferenceItemHolder holder = null;
          // A recycled view already holds its holder and its arrow, so only new views go through
          // the setup below.
          if(convertView != null){
               holder = (ConferenceItemHolder) convertView.getTag();
          }else{
               convertView = mInflater.inflate(R.layout.tel_nows_item, parent, false);
               holder = new ConferenceItemHolder(convertView);
               TextView nextHint = (TextView)convertView.findViewById(R.id.tel_next_hint);

               // The arrow is added only at inflation, because a recycled view keeps the arrow it
               // was given then.
               Drawable drawable = mContext.getResources().getDrawable(R.drawable.list_next);
               // setCompoundDrawables uses the bounds already set on the drawable, so they are set
               // to its minimum width and height first.
               drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
               nextHint.setCompoundDrawables(null, null, drawable, null);

               convertView.setTag(holder);
          }
          holder.refresh(mTelConference.get(position), position);
          return convertView;
     }


     private class ConferenceItemHolder {
          private TextView conferenceTheme;
          private TextView conferenceTime;
          private TextView nextHint;

          public ConferenceItemHolder(View itemView) {
               conferenceTheme = (TextView) itemView.findViewById(R.id.tel_con_theme);
               conferenceTime = (TextView) itemView.findViewById(R.id.tel_con_time);
               nextHint = (TextView)itemView.findViewById(R.id.tel_next_hint);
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
                    // Outside start-time mode, a show state of 4 shows the tel_canceled string.
                    // Otherwise the millisecond end time, wrapped in a Date, is printed as
                    // year-month-day hour:minute and followed by the tel_end string.
                    if(conference.getShowState() == 4){
                         timeStr = mContext.getString(R.string.tel_canceled);
                    }else{
                         String endTime = mContext.getString(R.string.tel_end);
                         Date date = new Date(conference.getEndTime());
                         timeStr = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm") + " " + endTime + " ";
                    }
               }
               conferenceTime.setText(timeStr);

               // Only show state 2 gets the running hint; any other state clears the text. The
               // compound-drawable arrow stays in place either way.
               if(conference.getShowState() == 2){
                    String nextHintStr = mContext.getString(R.string.tel_next_hint_running);
                    nextHint.setText(nextHintStr);
               }else{
                    nextHint.setText("");
               }
          }
     }
}
