/*
 * Lets the user browse external storage from its root and pick files, returning their absolute
 * paths in the "file_uris" extra with RESULT_OK. getFiles builds mDatas for mCurrentDir, skipping
 * hidden entries and ordering the PREVIOUS sentinel first below the root, then folders, then files
 * by name; refreshListView hands the list to FileAdapter. Tapping a file toggles it in
 * mSelectedFiles, subject to a blocked-name list, a size cap and a count cap taken from the
 * intent. The first selection starts an action mode whose title shows the count and whose OK
 * button sends the result. mScrollStack saves the scroll position on entering a folder and
 * restores it on going back up.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.qiye.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class FilesPickerActivity extends TActionBarActivity implements AdapterView.OnItemClickListener {
    
    /**
     * Default size cap in bytes, used when the intent has no "fileMaxSize" extra.
     */
    private static final long MAX_FILE_SIZE_FOR_MOBILE = 209715200L;
    /**
     * Default for filesCanSelectNumberMax when "fileMaxCount" is absent.
     */
    private static final int MAXE_FILES_CAN_SELECT = 10;
    /**
     * Sentinel row for going up a level. It is only compared by identity (==), so a real file
     * named mock is not mistaken for it.
     */
    private static final File PREVIOUS = new File("mock");
    
    private static final int TYPE_PREVIOUS = 0;
    private static final int TYPE_FILE = 1;
    private static final int TYPE_DIR = 2;
    private static final int VIEW_TYPE_COUNT = 3;

    private ListView mListView;
    private TextView mCurrentPathView;
    private FileAdapter mAdapter;
    private ActionModeManager mActionModeMagager;
    private List<File> mDatas;
    private File mCurrentDir;
    
    private boolean mIsInActionMode = false;
    /**
     * Holds one entry per folder entered: the first visible position of the parent list, popped on
     * return. initDatas seeds it with 0.
     */
    private Stack<Integer> mScrollStack = new Stack<Integer>();
    /**
     * Selected files, keyed by getItemId (the File's hashCode) with the absolute path as value;
     * the values become the result list.
     */
    private HashMap<Long, String> mSelectedFiles = new HashMap<Long, String>();
    
    /**
     * Holds names, not paths: a file is blocked if its getName() is in this list, whatever folder
     * it is in.
     */
    private ArrayList<String> mFilesCanNotSelect;
    // 可以最多选择的文件个数
    private int filesCanSelectNumberMax;
    // 最大可以选择的文件大小
    private long maxFileSize;
    /**
     * Team passed by the caller; onReceiveRemote only reacts when it is set.
     */
    private Team mTeam;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.add_file);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        setContentView(R.layout.activity_files_picker);
        
        // 获取传递过来的信息
        getIntentExtras();
        
        // initDatas must run before refreshListView because getFiles reads mCurrentDir, and
        // initViews must too because the refresh uses the path TextView and ListView.
        initDatas();
        initViews();
        initOther();
        
        // 初始化列表
        refreshListView(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the action mode was active when the screen paused, it is started again, refreshing
        // its title and the list. startActionMode does nothing while mMode is still set.
        if (mIsInActionMode) {
            mActionModeMagager.startActionMode();
            mActionModeMagager.updateActionbar();
            refreshListView(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes up a level, restoring the saved scroll position, until mCurrentDir is the
            // storage root; there it falls through to default handling.
            File rootDir = Environment.getExternalStorageDirectory();

            if (rootDir != null && !rootDir.equals(mCurrentDir)) {
                int scrollPosition = 0;

                try {
                    // An empty stack leaves the position at 0 instead of failing.
                    scrollPosition = mScrollStack.pop();
                } catch (EmptyStackException e) {
                    e.printStackTrace();
                }

                onPreviousDirClick();
                // setSelection must come after onPreviousDirClick, because refreshListView scrolls
                // the list back to the top.
                mListView.setSelection(scrollPosition);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void getIntentExtras() {
        Intent intent = getIntent();
        // Each limit falls back to the class default when its extra is absent.
        maxFileSize = intent.getLongExtra("fileMaxSize", MAX_FILE_SIZE_FOR_MOBILE);
        mTeam = (Team) intent.getSerializableExtra("team");
        filesCanSelectNumberMax = intent.getIntExtra("fileMaxCount", MAXE_FILES_CAN_SELECT);
        mFilesCanNotSelect = intent.getStringArrayListExtra("files_to_filter");

        // A missing extra becomes an empty list, so the contains check in FileAdapter.onItemClick
        // has a list to search.
        if (mFilesCanNotSelect == null) {
            mFilesCanNotSelect = new ArrayList<String>(1);
        }
    }

    private void initViews() {
        mCurrentPathView = (TextView) this.findViewById(R.id.current_path);
        mListView = (ListView) this.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);
    }

    private void initDatas() {
        mScrollStack.push(0);
        mCurrentDir = Environment.getExternalStorageDirectory();
    }
    
    private void initOther() {
        mActionModeMagager = new ActionModeManager();
    }
    
    /**
     * With isClearMarks true the current selection is dropped first; with false, selections
     * persist across folder changes. The adapter is created on the first non-empty listing, and
     * later refreshes notify it and scroll to the top.
     */
    private void refreshListView(boolean isClearMarks) {
        mCurrentPathView.setText(mCurrentDir.getAbsolutePath());
        
        mDatas = getFiles();
        
        if(mDatas != null && !mDatas.isEmpty()){
            if(isClearMarks){
                mSelectedFiles.clear();
            }
            
            if (mAdapter == null) {
                mAdapter = new FileAdapter();
                mListView.setAdapter(mAdapter); 
            } else {
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(0);
            }
        }
    }

    private List<File> getFiles() {
        List<File> files = new ArrayList<File>();
        
        File rootDir = Environment.getExternalStorageDirectory();
        
        // PREVIOUS is added whenever mCurrentDir is not the storage root, and FILE_COMPARATOR
        // keeps it first.
        if (rootDir != null && !rootDir.equals(mCurrentDir)) {
            files.add(PREVIOUS);
        }
        
        if (mCurrentDir == null) {
            return null;
        }

        File[] tmp = mCurrentDir.listFiles();
        
        if (tmp != null) {
            for (File file : tmp) {
                // Names starting with a dot are left out of the listing.
                if (!file.getName().startsWith(".")) {
                  files.add(file);
                }
            }
        }

        Collections.sort(files, FILE_COMPARATOR);
        return files;
    }

    private void onPreviousDirClick() {
        File rootDir = Environment.getExternalStorageDirectory();

        if (rootDir != null && !rootDir.equals(mCurrentDir)) {
            // The guard keeps navigation from climbing above the storage root.
            mCurrentDir = mCurrentDir.getParentFile();
            refreshListView(false);
        }
    }

    private void sendSelectedFileResult(ActionMode mode) {
        // 返回选中的文件
        ArrayList<String> selectedList = new ArrayList<String>();
        // The paths are copied out before the mode is finished, because onDestroyActionMode clears
        // mSelectedFiles.
        for (String str : mSelectedFiles.values()) {
            selectedList.add(str);
        }
        // mode is null on the single-file path, where the result is sent without an action mode.
        if (mode != null) {
            mode.finish();
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("file_uris", selectedList);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    private class FileAdapter extends BaseAdapter{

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
            // Ids are the File's hashCode and double as keys of mSelectedFiles, so a selection
            // follows the file, not its row position after sorting or navigation.
            return getItem(position) != null ? getItem(position).hashCode() : 0;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }
        
        @Override
        public int getItemViewType(int position) {
            // The sentinel is matched by identity; every other entry is classified by isDirectory.
            if (getItem(position) == PREVIOUS) {
                return TYPE_PREVIOUS;
            } else if (((File) getItem(position)).isDirectory()) {
                return TYPE_DIR;
            } else {
                return TYPE_FILE;
            }
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            
            if (convertView == null) {
                // All three row types share one layout; only the text, the icon and, for files,
                // the selection state differ.
                convertView = getLayoutInflater().inflate(R.layout.files_picker_list_item, null);
            }

            ImageView fileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
            TextView fileName = (TextView) convertView.findViewById(R.id.file_name);
            ImageView selectedIndicator = (ImageView) convertView.findViewById(R.id.selected_indicator);
            
            View marginDivider = convertView.findViewById(R.id.margin_divider);
            View fullDivider = convertView.findViewById(R.id.full_divider);
    
            // The last row gets the full-width divider and the others the indented one; this is
            // set on every bind since rows are recycled.
            if (position == mDatas.size() - 1) {
                marginDivider.setVisibility(View.GONE);
                fullDivider.setVisibility(View.VISIBLE);
            } else {
                marginDivider.setVisibility(View.VISIBLE);
                fullDivider.setVisibility(View.GONE);
            }
    
            if (type == TYPE_PREVIOUS) {
                fileName.setText(R.string.previous_dir);
                fileIcon.setImageResource(R.drawable.arrow);
            } else if (type == TYPE_DIR) {
                fileName.setText(((File) getItem(position)).getName());
                fileIcon.setImageResource(R.drawable.file_folder);
            } else {
                File file = (File) getItem(position);
                fileName.setText(file.getName());
                fileIcon.setImageResource(TeamFileUtil.getFileLargeIconResourceId(file.getName()));
                
                // Only file rows show selection; folders and the Previous row can't be selected.
                if (isItemSelected(position)) {
                    convertView.setBackgroundResource(R.color.color_f5f5f5);
                    selectedIndicator.setVisibility(View.VISIBLE);
                } else {
                    convertView.setBackgroundResource(R.color.white);
                    selectedIndicator.setVisibility(View.GONE);
                }
            }
    
            return convertView;
        }
        
        private boolean isItemSelected(int position) {
            // The id is boxed to Long to match the map's key type.
            return mSelectedFiles.keySet().contains((Long) getItemId(position));
        }

        /**
         * Checks run in order: blocked name, size over maxFileSize (bytes from File.length()),
         * then the count limit, which only blocks adding. Example: with a limit of 10 and 10
         * selected, tapping an unselected file shows the hint, while tapping a selected one
         * removes it.
         */
        public void onItemClick(int position, View view) {
            File file = (File) getItem(position);
            if(mFilesCanNotSelect.contains(file.getName())){
                ToastUtils.showToast(FilesPickerActivity.this,R.string.file_can_not_pick);
                return;
            }
            
            if (file.length() > maxFileSize) {
                ToastUtils.showToast(FilesPickerActivity.this,
                        getString(R.string.error_file_too_large, FileUtil.formatFileSize(maxFileSize)));
                return;
            }

            if(mSelectedFiles.size() == filesCanSelectNumberMax && !isItemSelected(position)){
                ToastUtils.showToast(FilesPickerActivity.this, getResources().getString(R.string.num_files_can_select_hint_pre)
                        + filesCanSelectNumberMax
                        + getResources().getString(R.string.num_files_can_select_hint_suffix));
                return;
            }
            
            boolean select = !isItemSelected( position);
            
            long id = getItemId(position);
            
            // The tapped view is updated directly instead of rebinding the whole list.
            ImageView selectedIndicator = (ImageView) view.findViewById(R.id.selected_indicator);
            if (select) {
                mSelectedFiles.put(id, file.getAbsolutePath());
                view.setBackgroundResource(R.color.color_f5f5f5);
                selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                mSelectedFiles.remove(id);
                view.setBackgroundResource(R.color.white);
                selectedIndicator.setVisibility(View.GONE);
            }
            
            // 如果当且仅可以选择一个文件
            if(mSelectedFiles.size() == filesCanSelectNumberMax && 1 == filesCanSelectNumberMax){
                // With a limit of one, the first selection returns the result at once, without
                // opening an action mode.
                sendSelectedFileResult(null);
            } else{
                // The first selection opens the action mode; later toggles only refresh its title.
                if (!mIsInActionMode) {
                    mActionModeMagager.startActionMode();
                } else {
                    mActionModeMagager.updateActionbar();
                }
            }
        }
    }
    
    // 可以对文件进行操作时的动作条
    private class ActionModeManager implements ActionMode.Callback {
        /**
         * Set in onCreateActionMode and cleared in onDestroyActionMode; non-null means a mode is
         * showing.
         */
        private ActionMode mMode;

        private int mScrollPos = 0;

        public ActionModeManager() {
        }

        public void startActionMode() {
            // Prevents opening a second action mode while one is active.
            if (mMode == null) {
                FilesPickerActivity.this.startActionMode(this);
            }
        }

        public void updateActionbar() {

            if (mIsInActionMode && mMode != null) {

                mScrollPos = mListView.getFirstVisiblePosition();

                int selectedCount = mSelectedFiles.size();

                // At zero selections the mode is finished; onDestroyActionMode then clears the
                // flag and redraws the list.
                if (selectedCount > 0) {
                    String title = String.format(getString(R.string.already_select),
                            String.valueOf(selectedCount));
                    mMode.setTitle(title);
                } else if (selectedCount == 0) {

                    mMode.finish();
                }
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mMode = mode;
            getMenuInflater().inflate(R.menu.menu_files_picker, menu);

            // The OK button lives in the menu item's action view, so its click listener is
            // attached here rather than handled through onActionItemClicked.
            View customView = menu.findItem(R.id.menu_ok).getActionView();
            Button okBtn = (Button) customView.findViewById(R.id.btn_ok);

            if (okBtn != null) {
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendSelectedFileResult(mMode);
                    }
                });
            }

            mIsInActionMode = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {

            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
            mScrollPos = mListView.getFirstVisiblePosition();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // However the mode ends, whether by OK, back or zero selections, all selections are
            // dropped and rows are redrawn without indicators.
            mMode = null;
            mIsInActionMode = false;
            mSelectedFiles.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The view type drives the click: a file toggles selection, Previous goes up with the
        // saved scroll position, and a folder saves the scroll position and descends.
        int type = mAdapter.getItemViewType(position);

        if (type == TYPE_FILE) {
            mAdapter.onItemClick(position, view);
            // Refreshes the count in the title after the toggle; it does nothing until the action
            // mode is active.
            mActionModeMagager.updateActionbar();
        } else if (type == TYPE_PREVIOUS) {
            int scrollPosition = 0;

            try {
                scrollPosition = mScrollStack.pop();
            } catch (EmptyStackException e) {
                e.printStackTrace();
            }

            onPreviousDirClick();
            mListView.setSelection(scrollPosition);
        } else if (type == TYPE_DIR) {
            int scrollPosition = mListView.getFirstVisiblePosition();
            // The position is pushed before mCurrentDir changes, so going back can restore the
            // place in the parent list.
            mScrollStack.push(scrollPosition);

            mCurrentDir = (File) mAdapter.getItem(position);
            refreshListView(false);
        }
    }

    private final Comparator<File> FILE_COMPARATOR = new Comparator<File>() {

        @Override
        public int compare(File file1, File file2) {
            // PREVIOUS sorts before everything, then folders before files, then names by
            // case-sensitive String.compareTo.
            if (file1 == PREVIOUS) {
                return -1;
            }

            if (file2 == PREVIOUS) {
                return 1;
            }

            if (file1.isDirectory() && !file2.isDirectory()) {
                return -1;
            }

            if (file2.isDirectory() && !file1.isDirectory()) {
                return 1;
            }

            return file1.getName().compareTo(file2.getName());
        }
    };
    
    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote == null) {
            return;
        }

        if (remote.getWhat() == 20000) {
            int action = remote.getAction();

            if (action == 20006 || action == 20007) {
                // Reacts only to the listed what/action codes and only when a team was passed in,
                // handing both to CloudDiskUtils.handleTeamRemovedOrKickOff.
                if (mTeam != null) {
                    CloudDiskUtils.handleTeamRemovedOrKickOff(this, remote, mTeam);
                }
            }
        }
    }
}
