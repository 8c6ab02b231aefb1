package im.yixin.b.qiye.module.main.boss.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.module.main.boss.activity.BossRecentMsgActivity;
import im.yixin.b.qiye.module.main.boss.item.BossMsgViewHolder;
import im.yixin.qiye.module.recent.RecentSessionManager;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The boss workspace's new messages: the sessions with unread messages, one-to-one and team
 * apart. A section opens its full list (BossRecentMsgActivity).
 */
public class NewMessageFragment extends TFragment implements View.OnClickListener {

    private final List<RecentContact> p2pItems = new ArrayList<>();
    private final List<RecentContact> teamItems = new ArrayList<>();

    private BaseListAdapter<RecentContact> p2pAdapter;
    private BaseListAdapter<RecentContact> teamAdapter;

    private final ViewHolderProvider provider = new ViewHolderProvider() {
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
            return BossMsgViewHolder.class;
        }

        @Override
        public boolean enabled(int position) {
            return false;
        }
    };

    private final Observer<List<RecentContact>> recentObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            refresh(RecentSessionManager.getInstance().getRecentContacts());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.boss_new_message, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView p2pList = findView(R.id.p2p_msg_list);
        ListView teamList = findView(R.id.team_msg_list);
        p2pAdapter = new BaseListAdapter<>(getContext(), p2pItems, provider);
        teamAdapter = new BaseListAdapter<>(getContext(), teamItems, provider);
        p2pList.setAdapter(p2pAdapter);
        teamList.setAdapter(teamAdapter);
        findView(R.id.p2p_msg_panel).setOnClickListener(this);
        findView(R.id.team_msg_panel).setOnClickListener(this);

        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
        RecentSessionManager.getInstance().loadRecentContacts(list -> refresh(list));
    }

    @Override
    public void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, false);
        super.onDestroy();
    }

    private void refresh(List<RecentContact> recents) {
        if (p2pAdapter == null || getView() == null) {
            return;
        }
        p2pItems.clear();
        teamItems.clear();
        if (recents != null) {
            for (RecentContact recent : recents) {
                if (recent.getUnreadCount() <= 0) {
                    continue;
                }
                if (recent.getSessionType() == SessionTypeEnum.P2P) {
                    p2pItems.add(recent);
                } else if (recent.getSessionType() == SessionTypeEnum.Team) {
                    teamItems.add(recent);
                }
            }
        }
        p2pAdapter.notifyDataSetChanged();
        teamAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.p2p_msg_panel) {
            BossRecentMsgActivity.start(getActivity(), SessionTypeEnum.P2P);
        } else if (v.getId() == R.id.team_msg_panel) {
            BossRecentMsgActivity.start(getActivity(), SessionTypeEnum.Team);
        }
    }

    @Override
    public int getContainerId() {
        return R.id.new_message_container;
    }
}
