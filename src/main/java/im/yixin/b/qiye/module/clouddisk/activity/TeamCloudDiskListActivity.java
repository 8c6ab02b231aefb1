/*
 * Shows the user's advanced teams, each with the file count of its cloud-disk root folder as
 * stored in the local database, plus the account's storage usage. Each onResume first draws the
 * list from the database. It then starts a background ListRootsTask that writes the server's root
 * metadata into the database and posts a list rebuild to the UI thread, and a GetOrgTask that
 * fills the capacity text and progress bar. Both callbacks compare new results with what is on
 * screen and set the shared mIsDataUpdated flag under lock, which onResume clears first. An
 * online-status observer shows a network-broken label, and tapping a row opens that team's file
 * browser.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDataSource;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.GetOrgTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.ListRootsTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.GetOrgReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.ListRootsReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.GetOrgResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.SyncFileResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.GetOrgTrans;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.ListRootsTrans;
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 群云盘列表
 */
public class TeamCloudDiskListActivity extends TActionBarActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = TeamCloudDiskListActivity.class.getSimpleName();

    /**
     * Set to true in onStart and to false in onDestroy, so it stays true while the activity is
     * stopped but not yet destroyed; being static, it is shared by every instance.
     */
    public static boolean isActive = false;

    public static final void start(Context context) {
        Intent intent = new Intent(context, TeamCloudDiskListActivity.class);
        context.startActivity(intent);
    }

    private ListView mListVew;
    private TeamListAdapter mAdapter;
    /**
     * Rows shown by the adapter; updateListView replaces the reference instead of copying into it,
     * so this always points at the last list built by getTeamFileCount.
     */
    private List<ItemData> mDatas;
    private View mDataAreaView;
    private View mEmptyView;
    private TextView mCapacityUsedView;
    private TextView mCapacityTotalView;
    private TextView mStatusDescView;
    private ProgressBar mCapacityProgressBar;


    private TextView mDataUpdatedToastView;
    // 数据更新提示slide动画
    private Animation mSlideDownUpToastAnim;

    /**
     * Set when a root refresh or a capacity fetch brings data that differs from what was shown;
     * reset to false at each onResume, and once true the later comparisons are skipped.
     */
    private boolean mIsDataUpdated = false;

    private Object lock = new Object();

    /**
     * Last capacity values seen, compared with the next GetOrgTask result; both start at 0, so the
     * first non-zero result after creation counts as a change.
     */
    private long mCapacityUsed = 0;
    private long mCapacityTotal = 0;

    // 数据库操作类
    private CDiskDataSource mDataSource = AppDatabaseHelper.getInstance().getCDiskDataSource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_cloud_disk_list);
        getSupportActionBar().setTitle(R.string.group_file);
        initDatas();
        initViews();
    }

    private void initDatas() {

        mDatas = new ArrayList<>();

        // Registered here and removed in onDestroy with the same observer instance; true
        // registers, false unregisters.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(mUserStatusObserver, true);
    }

    private void initViews() {
        mDataAreaView = findView(R.id.data_area);
        mStatusDescView = (TextView) findViewById(R.id.status_desc_label);
        mListVew = (ListView) findViewById(R.id.team_cloud_disk_list);
        mCapacityUsedView = (TextView) findViewById(R.id.capacity_used);
        mCapacityTotalView = (TextView) findViewById(R.id.capacity_total);
        mCapacityProgressBar = (ProgressBar) findViewById(R.id.capacity_progress_bar);
        mEmptyView = findViewById(R.id.empty);

        // Inflated with the list as parent but not attached, so its layout params apply; as a
        // header it shifts list positions by one, so onItemClick relies on the row id rather than
        // the position.
        View headerView = getLayoutInflater().inflate(R.layout.layout_team_cloud_disk_list_header, mListVew, false);
        if (headerView != null) {
            mListVew.addHeaderView(headerView);
        }

        mAdapter = new TeamListAdapter();
        mListVew.setAdapter(mAdapter);
        mListVew.setOnItemClickListener(this);
        mDataUpdatedToastView = (TextView) findViewById(R.id.data_updated_toast);
        mSlideDownUpToastAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down_up_to_top);

    }

    /**
     * Requests root folder metadata for all the user's advanced teams in one call, with team ids
     * joined by commas (teams 11, 22, 33 give "11,22,33"); nothing is sent when the user has no
     * advanced teams.
     */
    private void getRootsInfo() {
        final List<Team> teams = TeamCache.getInstance().getMyAdvancedTeams();
        if (!teams.isEmpty()) {

            StringBuilder sb = new StringBuilder();
            // 这里数据至少有一个
            sb.append(teams.get(0).getId());
            int len = teams.size();
            for (int i = 1; i < len; i++) {
                sb.append(",").append(teams.get(i).getId());
            }

            ListRootsReqInfo reqInfo = new ListRootsReqInfo();
            reqInfo.setGroups(sb.toString());

            ListRootsTrans trans = new ListRootsTrans(reqInfo);

            // The task runs through syncExecute on a new thread, so the request and the database
            // writes happen off the UI thread.
            final ListRootsTask task = new ListRootsTask(trans, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SyncFileResInfo resInfo = task.syncExecute();

                    // A null result leaves both the database and the list unchanged.
                    if (resInfo != null) {
                        List<TeamFileMeta> serverMetaData = resInfo.getFileList();

                        // 更新insert数据库
                        for (TeamFileMeta teamFileMeta : serverMetaData) {
                            mDataSource.insertOrUpdateTeamFileMeta(teamFileMeta);
                        }

                        // Views may only be touched on the UI thread, so the refresh is posted to
                        // the list view; the rows are rebuilt from the database, not from the
                        // response, so teams the server did not return still appear.
                        mListVew.post(new Runnable() {
                            @Override
                            public void run() {
                                List<ItemData> dataFromDB = getTeamFileCount();
                                // The comparison must run before updateListView replaces mDatas,
                                // because it compares against the rows currently shown.
                                if (!mIsDataUpdated && checkItemDatasChanged(dataFromDB)) {
                                    synchronized (lock) {
                                        mIsDataUpdated = true;
                                    }
                                }
                                updateListView(dataFromDB);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Fetches the account's quota and used space; onSucceed sets the capacity views' text
     * directly.
     */
    private void getCapacityInfo() {
        // 获取用户uid
        GetOrgReqInfo reqInfo = new GetOrgReqInfo();
        reqInfo.setUid(AppState.getAccount());

        GetOrgTrans trans = new GetOrgTrans(reqInfo);
        new GetOrgTask(trans, true) {

            @Override
            protected void onSucceed(GetOrgResInfo resInfo) {
                if (resInfo != null) {
                    L.d(TAG, resInfo.toString());

                    long capacityTotal = resInfo.getMaxQuotaSpace();
                    long capacityUsed = resInfo.getFileSpace();

                    int percentage = 0;
                    // Multiplying by 100 in long before dividing gives a floored whole percentage:
                    // 350 used of 1000 total gives 35000 / 1000 = 35.
                    long content = 100L * capacityUsed;
                    // A total of 0 makes the long division throw ArithmeticException, which is
                    // caught, so the bar stays at 0.
                    try {
                        percentage = (int) (content / capacityTotal);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 占用情况
                    mCapacityUsedView.setText(FileUtil.formatFileSize(capacityUsed, 1));
                    // 总计
                    mCapacityTotalView.setText(String.format(getString(R.string.capacity_total),
                    FileUtil.formatFileSize(capacityTotal, 1)));
                    // 进度条
                    mCapacityProgressBar.setProgress(percentage);

                    // Only the first difference matters, so the comparison is skipped once the
                    // flag is set.
                    if (!mIsDataUpdated) {
                        if (capacityTotal != mCapacityTotal || capacityUsed != mCapacityUsed) {
                            synchronized (lock) {
                                mIsDataUpdated = true;
                            }
                        }
                    }

                    // Stored after the comparison so that the next fetch compares against these
                    // values.
                    mCapacityTotal = capacityTotal;
                    mCapacityUsed = capacityUsed;
                }
            }
        }.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(mUserStatusObserver, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Draws the cached database data at once, so the list is filled while the two network
        // requests are still running.
        List<ItemData> dataFromDB = getTeamFileCount();
        updateListView(dataFromDB);

        // Cleared before both requests start, so the flag reflects changes from this resume only.
        synchronized (lock) {
            mIsDataUpdated = false;
        }
        getRootsInfo();
        getCapacityInfo();
    }

    // 从数据库获取云盘文件个数信息
    private List<ItemData> getTeamFileCount() {
        // Builds one row per advanced team with its root folder metadata from the database (null
        // when none is stored) and the time of the recent contact whose id equals the team id, or
        // -1 when there is none.
        List<ItemData> resultList = new ArrayList<>();
        String teamId = null;
        TeamFileMeta rootTeamFileMeta = null;
        List<RecentContact> recentContacts = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
        for (Team t : TeamCache.getInstance().getMyAdvancedTeams()) {
            // 这里每个team一个ID
            teamId = t.getId();
            // 根据teamId查询根目录文件meta
            rootTeamFileMeta = mDataSource.getRootTeamFileMetaByTeamId(teamId);
            if (rootTeamFileMeta != null) {
                rootTeamFileMeta.getChildrenNum();
            }

            long lastChatTime = -1;
            // The loop does not stop at a match, so if several recent contacts share the id, the
            // last one's time is kept.
            for (RecentContact recentContact : recentContacts) {
                if (recentContact.getContactId().equals(t.getId())) {
                    lastChatTime = recentContact.getTime();
                }
            }

            ItemData data = new ItemData();
            data.team = t;
            data.rootFileMeta = rootTeamFileMeta;
            data.recentContactTime = lastChatTime;
            resultList.add(data);
        }
        // Rows with root metadata come first, newest last-update time on top; rows without it keep
        // their order at the end, since Collections.sort is stable. For example, times 5, none, 9
        // end up as 9, 5, none.
        Collections.sort(resultList, new Comparator<ItemData>() {
            @Override
            public int compare(ItemData lhs, ItemData rhs) {
                // 降序排列 新的在上
                if (lhs.rootFileMeta != null && rhs.rootFileMeta != null) {
                    if (lhs.rootFileMeta.getLastUpdateTime() > rhs.rootFileMeta.getLastUpdateTime()) {
                        return -1;
                    } else if (lhs.rootFileMeta.getLastUpdateTime() < rhs.rootFileMeta.getLastUpdateTime()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
                if (lhs.rootFileMeta != null) {
                    return -1;
                }
                if (rhs.rootFileMeta != null) {
                    return 1;
                }
                return 0;
            }
        });
        return resultList;
    }

    /**
     * Swaps in the new list and toggles between the list area and the empty view; the adapter is
     * notified only when there are rows.
     */
    private void updateListView(List<ItemData> datas) {

        mDatas.clear();
        mDatas = datas;

        if (mDatas != null && !mDatas.isEmpty()) {
            mDataAreaView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        } else {
            mDataAreaView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 检查数据是否发生了变化
     */
    private boolean checkItemDatasChanged(List<ItemData> newData) {

        // Rows are compared pairwise by index, so the same teams in a different order count as a
        // change; a pair matches when the team names are equal and both have the same child count
        // or both lack root metadata.
        if (newData == null && mDatas == null) {
            return false;
        }
        if (newData == null && mDatas != null) {
            return true;
        }
        if (newData != null && mDatas == null) {
            return true;
        }

        if (newData.size() != mDatas.size()) {
            return true;
        } else {
            int size = newData.size();
            for (int i = 0; i < size; i++) {
                ItemData newDataItem = newData.get(i);
                ItemData oldDataItem = mDatas.get(i);

                boolean fileNumSame;
                if (newDataItem.rootFileMeta != null && oldDataItem.rootFileMeta != null) {
                    fileNumSame = newDataItem.rootFileMeta.getChildrenNum() == oldDataItem.rootFileMeta.getChildrenNum();
                }
                else if (newDataItem.rootFileMeta == null && oldDataItem.rootFileMeta == null) {
                    fileNumSame = true;
                }
                else {
                    fileNumSame = false;
                }
                if (TextUtils.equals(newDataItem.team.getName(), oldDataItem.team.getName())
                    && fileNumSame) {
                    continue;
                }
                else {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * adapter
     */
    class TeamListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas != null ? mDatas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDatas != null ? mDatas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is the team id parsed as a long; onItemClick turns it back into a string
            // to look the team up in TeamCache.
            return mDatas != null ? Long.parseLong(mDatas.get(position).team.getId()) : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Views are recycled: a new view and holder are made only when convertView is null,
            // otherwise the holder kept in the tag is reused.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_team_cloud_disk_list_item, null);
                holder = new Holder();
                inflateView(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            ItemData itemData = (ItemData) getItem(position);
            fillView(holder, itemData, position);

            return convertView;
        }

        private void inflateView(Holder holder, View convertView) {
            holder.teamName = (TextView) convertView.findViewById(R.id.team_name);
            holder.teamFileNum = (TextView) convertView.findViewById(R.id.team_file_num);
            holder.divider = convertView.findViewById(R.id.divider);
        }

        private void fillView(Holder holder, ItemData itemData, int position) {
            holder.teamName.setText(itemData.team.getName());

            // Shows 0 when the team has no root metadata in the database.
            String fileNumStr = String.format(getString(R.string.files_number),
                    itemData.rootFileMeta != null ? String.valueOf(itemData.rootFileMeta.getChildrenNum()) : String.valueOf(0));
            holder.teamFileNum.setText(fileNumStr);

            // The last row gets a divider without a left margin and every other row an 18dp-inset
            // one; the else branch also resets recycled views that were last rows before.
            if (position == getCount() - 1 && null != holder.divider) {
                holder.divider.setBackgroundResource(R.drawable.drawable_divider_no_margin_left);
            }else {
                holder.divider.setBackgroundResource(R.drawable.drawable_divider_margin_left_18dp);
            }
        }

        class Holder {
            TextView teamName;
            TextView teamFileNum;
            View divider;
        }
    }

    private class ItemData {
        Team team;
        TeamFileMeta rootFileMeta;
        long recentContactTime;
    }

    private Observer<StatusCode> mUserStatusObserver = new Observer<StatusCode>() {

        @Override
        public void onEvent(StatusCode statusCode) {

            // Nothing changes when wontAutoLogin() is true; otherwise the label shows only for
            // NET_BROKEN and is hidden for every other status.
            if (statusCode.wontAutoLogin()) {

            } else {
                if (statusCode == StatusCode.NET_BROKEN) {
                    mStatusDescView.setVisibility(View.VISIBLE);
                    mStatusDescView.setText(R.string.net_broken);
                } else {
                    mStatusDescView.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 判断此群是否存在
        Team team = TeamCache.getInstance().getTeam(String.valueOf(id));
        // id is the team id from getItemId, or -1 for the header row. The team is looked up again,
        // so a team gone from the cache or dismissed since the list was built shows a toast
        // instead of opening, and a header tap does nothing.
        if (team == null
                || TeamCache.getInstance().isTeamDismissed(String.valueOf(id))) {
            if (id != -1) {
                ToastUtils.showToast(this, R.string.team_deleted_already);
            }
        } else {
            Intent intent = new Intent(TeamCloudDiskListActivity.this, TeamFileBrowserActivity.class);
            intent.putExtra("team", team);
            startActivity(intent);
        }

    }
}
