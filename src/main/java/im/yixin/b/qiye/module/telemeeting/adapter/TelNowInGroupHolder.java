/*
 * Binds one ongoing-conference row in a BaseViewHolder list: theme, member count, last-created
 * time, a detail button that opens TelNowDetailActivity, and a divider chosen by whether the row
 * is the adapter's last.
 */
package im.yixin.b.qiye.module.telemeeting.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.telemeeting.TelNowDetailActivity;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowItemResInfo;
import im.yixin.qiye.R;

public class TelNowInGroupHolder extends BaseViewHolder {

    private TextView theme;
    private TextView count;
    private TextView time;
    private ImageView nextHint;
    private TelGetNowItemResInfo telNow;
    private View line;
    private View line2;

    @Override
    protected BaseListAdapter getAdapter() {
        return super.getAdapter();
    }

    @Override
    protected void inflate() {
        nextHint = (ImageView)view.findViewById(R.id.tel_next_hint);
        theme = (TextView)view.findViewById(R.id.tel_con_theme);
        count = (TextView)view.findViewById(R.id.tel_con_count);
        time = (TextView)view.findViewById(R.id.tel_con_time);
        line = view.findViewById(R.id.line1);
        line2 = view.findViewById(R.id.line2);
    }

    @Override
    protected void refresh(Object item) {
        telNow = (TelGetNowItemResInfo)item;
        theme.setText(telNow.getTheme());
        // With 5 members the count reads "(5", then the human string, then ")".
        count.setText("(" + telNow.getMembers() + AppState.getStringRes(R.string.human) + ")");
        String str = DateUtils.formatThisYearDate(telNow.getLastCreateTime());
        time.setText(str);
        // The listener reads the holder's telNow field when clicked, so it opens whichever item
        // this holder was last bound to.
        nextHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TelNowDetailActivity.start(context, telNow);
            }
        });

        // The last row shows line2 and hides line1, and every other row does the reverse. Both
        // views are set on every refresh because rows are recycled.
        if(position == getAdapter().getCount()-1){
            line.setVisibility(View.GONE);
            line2.setVisibility(View.VISIBLE);
        }else{
            line.setVisibility(View.VISIBLE);
            line2.setVisibility(View.GONE);
        }

    }

    @Override
    protected int getResId() {
        return R.layout.tel_nows_ingroup_item;
    }
}
