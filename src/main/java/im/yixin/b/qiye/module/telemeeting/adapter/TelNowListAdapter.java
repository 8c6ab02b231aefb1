/*
 * Backs a plain list of ongoing conferences. getView inflates tel_nows_item once per row view,
 * keeps an ItemHolder in the view's tag, and refreshes it with the element at that position. Each
 * row shows the theme, member count and last-created time. Its tel_next_hint label opens
 * TelNowDetailActivity for that row's item.
 */
package im.yixin.b.qiye.module.telemeeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.telemeeting.TelNowDetailActivity;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowItemResInfo;
import im.yixin.qiye.R;

import java.util.List;

public class TelNowListAdapter extends BaseAdapter {

     private List<TelGetNowItemResInfo> mTelNowConference;
     private LayoutInflater mInflater;
     private Context mContext;


     public TelNowListAdapter(List<TelGetNowItemResInfo> telNowConference, Context context) {
          mTelNowConference = telNowConference;
          mContext = context;
          mInflater = LayoutInflater.from(context);
     }


     @Override
     public int getCount() {
          // A null list counts as zero rows.
          return mTelNowConference == null ? 0:mTelNowConference.size();
     }

     @Override
     public Object getItem(int position) {
          // Returns null for a null or empty list; otherwise the position must be in range.
          return mTelNowConference == null || mTelNowConference.size() == 0 ? null:mTelNowConference.get(position);
     }

     @Override
     public long getItemId(int position) {
          return position;
     }

     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
          ItemHolder holder = null;
          // Reusing the tagged holder skips the findViewById lookups for recycled views.
          if(convertView != null){
               holder = (ItemHolder) convertView.getTag();
          }else{
               convertView = mInflater.inflate(R.layout.tel_nows_item, parent, false);
               holder = new ItemHolder(convertView);
               convertView.setTag(holder);
          }
          holder.refresh(mTelNowConference.get(position), position);
          return convertView;
     }


     private class ItemHolder {
          private TextView conferenceTheme;
          private TextView conferenceCount;
          private TextView conferenceTime;
          private TextView nextHint;

          public ItemHolder(View itemView) {
               conferenceTheme = (TextView) itemView.findViewById(R.id.tel_con_theme);
               conferenceCount = (TextView) itemView.findViewById(R.id.tel_con_count);
               conferenceTime = (TextView) itemView.findViewById(R.id.tel_con_time);
               nextHint = (TextView)itemView.findViewById(R.id.tel_next_hint);
          }

          public void refresh(final TelGetNowItemResInfo nowItem, final int position) {

               conferenceTheme.setText(nowItem.getTheme());

               // The member count and the human string are wrapped in parentheses, so 3 members
               // read "(3", then that string, then ")".
               conferenceCount.setText("(" + nowItem.getMembers() + AppState.getStringRes(R.string.human) + ")");

               String str = DateUtils.formatThisYearDate(nowItem.getLastCreateTime());
               conferenceTime.setText(str);
               // A new listener is set on every refresh and captures the final nowItem. A recycled
               // row therefore opens the item it now shows, not the one it showed before.
               nextHint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         TelNowDetailActivity.start(mContext, nowItem);
                    }
               });
          }
     }
}
