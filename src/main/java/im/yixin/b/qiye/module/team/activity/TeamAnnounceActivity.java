/*
 * Shows a team's latest announcement and lets the team owner or a manager edit and publish it.
 * onCreate reads the TeamMember from the intent, binds views, and parses the cached team's
 * announcement. It then creates the action button and enters edit mode when the user may edit and
 * no content exists. The button works as a toggle: in view mode it switches to editing, and in
 * edit mode it publishes through TeamApi.updateAnnouncement. A remote action 10008 whose payload
 * is true opens the team session.
 */
package im.yixin.b.qiye.module.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.util.LinkSpanUtils;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.common.util2.ClipboardHelper;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.contact.Announcement;
import im.yixin.b.qiye.module.team.display.TeamApi;
import im.yixin.b.qiye.module.team.display.TeamNotice;
import im.yixin.qiye.R;

/**
 * Team announcement.
 * 群公告
 * 有添加/修改功能
 */
public class TeamAnnounceActivity extends TActionBarActivity implements TextWatcher, View.OnClickListener {

    /**
     * 编辑状态
     */
    private static boolean editing;
    private View announceContainer;
    private TextView announceText, timeText, creatorName;
    private TextView noneTip;
    private TextView tipText;
    private View editContainer;
    private View showContainer;
    private EditText editText;
    private TextView actionButton;
    private TeamMember member;
    private Announcement announcement;
    /**
     * Raw announcement text of the cached team, captured in showAnnouncement and sent along with
     * the new text when publishing.
     */
    private String oldAnnouncement;

    /**
     * Requests focus on the editor and calls showKeyboard(false). It is posted 100 ms after
     * leaving edit mode and when the home button is pressed.
     */
    Runnable focusKeyboardTask = new Runnable() {
        @Override
        public void run() {
            editText.requestFocus();
            showKeyboard(false);
        }
    };

    public static void start(Context context, TeamMember teamMember) {
        Intent intent = new Intent(context, TeamAnnounceActivity.class);
        intent.putExtra("EXTRA_TEAM_MEMBER", teamMember);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_announce);

        // loadData parses while oldAnnouncement is still null; showAnnouncement then replaces
        // announcement with the parse of the cached team's text.
        loadData();
        initViews();
        showAnnouncement();
        // Must run before setEditMode, which sets this button's text.
        initActionButton();

        // Example: a manager opening a team with empty announcement content starts in edit mode,
        // while a normal member always starts in view mode.
        boolean editMode = isManager() && (announcement == null || TextUtils.isEmpty(announcement.getContent()));
        setEditMode(editMode);
    }

    private void initActionButton() {
        actionButton = (TextView) ActionBarHelper.inflateRightButton(this, R.layout.action_right_text_button);
        actionButton.setOnClickListener(this);
        actionButton.setVisibility(isManager() ? View.VISIBLE : View.GONE);
    }

    /**
     * Owner counts as well as Manager, so both may edit.
     */
    private boolean isManager() {
        return member.getType() == TeamMemberType.Manager || member.getType() == TeamMemberType.Owner;
    }

    private void loadData() {
        member = (TeamMember) getIntent().getSerializableExtra("EXTRA_TEAM_MEMBER");
        announcement = TeamNotice.parseLatestNotice(member.getTid(), oldAnnouncement);
    }

    private void initViews() {
        announceText = (TextView) findView(R.id.tv_announce);
        timeText = (TextView) findView(R.id.tv_time);
        creatorName = (TextView) findView(R.id.tv_name);
        announceContainer = findView(R.id.announce_container);
        noneTip = (TextView) findView(R.id.none_tip);
        tipText = (TextView) findView(R.id.tv_tip);

        editContainer = findView(R.id.edit_content);
        showContainer = findView(R.id.show_content);
        editText = (EditText) findView(R.id.et_announce);
        editText.addTextChangedListener(this);

        // The tip appears only to members who cannot edit.
        tipText.setVisibility(isManager() ? View.GONE : View.VISIBLE);

        announceText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies the current content on long press; returning false leaves the event
                // unconsumed.
                ClipboardHelper.copyToClipboard(TeamAnnounceActivity.this, announcement.getContent());
                ToastUtils.showToast(TeamAnnounceActivity.this, getString(R.string.team_announce_copy));
                return false;
            }
        });
    }

    /**
     * Swaps the edit and show containers and relabels the button. Entering edit mode prefills the
     * editor with the current content and places the cursor at its end.
     */
    private void setEditMode(boolean edit) {
        editing = edit;

        editContainer.setVisibility(edit ? View.VISIBLE : View.GONE);
        showContainer.setVisibility(edit ? View.GONE : View.VISIBLE);

        actionButton.setText(edit ? R.string.team_info_publish : R.string.team_info_edit);

        if (edit) {
            showKeyboardDelayed(editText);
            if (announcement != null) {
                editText.setText(announcement.getContent());
                editText.setSelection(editText.getText().length());
            }
        } else {
            // Leaving edit mode posts the focus task after 100 ms.
            getHandler().postDelayed(focusKeyboardTask, 100);
        }
    }

    private void showAnnouncement() {
        Team team = TeamCache.getInstance().getTeam(member.getTid());
        // Saved so the publish call can pass the previous raw text.
        oldAnnouncement = team.getAnnouncement();
        announcement = TeamNotice.parseLatestNotice(member.getTid(), team.getAnnouncement());
        if (announcement != null) {
            // A parsed notice with empty content is shown the same way as no notice: the none tip
            // appears.
            if (TextUtils.isEmpty(announcement.getContent())) {
                announceContainer.setVisibility(View.GONE);
                noneTip.setVisibility(View.VISIBLE);
            } else {
                announceContainer.setVisibility(View.VISIBLE);
                noneTip.setVisibility(View.GONE);
                announceText.setText(LinkSpanUtils.linkify(this, announcement.getContent()));
                creatorName.setText(TeamCache.getInstance().getShowName(member.getTid(), announcement.getCreator()));
                // Time is stored in seconds and is converted to milliseconds here, e.g. 5 becomes
                // 5000.
                timeText.setText(DateUtils.formatDateTime(announcement.getTime() * 1000L));
            }
        } else {
            announceContainer.setVisibility(View.GONE);
            noneTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getHandler().post(focusKeyboardTask);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.getAction()) {
            case 10008:
                // The payload must be a Boolean; a true value opens the team chat.
                boolean success = (boolean) remote.getPayload();
                if (success) {
                    SessionLauncher.openTeamSession(this, member.getTid());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (editing) {
            // Publishes the editor text as typed, together with the previous raw announcement.
            TeamApi.updateAnnouncement(this, member.getTid(), oldAnnouncement, editText.getText().toString());
        } else {
            setEditMode(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Caps input at 300 characters: pasting 350 keeps the first 300 and puts the cursor at
        // 300. The nested setText call sees length 300, so it does not cut again.
        if (!TextUtils.isEmpty(s) && s.length() > 300) {
            editText.setText(s.subSequence(0, 300));
            editText.setSelection(300);
        }
    }
}
