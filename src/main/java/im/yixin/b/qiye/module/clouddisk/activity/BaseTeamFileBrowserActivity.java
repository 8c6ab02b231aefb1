/*
 * Shows one team's cloud-disk folders as a paged list, reading local database rows through an
 * async loader and reloading after background server pulls. onCreate reads the team from the
 * intent, then initDatas starts the loader and a pull, initViews wires the list, and
 * getRootDirIfNeed asks the server for the root folder on a worker thread when none is stored. Two
 * stacks track navigation: mPaths holds the folders entered and mDirRecords holds one LoadRecord
 * per level, root included. Each load asks for pageCount × SIZE_PER_PAGE rows, and scrolling onto
 * the footer while idle raises that by one page. Subclasses supply the layout, the adapter and the
 * browser mode.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.model.common.BrowserMode;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.clouddisk.UploadTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDataSource;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.CreateGroupTask;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.CreateGroupReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.response.FileMetaResInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.CreateGroupTrans;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileBrowserHelper;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public abstract class BaseTeamFileBrowserActivity extends TActionBarActivity implements LoaderManager.LoaderCallbacks<List<TeamFileMeta>>,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, TeamFileBrowserHelper.OperationCallback {

    private static final String TAG = BaseTeamFileBrowserActivity.class.getSimpleName();
    /**
     * Id under which the single TeamFileLoader is registered with the LoaderManager.
     */
    private static final int FILE_LOADER = 1001;
    /**
     * Rows per page; for example, a record with pageCount 2 makes the loader query at most 48
     * rows.
     */
    private static final int SIZE_PER_PAGE = 24;
    /**
     * Static, so it is fetched once when the class is initialized and shared by every instance and
     * by the static TeamFileLoader.
     */
    protected static CDiskDataSource sCDiskDS = AppDatabaseHelper.getInstance().getCDiskDataSource();

    protected Team mTeam;
    protected ListView mListView;
    protected BaseListAdapter mAdapter;
    protected TeamFileBrowserHelper mHelper;
    protected List<TeamFileMeta> mDatas;
    protected View mEmptyView;
    /**
     * 0 means the root; TeamFileLoader swaps 0 for the stored root's real file id.
     */
    private long mEntranceDirId = 0;
    protected BrowserMode mBrowserMode = BrowserMode.MODE_VIEW;
    // 路径导航记录器：记录所有路过的文件夹
    private Stack<TeamFileMeta> mPaths = new Stack<TeamFileMeta>();
    /**
     * Set by onScrollStateChanged and cleared in postChangeListCursor after the bigger load lands;
     * while set, getNeedLoadCount adds one page.
     */
    private boolean mIsLoadingMore = false;
    /**
     * True from onCreateLoader until onLoadFinished; blocks a second load-more while a query is
     * running.
     */
    private boolean mIsLoadingData = false;
    private boolean mIsMoreFooterVisible = false;
    private View mMoreFooter;
    /**
     * Holds one record per level, the root's pushed in initDatas, so it stays one deeper than
     * mPaths; both stacks are pushed and popped together.
     */
    private Stack<LoadRecord> mDirRecords = new Stack<LoadRecord>();

    /**
     * Gates the empty view so an "empty folder" screen appears only after the server pull has
     * finished or no network is available.
     */
    protected boolean mIsDataPulled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayoutId());
        Toolbar toolbar = installToolbar();
        setToolbarTextEllipsizeInMiddle(toolbar);
        getIntentExtras();
        // getIntentExtras has already called finish when the team is missing; returning here skips
        // the setup steps, which all dereference mTeam.
        if (mTeam == null) {
            return;
        }
        // Must run before initDatas, because initLoader builds the loader from mBrowserMode
        // through onCreateLoader.
        setBrowserMode();
        initOthers();
        initDatas();
        initViews();
        getRootDirIfNeed();
    }

    abstract void setBrowserMode();

    protected void initDatas(){
        mDatas = new ArrayList<TeamFileMeta>();
        // 当没有其他入口文件夹id的时候，走默认逻辑
        mEntranceDirId = 0;
        // 为当前文件夹新建一条浏览记录
        mDirRecords.push(new LoadRecord(0, 0, 1));
        TeamFileMeta rootTeamFileMetaByTeamId = sCDiskDS.getRootTeamFileMetaByTeamId(mTeam.getId());
        // 如果根目录尚未获取或者根目录下没有文件，显示加载框
        if (rootTeamFileMetaByTeamId == null ||
                (rootTeamFileMetaByTeamId != null &&
                        sCDiskDS.getTeamFilesCountInDir(mTeam.getId(), rootTeamFileMetaByTeamId.getFileId()) == 0)) {
            LoadingDialog.show(this, getString(R.string.is_loading), true);
        }
        // 开启异步loader
        getLoaderManager().initLoader(FILE_LOADER, null, this);
        // 先加载本地数据，再拉取服务器数据
        pullData();
    }

    protected void initViews() {
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(this);
        mEmptyView = findViewById(android.R.id.empty);
        // The footer is added as not selectable, so tapping it fires no onItemClick, and it stays
        // hidden until a full page comes back.
        mMoreFooter = getLayoutInflater().inflate(R.layout.list_loadmore, null);
        mMoreFooter.setVisibility(View.GONE);
        mListView.addFooterView(mMoreFooter, null, false);
        mListView.setOnScrollListener(this);
    }

    /**
     * 设置toolbar文件名的ellipsize样式，中间省略
     * 通过setTitle("'")强制添加title textView到Toolbar上，再遍历它的子view，更改ellipsize样式
     */
    private void setToolbarTextEllipsizeInMiddle(Toolbar toolbar) {
        try {
            // A non-empty title makes the Toolbar create its title TextView so the loop can find
            // it; the title is cleared again afterwards.
            toolbar.setTitle("'");
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View childView = toolbar.getChildAt(i);
                if (childView instanceof TextView) {
                    TextView textView = (TextView) childView;
                    textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                }
            }
            toolbar.setTitle("");
        } catch (Exception e) {
            // 设置ellipsize样式失败时不做任何处理
        }
    }

    private void initOthers() {
        mHelper = new TeamFileBrowserHelper(this);
    }

    protected void getIntentExtras() {
        mTeam = (Team) getIntent().getSerializableExtra("team");
        if (mTeam == null) {
            finish();
        }
    }

    protected abstract BaseListAdapter getAdapter();

    protected abstract int getContentLayoutId();

    /**
     * @param isPullDataWhenFinished 重启loader之后，是否拉取服务器数据
     */
    protected void loadData(boolean isPullDataWhenFinished) {
        try {
            // restartLoader discards the old loader and calls onCreateLoader again, so the current
            // folder and the row limit are read afresh.
            getLoaderManager().restartLoader(FILE_LOADER, null, this);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            L.e(this, e.getMessage());
        } finally {
            // 查询完数据库，拉取服务器时间戳之后的数据。
            if (isPullDataWhenFinished) {
                pullData();
            }
        }
    }

    protected void pullData() {
        // Without network the data is treated as pulled, so the empty view may show and the dialog
        // closes.
        if (!NetworkUtils2.isNetworkAvailable(AppState.getContext())) {
            if (!mIsDataPulled) {
                mIsDataPulled = true;
            }
            // 从UI效果上看，当没网的时候，认为数据已经加载完成
            LoadingDialog.dismiss();
            return;
        }
        // The blocking sync runs on a worker thread; its UI-thread continuation reloads with false
        // so a finished pull does not start another pull.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the team id is passed, not the folder being browsed.
                CloudDiskUtils.syncPullFileByPage(mTeam.getId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 拉取完成后重新加载本地数据，不再拉取服务器数据
                        loadData(false);
                        if (!mIsDataPulled) {
                            mIsDataPulled = true;
                        }
                        LoadingDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    private void getRootDirIfNeed() {
        // 如果没有本地没有根目录，则获取服务器根目录
        if (sCDiskDS.getRootTeamFileMetaByTeamId(mTeam.getId()) == null) {
            // Runs the create-group request synchronously on this worker thread; on success the
            // root is stored, but no reload is triggered from here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CreateGroupReqInfo reqInfo = new CreateGroupReqInfo();
                    reqInfo.setGroupId(mTeam.getId());
                    reqInfo.setCreator(AppState.getAccount());
                    CreateGroupTrans trans = new CreateGroupTrans(reqInfo);
                    // 在工作线程中同步执行
                    CreateGroupTask task = new CreateGroupTask(trans, false);
                    FileMetaResInfo resInfo = task.syncExecute();
                    if (task.isSucceed() && resInfo != null) {
                        L.d(TAG, "get root dir succeed.");
                        sCDiskDS.insertOrUpdateTeamFileMeta(TeamFileMeta.fromResInfo(resInfo));
                    } else {
                        L.d(TAG, "get root dir failed.");
                    }
                }
            }).start();
        }
    }

    protected void updateListView(List<TeamFileMeta> datas) {
        // mDatas is cleared and refilled in place rather than replaced, so any holder of this list
        // reference sees the new rows.
        mDatas.clear();
        mDatas.addAll(datas);
        // 显示“空”界面
        if (mDatas == null) {
            onListViewEmpty(true);
        } else if (mDatas.isEmpty()) {
            onListViewEmpty(true);
            // 没有数据展示时，也要调用notifyDataSetChanged
            setOrNofityAdapter();
        } else {
            onListViewEmpty(false);
            setOrNofityAdapter();
        }
    }

    protected void onListViewEmpty(boolean isEmpty) {
        if (isEmpty) {
            mListView.setVisibility(View.GONE);
            // 只有当mIsDataPulled为true的时候，才显示空文件夹
            if (mIsDataPulled) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void setOrNofityAdapter() {
        // The adapter is created lazily from the subclass on the first delivered result and only
        // notified afterwards.
        if (mAdapter == null) {
            mAdapter = getAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    protected void createFolder() {
        // getCurrentDir falls back to the stored root, which is null until the root has been
        // fetched.
        if (getCurrentDir() == null) {
            ToastUtils.showToast(this, R.string.error_no_root_dir);
            return;
        }
        TeamFileMeta emptyMeta = new TeamFileMeta();
        emptyMeta.setName(getString(R.string.team_file));
        TeamFileMeta toCreateFileMeta = new TeamFileMeta();
        toCreateFileMeta.setGroupId(mTeam.getId());
        toCreateFileMeta.setDir(true);
        // 当前用户正在浏览的是哪一个文件夹，create new folder就属于那一个文件夹
        toCreateFileMeta.setParentId(getCurrentDir().getFileId());
        TeamFileBrowserHelper.OperationParam<TeamFileMeta> param =
                new TeamFileBrowserHelper.OperationParam<TeamFileMeta>(
                        TeamFileBrowserHelper.OPERATION_TYPE.CREATE_FOLDER, toCreateFileMeta,
                        emptyMeta, null, this);
        // The helper reports back through onOperationDone, which reloads local rows and pulls from
        // the server.
        mHelper.performOperation(param);
    }

    /**
     * 获取当前正在浏览的目录对应的model，从mPaths中取，否则取根目录。
     */
    protected TeamFileMeta getCurrentDir() {
        // The top of mPaths is the folder being browsed; an empty stack means the root.
        if (mPaths != null && !mPaths.isEmpty()) {
            return mPaths.peek();
        } else {
            return sCDiskDS.getRootTeamFileMetaByTeamId(mTeam.getId());
        }
    }

    /**
     * 复制一份路径栈，再拼接当前浏览路径
     */
    private String getPath() {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append("/");
        // Stack iterates bottom to top, so copying keeps the order; for example, folders A then B
        // give "/A/B/".
        ArrayList<TeamFileMeta> copyStack = new ArrayList<TeamFileMeta>(mPaths);
        for (TeamFileMeta dirMeta : copyStack) {
            pathBuilder.append(dirMeta.getName() + "/");
        }
        return pathBuilder.toString();
    }

    @Override
    public void onReceiveRemote(Remote r) {
        if (r == null) {
            return;
        }
        // Only these what/action codes are handled, and they are passed to CloudDiskUtils together
        // with the current team.
        if (r.getWhat() == 20000) {
            int action = r.getAction();
            if (action == 20006 || action == 20007) {
                CloudDiskUtils.handleTeamRemovedOrKickOff(this, r, mTeam);
            }
        }
    }

    @Override
    public void onOperationDone(boolean succeed, TeamFileBrowserHelper.OperationParam param) {
        // Reloads whether or not the operation succeeded.
        loadData(true);
    }

    @Override
    public void onBackPressed() {
        if (mPaths.size() > 0) {
            // 在回退的时候，抛出当前路径的加载记录mDirRecords.push(LoadRecord)
            if (mDirRecords.size() > 0) {
                mDirRecords.pop();
            }
            mPaths.pop();
            // 重新加载数据
            loadData(true);
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Footer taps never arrive here because the footer was added as not selectable, so the
        // item is always a TeamFileMeta row.
        final TeamFileMeta meta = (TeamFileMeta) mAdapter.getItem(position);
        // 点击文件夹进入文件夹
        if (meta.isDir()) {
            // Entering a folder pushes both the path and a fresh one-page record, and resets
            // mIsDataPulled so the empty view waits for this folder's pull.
            mPaths.push(meta);
            // 进入文件夹的时候，为该文件夹新建一条浏览记录
            mDirRecords.push(new LoadRecord(0, 0, 1));
            // 新的文件夹下，数据还没有拉取，设置mIsDataPulled为false
            mIsDataPulled = false;
            // 如果文件夹下没有文件夹和文件，显示加载框
            if (sCDiskDS.getTeamFilesCountInDir(meta.getGroupId(), meta.getFileId()) == 0) {
                LoadingDialog.show(this, getString(R.string.is_loading), true);
            }
            // 加载本地数据，并拉取服务器数据
            loadData(true);
        } else if (meta.isDirty()) {
            // 点击脏文件进行上传
            List<TeamFileMeta> files = new ArrayList<TeamFileMeta>();
            files.add(meta);
            try {
                UploadTeamFileTaskManager.getInstance().upload(files);
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                L.e(this, "upload " + meta.getName() + " failed.");
            }
        } else {
            // 点击文件跳转到查看器
            Intent intent;
            String fileName = meta.getName();
            // The viewer is picked by file name alone: image, office document, or a generic
            // viewer.
            if (TeamFileUtil.isImage(fileName)) {
                // 图片
                intent = new Intent(this, TeamImageFileViewerActivity.class);
            } else if (TeamFileUtil.isOfficeFile(fileName)) {
                // office
                intent = new Intent(this, TeamOfficeFileViewerActivity.class);
            } else {
                // others
                intent = new Intent(this, TeamFileViewerActivity.class);
            }
            intent.putExtra("file_meta", meta);
            // The viewer receives the slash-joined folder names from getPath as the file's
            // location.
            intent.putExtra("file_path", getPath());
            startActivityForResult(intent, 8009);
        }
    }

    /**
     * 创建加载器，标记加载开始
     */
    @Override
    public Loader<List<TeamFileMeta>> onCreateLoader(int id, Bundle args) {
        long dirId = mEntranceDirId;
        // 如果有文件夹浏览记录，取出文件夹的id，否则，取mEntranceDirId
        if (!mPaths.isEmpty()) {
            TeamFileMeta currentDir = mPaths.peek();
            dirId = currentDir.getFileId();
        }
        // 加载开始
        mIsLoadingData = true;
        // The row limit is read now, so a load-more started earlier already asks for one extra
        // page here.
        return new TeamFileLoader(this, mTeam.getId(), dirId, mBrowserMode, getNeedLoadCount());
    }

    @Override
    public void onLoadFinished(Loader<List<TeamFileMeta>> loader, List<TeamFileMeta> data) {
        // The footer is decided from how many rows came back versus how many were asked for; for
        // example, a limit of 48 returning 48 keeps it visible, while 30 hides it.
        preChangeListCursor(data != null ? data.size() : 0);
        updateListView(data);
        // 加载完成
        mIsLoadingData = false;
        // Runs after the flag is cleared so that only a finished load-more bumps the stored
        // pageCount.
        postChangeListCursor();
    }

    @Override
    public void onLoaderReset(Loader<List<TeamFileMeta>> loader) {
    }

    /**
     * Queries one folder's rows for a group in the background, using last_update_time as the
     * ordering column and a row limit, and caches the last result for redelivery.
     */
    private static class TeamFileLoader extends AsyncTaskLoader<List<TeamFileMeta>> {

        private String mGroupId;
        private long mCurrentDirId;
        private BrowserMode mMode;
        private int mLimits;
        private List<TeamFileMeta> mList;

        public TeamFileLoader(Context context, String groupId, long currentDirId, BrowserMode mode, int limits) {
            super(context);
            this.mGroupId = groupId;
            this.mCurrentDirId = currentDirId;
            this.mMode = mode;
            this.mLimits = limits;
        }

        @Override
        public List<TeamFileMeta> loadInBackground() {
            // 如果是根目录的话，需要获取根目录的id，因为取用的时候拿的数据中的id
            if (mCurrentDirId == 0) {
                TeamFileMeta meta = sCDiskDS.getRootTeamFileMetaByTeamId(mGroupId);
                if (meta != null) {
                    mCurrentDirId = meta.getFileId();
                }
            }
            Cursor cursor;
            // Select mode uses the directory-only query, so only folders can be chosen.
            if (mMode == BrowserMode.MODE_SELECT) {
                // 选择模式，只显示文件夹
                cursor = sCDiskDS.getAllDescTeamDirMetasByTeamIdAndDirId(mGroupId, mCurrentDirId, "last_update_time", mLimits);
            } else {
                cursor = sCDiskDS.getAllDescTeamFileMetasCursorByTeamIdAndDirId(mGroupId, mCurrentDirId, "last_update_time", mLimits);
            }
            LinkedList<TeamFileMeta> metas = new LinkedList<TeamFileMeta>();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        metas.addLast(TeamFileMeta.fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
                // The cursor is closed here once its rows have been copied into TeamFileMeta
                // objects.
                cursor.close();
            }
            return metas;
        }

        @Override
        public void deliverResult(List<TeamFileMeta> list) {
            // The result is cached even when stopped, so onStartLoading can hand it back later.
            mList = list;
            if (isStarted()) {
                super.deliverResult(list);
            }
        }

        @Override
        protected void onStartLoading() {
            // Cached rows are delivered at once; a new query starts only when content changed or
            // nothing is cached yet.
            if (mList != null) {
                deliverResult(mList);
            }
            // 当数据改变的时候，加载；或者mList==null的时候，加载
            if (takeContentChanged() || mList == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            // Stopping cancels any running query; onReset goes through the same path.
            cancelLoad();
        }

        @Override
        protected void onReset() {
            super.onReset();
            // Ensure the Loader is stopped
            onStopLoading();
        }
    }

    /**
     * 封装加载时候的数据
     */
    private static class LoadRecord {
        /**
         * Index of the first row on screen, as reported by onScroll.
         */
        int firstVisibleItemIndex;
        /**
         * Index of the last row on screen; when it equals the footer's position, load-more may
         * start.
         */
        int lastVisibleItemIndex;
        /**
         * Pages already loaded for this level; the query limit is this times SIZE_PER_PAGE.
         */
        int pageCount;

        public LoadRecord(int first, int last, int pageCount) {
            this.firstVisibleItemIndex = first;
            this.lastVisibleItemIndex = last;
            this.pageCount = pageCount;
        }
    }

    /**
     * 取出当前目录的记录对象
     */
    private LoadRecord getCurrentRecord() {
        return mDirRecords.peek();
    }

    /**
     * 更新当前文件夹的最新浏览（加载）记录
     */
    private void updateCurrentRecord(int first, int last, int pageCount) {
        // Changes the top record only, which belongs to the folder being browsed.
        LoadRecord record = getCurrentRecord();
        record.firstVisibleItemIndex = first;
        record.lastVisibleItemIndex = last;
        record.pageCount = pageCount;
    }

    /**
     * 更新加载更多的页脚
     */
    private void preChangeListCursor(int size) {
        int needCount = getNeedLoadCount();
        if (size < needCount && mIsMoreFooterVisible) {
            mMoreFooter.setVisibility(View.GONE);
            mIsMoreFooterVisible = false;
        } else if (size >= needCount && !mIsMoreFooterVisible) {
            mMoreFooter.setVisibility(View.VISIBLE);
            mIsMoreFooterVisible = true;
        }
    }

    /**
     * 加载数据完成，更新加载记录
     */
    private void postChangeListCursor() {
        if (mIsLoadingMore) {
            // The page count grows only after a load-more has completed, so later plain reloads
            // keep the larger window.
            getCurrentRecord().pageCount = getCurrentRecord().pageCount + 1;
            mIsLoadingMore = false;
        }
    }

    /**
     * 获取当前加载的大小
     */
    private int getNeedLoadCount() {
        // For example, with pageCount 1 a plain reload asks for 24 rows, a load-more asks for 48,
        // and afterwards pageCount becomes 2.
        LoadRecord record = getCurrentRecord();
        int pageCount = record.pageCount;
        // 如果是加载更多的情况下
        if (mIsLoadingMore) {
            return (pageCount + 1) * SIZE_PER_PAGE;
        } else {
            return pageCount * SIZE_PER_PAGE;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With a footer added, the ListView's adapter is a wrapper that counts the footer, so
        // lastItem is the footer's position.
        int lastItem = view.getAdapter().getCount() - 1;
        // 只有当滚动达到底部，并且列表是有footer的，才需要加载更多
        if (mIsMoreFooterVisible && scrollState == SCROLL_STATE_IDLE
                && getCurrentRecord().lastVisibleItemIndex == lastItem && !mIsLoadingData) {
            mIsLoadingMore = true;
            loadData(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // 记录当前可视的第一项和最后一项的下标
        updateCurrentRecord(firstVisibleItem, firstVisibleItem + visibleItemCount - 1, getCurrentRecord().pageCount);
    }
}
