package im.yixin.qiye.module.session.adapter;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.DensityUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List adapter for message search results that highlights the current keyword in the sender name
 * and in the message text.
 */
public class SearchMessageAdapter extends BaseAdapter {

    private Context context;
    private List<IMMessage> messages;
    private String keyword;
    /**
     * Resolved once, when the class loads, from the application context, so every row shares the
     * same colour.
     */
    public static final int highlightColor = ContextCompat.getColor(AppState.getContext(), R.color.main_green);
    private Set<TextView> textViews = new HashSet();

    public SearchMessageAdapter(Context context, List<IMMessage> messageList) {
        this.context = context;
        this.messages = messageList;
        this.keyword = "";
    }

    /**
     * Must not be null: highlightKeyword and ellipsizeAroundKeyword call methods on the keyword
     * for every bound row.
     */
    public void setKeyword(String key) {
        keyword = key;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids are not stable when the list changes.
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.message_search_list_view_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        holder.bind(messages.get(i));
        return view;
    }

    private class ViewHolder {
        private HeadImageView avatar;
        private TextView nickName;
        private TextView nickNameSecond;
        private TextView messageText;
        private ImageView statusIcon;
        private TextView dateTime;

        public ViewHolder(View view) {
            avatar = view.findViewById(R.id.img_head);
            nickName = view.findViewById(R.id.tv_nick_name);
            messageText = view.findViewById(R.id.tv_message);
            dateTime = view.findViewById(R.id.tv_date_time);
            statusIcon = view.findViewById(R.id.img_msg_status);
            nickNameSecond = view.findViewById(R.id.tv_nick_name_second);
        }

        public void bind(IMMessage msg) {
            avatar.setAccount(msg.getFromAccount());

            bindName(msg);
            bindContent(msg);
            bindTime(msg);

        }

        private void bindName(IMMessage msg) {
            SpannableString name = null;
            int screenW = DensityUtils.screenWidth;
            // Caps the name at screen width minus 140dp. At a density of 3 that is 420px, so a
            // 1080px screen leaves 660px for the name.
            int fixedSpaceW = DensityUtils.dpToPx(100 + 40);
            nickName.setMaxWidth(screenW - fixedSpaceW);
            // Team name precedence is remark name, then team nickname, then real name. An unknown
            // contact falls back to "" and leaves only the team nickname.
            if (msg.getSessionType() == SessionTypeEnum.Team) {
                Contact contact = ContactsDataCache.getInstance().getContact(msg.getFromAccount());
                String remarkName = contact != null ? contact.getRemarkName() : "";
                String teamNickName = TeamCache.getInstance().getTeamNick(msg.getSessionId(), msg.getFromAccount());
                String nickname = contact != null ? contact.getRealName() : "";
                nickname = TextUtils.isEmpty(teamNickName) ? nickname : teamNickName;
                nickname = TextUtils.isEmpty(remarkName) ? nickname : remarkName;
                // name is always null here, so highlightKeyword builds a new SpannableString from
                // nickname.
                nickName.setText(highlightKeyword(nickname, name));
            } else {
                String nickname = ContactsDataCache.getInstance().getContactName(msg.getFromAccount());
                nickName.setText(highlightKeyword(nickname, name));
            }
        }

        /**
         * Case-insensitive search, and only the first match is coloured. When spStr is given, its
         * existing spans are kept and the highlight is added on top. str must be non-null.
         */
        private SpannableString highlightKeyword(String str, SpannableString spStr) {

            String s = str;
            SpannableString ss = spStr;
            if (ss == null) {
                ss = new SpannableString(s);
            }
            int i = s.toLowerCase().indexOf(keyword.toLowerCase());

            if (i >= 0) {
                ss.setSpan(new ForegroundColorSpan(highlightColor), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return ss;
        }

        /**
         * The failure icon is shown only for failed messages. It is hidden otherwise because the
         * row may be recycled from a failed one.
         */
        private void bindContent(IMMessage msg) {
            setEllipsizedText(messageText, msg.getContent());
            switch (msg.getStatus()) {
                case fail:
                    statusIcon.setImageResource(R.drawable.nim_g_ic_failed_small);
                    statusIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    statusIcon.setVisibility(View.GONE);
                    break;
            }
        }


        private void setHighlightedText(String string, TextView textView) {
            // highlightKeyword places the span using offsets found in string, so sp is expected to
            // hold the same characters as string.
            SpannableString sp = MoonUtil.makeSpannableStringTags(context, string, 0.45f, 0, false);
            SpannableString sp2 = highlightKeyword(string, sp);
            textView.setText(sp2);
        }

        private void setEllipsizedText(TextView textView, String str) {
            // 去掉关键字前面的文字，用省略号
            ellipsizeAroundKeyword(textView, str);

        }

        /**
         * If the keyword does not fit on the first line, the text before it is replaced by "..."
         * so the match is visible. For example, with a 30-character first line and the keyword at
         * index 50, the view shows "..." plus the text from index 50.
         */
        private void ellipsizeAroundKeyword(TextView textView, String str) {
            if (TextUtils.isEmpty(str)) {
                textView.setText("");
                return;
            }
            int w = textView.getMeasuredWidth();
            // Before the first layout pass the measured width is 0, so it is estimated as screen
            // width minus 86dp. At density 3 that is 1080 - 258 = 822px.
            if (w <= 0) {
                int screenW = DensityUtils.screenWidth;
                int fixedSpaceW = DensityUtils.dpToPx(20 + 32 + 34);
                w = screenW - fixedSpaceW;
            }
            // The layout is built only to find where the first line breaks at width w. It is never
            // drawn.
            StaticLayout layout = new StaticLayout(str, textView.getPaint(), w, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
            int start = layout.getLineStart(0);
            int end = layout.getLineEnd(0);
            int len = str.length();
            end = Math.min(end, len);
            String lineStr = str.substring(start, end);
            String str2 = str;
            // Unlike highlightKeyword, this search is case-sensitive.
            if (lineStr.indexOf(keyword) < 0 && str.indexOf(keyword) >= 0) {
                str2 = "..." + str.substring(str.indexOf(keyword));
            }
            setHighlightedText(str2, textView);
        }


        private void bindTime(IMMessage msg) {
            long time = msg.getTime();
            String timeStr = DateUtils.formatRelativeTime(time, false, false);
            dateTime.setText(timeStr);
        }
    }
}
