/*
 * Shows one message-search result: the session's avatar and title, plus either the matched message
 * text with the query highlighted or a count of matches. Normally the title comes from the session
 * itself. When the hosting GlobalSearchActivity's option asks for local search and the record
 * carries a message, the sender is used instead. A session whose id equals the current account is
 * shown as the file assistant. Content wider than the view is trimmed to start near the match.
 */
package im.yixin.b.qiye.module.contact.viewholder;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.app.qiye.session.SessionNames;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.search.GlobalSearchActivity;
import im.yixin.b.qiye.module.contact.search.SearchOption;
import im.yixin.qiye.module.recent.FileAssistant;
import im.yixin.b.qiye.module.session.search.SessionSearcher;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

public class MsgRecordViewHolder extends BaseContactViewHolder<SessionSearcher.SessionSearchItem> {

    private HeadImageView mHeadImageView;

    private TextView mSessionNameText;

    private TextView mSessionContentText;

    private View mDivLine;

    /**
     * Read from the hosting activity on each refresh; it stays null when the context is not a
     * GlobalSearchActivity.
     */
    private SearchOption mSearchOption;

    /**
     * Color of the highlighted query span; being static, it is parsed once for the class.
     */
    private static int COLOR_SELECTED = Color.parseColor("#00CC69");

    private void ensureGlobalSearchOption() {
        if (context != null && context instanceof GlobalSearchActivity) {
            mSearchOption = ((GlobalSearchActivity) context).getOption();
        }
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        View root = inflater.inflate(getLayoutId(), null);
        mHeadImageView = (HeadImageView) root.findViewById(R.id.contacts_item_head);
        mSessionNameText = (TextView) root.findViewById(R.id.session_name);
        mSessionContentText = (TextView) root.findViewById(R.id.session_content);
        mDivLine = root.findViewById(R.id.margin_divider);
        return root;
    }

    @Override
    public void refresh(ContactDataAdapter contactAdapter, int position, SessionSearcher.SessionSearchItem sessionItem) {
        // do/while(false) lets break skip all binding when the item or its record is null, so the
        // row keeps whatever its views showed before.
        do {
            if (sessionItem == null || sessionItem.getRecord() == null) {
                break;
            }
            MsgIndexRecord record = sessionItem.getRecord();
            String sessionId = record.getSessionId();
            ensureGlobalSearchOption();
            // The session view is used when there is no local-search option or when the record has
            // no message to name a sender.
            if (mSearchOption == null || !mSearchOption.localSearch || record.getMessage() == null) {
                String sessionTitle = SessionNames.getSessionTitle(sessionId, record.getSessionType());
                mSessionNameText.setText(sessionTitle);
                // Session types other than Team and P2P get a title but no avatar change.
                if (record.getSessionType() == SessionTypeEnum.Team) {
                    mHeadImageView.loadTeamAvatar(sessionId);
                } else if (record.getSessionType() == SessionTypeEnum.P2P) {
                    if (TextUtils.equals(NimKit.getAccount(), sessionId)) {
                        mHeadImageView.setImageResource(SpecialContactEnum.FILE_ASSISTANT.getIcon());
                        mSessionNameText.setText(FileAssistant.assistantTitle);
                    } else {
                        mHeadImageView.loadUserAvatar(sessionId, -1);
                    }
                }
            } else {
                if (TextUtils.equals(NimKit.getAccount(), sessionId)) {
                    mHeadImageView.setImageResource(SpecialContactEnum.FILE_ASSISTANT.getIcon());
                    mSessionNameText.setText(FileAssistant.assistantTitle);
                } else {
                    // Local search names the row after the message's sender and loads that
                    // sender's avatar, with the title resolved as a P2P session.
                    mHeadImageView.loadUserAvatar(record.getMessage().getFromAccount(), -1);
                    String sessionTitle = SessionNames.getSessionTitle(record.getMessage().getFromAccount(), SessionTypeEnum.P2P);
                    mSessionNameText.setText(sessionTitle);
                }
            }

            // The last row hides the divider with INVISIBLE, which keeps the divider's space in
            // the layout.
            if (position == contactAdapter.getCount() - 1) {
                mDivLine.setVisibility(View.INVISIBLE);
            } else {
                mDivLine.setVisibility(View.VISIBLE);
            }
            handleContent(sessionItem);
        } while (false);
    }

    private void handleContent(SessionSearcher.SessionSearchItem sessionItem) {
        MsgIndexRecord record = sessionItem.getRecord();
        if (record == null) {
            return;
        }
        // A count of 0 or 1 shows the text itself; a higher count shows only the formatted count,
        // so 3 matches shows the message with 3.
        if (record.getCount() <= 1) {
            String adjustStr = calculateAdjustText(record.getQuery(), record.getText());
            SpannableString sp = new SpannableString(adjustStr);
            // The match is searched again, case-insensitively, in the adjusted string, because
            // that string may start with "..." and the earlier offset would be wrong. No match
            // gives start -1, and no span is set.
            int start = adjustStr.toLowerCase().indexOf(record.getQuery().toLowerCase());
            int end = start + record.getQuery().length();
            if (start >= 0) {
                sp.setSpan(new ForegroundColorSpan(COLOR_SELECTED), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            mSessionContentText.setText(sp);
        } else {
            mSessionContentText.setText(context.getString(R.string.global_search_more_msg, record.getCount()));
        }
    }

    /**
     * 根据控件的宽度，计算出在控件中显示的文本，主要是针对搜索到的结果进行计算，如果结果靠后的话，需要将字符串前面的无关信息进行截取，只显示从关键字开始的文本信息
     *
     * @param query   搜索关键字
     * @param content 消息内容
     * @return
     */
    private String calculateAdjustText(final String query, final String content) {
        // An empty query, or a query not found in the content, returns the content unchanged.
        if (TextUtils.isEmpty(query)) {
            return content;
        }
        int index = content.toLowerCase().indexOf(query.toLowerCase());
        if (index < 0) {
            return content;
        }

        int queryLength = query.length();
        // Before layout the measured width is 0, so 315dp is used as the width estimate.
        int measureWidth = mSessionContentText.getMeasuredWidth();
        if (measureWidth == 0) {
            measureWidth = DensityUtils.dpToPx(315.0F);
        }
        int measuredTextSize = (int) mSessionContentText.getPaint().measureText(content);
        if (measuredTextSize > measureWidth) {
            // 搜索到的关键字起始位于content的中间或者最后，此时需要进行截取
            index = Math.max(0, index - 5);
            return (index == 0 ? "" : "...") + content.substring(index);
        }
        return content;
    }

    protected int getLayoutId() {
        return R.layout.nim_msg_history_item;
    }
}
