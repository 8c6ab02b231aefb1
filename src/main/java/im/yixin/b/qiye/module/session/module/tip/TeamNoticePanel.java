/*
 * Shows a team announcement in a banner inflated from a ViewStub. show() fills the creator name,
 * time and content cut to two lines, and wires taps that open the announcement screen. Tapping the
 * banner or the close button marks the notice read in a local table and hides the banner. Views
 * are bound during show()'s own first setVisibility call, and refresh() later updates only the
 * creator name.
 */
package im.yixin.b.qiye.module.session.module.tip;

import android.graphics.Color;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.util.LinkSpanUtils;
import im.yixin.b.qiye.model.dao.table.TeamNoticeTableHelper;
import im.yixin.b.qiye.module.session.module.SessionModuleContext;
import im.yixin.b.qiye.module.team.activity.TeamAnnounceActivity;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.contact.Announcement;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.DateUtils;

import java.util.List;

/**
 * 群公告面板。
 */
public class TeamNoticePanel {

    /**
     * Used only for its id when recording the notice as read; markRead skips the record while this
     * is null.
     */
    private Team team;
    private Announcement teamNotice;

    private View rootView;

    // 标题控件
    private TextView nameText;
    private TextView timeText;
    private TextView contentText;
    private ImageView closeButton;

    // 分隔条
    private View line1;
    private View line2;

    // 外部依赖
    private SessionModuleContext sessionContext;
    private ViewStub noticeStub;

    /**
     * The inflate listener is registered before any inflation, so the first show() binds the
     * views.
     */
    public TeamNoticePanel(SessionModuleContext context, ViewStub viewStub) {
        sessionContext = context;
        noticeStub = viewStub;
        viewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub vs, View view) {
                bindViews(view);
            }
        });
    }

    /**
     * 显示群公告控件
     */
    public void show(Announcement notice, Team team) {
        // A null notice is ignored, so the previous notice and team stay in place.
        if (notice == null) {
            return;
        }

        this.team = team;
        this.teamNotice = notice;

        // The first call inflates the stub and runs bindViews synchronously, so rootView is
        // normally set after this line.
        noticeStub.setVisibility(View.VISIBLE);
        if (rootView == null) {
            return;
        }

        nameText.setText(TeamCache.getInstance().getShowName(teamNotice.getTeamId(), teamNotice.getCreator()));
        // The notice time is in seconds and is scaled to milliseconds, for example 60 becomes
        // 60000.
        timeText.setText(DateUtils.formatDateTime(teamNotice.getTime() * 1000L));

        // 对公告内容做链接处理。
        CharSequence msgCs = LinkSpanUtils.linkify(sessionContext.activity, teamNotice.getContent());
        contentText.setText(msgCs);
        // 设置显示两行时的截断
        contentText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (contentText.getLineCount() > 2) {
                    String str;
                    try {
                        // The cut lands 3 characters before the end of the second line so "..."
                        // still fits in two lines; a line end of 40 keeps characters 0–36 plus
                        // "...". If the cut index is invalid, for example an end under 3, the full
                        // text is kept.
                        int end = contentText.getLayout().getLineEnd(1);
                        CharSequence showText = contentText.getText().subSequence(0, end - 3) + "...";
                        str = showText.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        str = contentText.getText().toString();
                    }

                    contentText.setText(str);
                }
            }
        });

        // 点击事件
        if (rootView != null) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAnnouncement(teamNotice);
                }
            });

            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAnnouncement(teamNotice);
                }
            });

            // The dark style is applied only when the session context is enabled; this method does
            // not set the other case back.
            if (sessionContext.enabled) {
                rootView.setBackgroundColor(Color.parseColor("#f2202c35"));
                contentText.setTextColor(Color.WHITE);

                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);

                closeButton.setImageResource(R.drawable.notice_close_white);
            }
        }
    }

    /**
     * Looks up the caller's own TeamMember by account in the cached member list. If none is found,
     * the announcement screen isn't opened, but the notice is still marked read.
     */
    private void openAnnouncement(Announcement notice) {
        // 查找自己的成员信息
        TeamMember me = null;
        List<TeamMember> members = TeamCache.getInstance().getMembersInTeam(notice.getTeamId());
        if (members != null) {
            for (TeamMember member : members) {
                String account = member.getAccount();
                String myAccount = NimKit.getAccount();
                boolean equals = account.equals(myAccount);
                if (equals) {
                    me = member;
                    break;
                }
            }
        }

        if (me != null) {
            TeamAnnounceActivity.start(sessionContext.activity, me);
        }

        if (notice != null) {
            markRead(notice.getId());
        }
    }

    /**
     * 标记公告已读
     */
    public void markRead(String announceId) {
        // The banner is hidden in every case; the read record is written only when a team is
        // known.
        noticeStub.setVisibility(View.GONE);

        if (team != null) {
            TeamNoticeTableHelper.addReadNoticeReadId(team.getId(), announceId);
        }
    }

    /**
     * 加载公告控件
     */
    private void bindViews(View view) {
        // Called once, on inflation, so the view fields stay null until the stub is first shown.
        rootView = view;

        closeButton = (ImageView) rootView.findViewById(R.id.team_notice_close_btn);
        contentText = (TextView) rootView.findViewById(R.id.team_notice_content);
        nameText = (TextView) rootView.findViewById(R.id.team_notice_name);
        timeText = (TextView) rootView.findViewById(R.id.team_notice_time);
        line1 = rootView.findViewById(R.id.line1);
        line2 = rootView.findViewById(R.id.line2);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (teamNotice != null) {
                    markRead(teamNotice.getId());
                }
            }
        });
    }

    /**
     * 刷新公告内容
     */
    public void refresh() {
        // Only acts while the banner is visible with a notice, and updates just the creator's
        // display name from TeamCache.
        if (noticeStub.getVisibility() == View.VISIBLE && teamNotice != null) {
            nameText.setText(TeamCache.getInstance().getShowName(teamNotice.getTeamId(), teamNotice.getCreator()));
        }
    }
}
