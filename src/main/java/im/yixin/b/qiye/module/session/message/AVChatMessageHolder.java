/*
 * Renders a team audio or video call record as a one-line tip and lets the user place the same
 * call again. bindBody reads the TeamAVChatAttachment data, builds a bracketed media label plus an
 * outcome suffix, and shows the recall view only for type 3. onClick reads the same attachment,
 * copies its account list and hands it to the fragment's team video or audio action before
 * starting the call, unless a call is already in progress. Both methods rely on initBodyViews
 * having found contentText and recallView first.
 */
package im.yixin.b.qiye.module.session.message;

import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import im.yixin.aacex.R;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.audiovideo.AVChatNotifier;
import im.yixin.b.qiye.module.audiovideo.teamchat.TeamAVChatAttachment;
import im.yixin.b.qiye.module.audiovideo.teamchat.TeamAVChatData;
import im.yixin.b.qiye.module.session.activity.BaseMessageActivity;
import im.yixin.b.qiye.module.session.fragment.MessageFragment;

import java.util.ArrayList;
import java.util.List;

public class AVChatMessageHolder extends MessageItemBase implements View.OnClickListener {
    protected TextView contentText;
    protected TextView recallView;

    @Override
    protected void initBodyViews() {
        contentText = (TextView) view.findViewById(R.id.content);
        recallView = (TextView) view.findViewById(im.yixin.qiye.R.id.recall);
    }

    @Override
    protected void bindBody() {
        // The cast assumes every message bound here carries a TeamAVChatAttachment; when the
        // attachment or its data is null, binding is skipped and the views keep whatever they
        // showed before.
        TeamAVChatAttachment attachment = (TeamAVChatAttachment) this.message.getAttachment();
        if (attachment != null && attachment.getData() != null) {
            TeamAVChatData data = attachment.getData();
            String text;
            // Media type 2 picks the video_call label and every other value, including 1, picks
            // audio_call. Example: media type 2 with type 3 gives "[<video_call>] " followed by
            // the delta_time string and the total time formatted as minutes and seconds.
            if (data.getMediaType() == 2) {
                text = "[" + AppState.getStringRes(im.yixin.qiye.R.string.video_call) + "] ";
            } else {
                text = "[" + AppState.getStringRes(im.yixin.qiye.R.string.audio_call) + "] ";
            }
            int type = data.getType();
            switch (type) {
                case 1:
                    text += AppState.getStringRes(im.yixin.qiye.R.string.has_refused);
                    break;
                case 2:
                    text += AppState.getStringRes(im.yixin.qiye.R.string.noholded);
                    break;
                case 3:
                    // The total time is narrowed to int before it is formatted.
                    text += AppState.getStringRes(im.yixin.qiye.R.string.delta_time) + DateUtils.formatDurationMinSec((int) data.getTotalTime());
                    break;
                // Type 0 and any unlisted type leave only the bracketed media label.
                case 0:
                default:
                    break;
            }

            contentText.setText(text);

            // Visibility is set in both branches so a reused row never keeps a recall button from
            // an earlier message.
            if (data.getType() == 3) {
                recallView.setVisibility(View.VISIBLE);
                recallView.setOnClickListener(this);
            } else {
                recallView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Clicks act only when the context is a BaseMessageActivity that has a message fragment;
        // otherwise nothing happens.
        if (v == recallView && context instanceof BaseMessageActivity) {
            if (((BaseMessageActivity) context).getMessageFragment() == null) {
                return;
            }
            MessageFragment fragment = ((BaseMessageActivity) context).getMessageFragment();
            TeamAVChatAttachment attachment = (TeamAVChatAttachment) this.message.getAttachment();
            if (attachment != null && attachment.getData() != null) {
                TeamAVChatData data = attachment.getData();
                if (data != null && data.getAccounts() != null) {
                    List accounts = data.getAccounts();
                    // A new ArrayList is built from the accounts, so the action receives its own
                    // list rather than the attachment's.
                    List list = new ArrayList(accounts);

                    // The busy check runs before either action is touched, so during an ongoing
                    // call only a toast appears and no call starts.
                    if (AVChatNotifier.getInstance().isChatting()) {
                        ToastUtils.showToast(context, AppState.getStringRes(im.yixin.qiye.R.string.net_chatting_wait));
                        return;
                    }

                    // Unlike bindBody, only media types 2 and 1 start a call here; any other value
                    // does nothing. In each branch the account list is set before startAVCall is
                    // invoked.
                    if (data.getMediaType() == 2) {
                        if (fragment.getTeamVideoAction() != null) {
                            fragment.getTeamVideoAction().setAlreadyAccountList(list);
                            fragment.getTeamVideoAction().startAVCall(AVChatType.VIDEO);
                        }
                    } else if (data.getMediaType() == 1) {
                        if (fragment.getTeamAudioAction() != null) {
                            fragment.getTeamAudioAction().setAlreadyAccountList(list);
                            fragment.getTeamAudioAction().startAVCall(AVChatType.AUDIO);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected int getBodyLayoutRes() {
        return im.yixin.qiye.R.layout.nim_message_item_team_avchat_tips;
    }

    /**
     * Returning true hides the sender header for these tip rows.
     */
    @Override
    protected boolean isHeaderHidden() {
        return true;
    }
}
