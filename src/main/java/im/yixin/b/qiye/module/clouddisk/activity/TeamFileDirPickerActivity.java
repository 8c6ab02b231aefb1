/*
 * Lets the user pick a destination folder in a team's cloud disk, reusing the base browser's
 * folder navigation in select mode. Folders whose ids arrive in "files_to_filter" cannot be
 * entered, and each navigation updates the title and the up arrow. "Move here" returns the folder
 * being browsed as "target_dir_meta" with RESULT_OK. The overridden hooks add the extras, the two
 * buttons, the title logic, the adapter and a cancel menu item.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.model.common.BrowserMode;
import im.yixin.b.qiye.module.clouddisk.adpter.TeamFileDirPickerAdapter;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.viewholder.FileSimpleViewHolder;
import im.yixin.qiye.R;

import java.util.List;
import java.util.Set;

/**
 * 群文件目录选择
 */
public class TeamFileDirPickerActivity extends BaseTeamFileBrowserActivity implements View.OnClickListener, ViewHolderProvider {

    private ActionBar mActionBar;
    private Button mCreateFolderBtn;
    private Button mMoveHereBtn;
    /**
     * Ids of folders that cannot be chosen; null when the extra is absent, in which case every
     * folder can be entered.
     */
    private Set<Long> mDirsCanNotSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar = getSupportActionBar();
    }

    @Override
    protected void getIntentExtras() {
        super.getIntentExtras();
        // An unchecked cast: the extra must be a Set of Long ids comparable with getFileId().
        mDirsCanNotSelect = (Set<Long>) getIntent().getSerializableExtra("files_to_filter");
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_team_file_dir_picker;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mCreateFolderBtn = (Button) findViewById(R.id.create_folder);
        mCreateFolderBtn.setOnClickListener(this);
        mMoveHereBtn = (Button) findViewById(R.id.move_here);
        mMoveHereBtn.setOnClickListener(this);
    }

    @Override
    protected void updateListView(List<TeamFileMeta> datas) {
        super.updateListView(datas);
        // 设置actionbar标题

        TeamFileMeta currentDir = getCurrentDir();
        String currentDirName;
        String prefixTitle = getString(R.string.title_move_to);
        // The title is left alone when there is no current folder. The root folder, named "/", is
        // titled with the team name and a team-file suffix; any other folder shows its own name
        // after the move-to prefix.
        if (currentDir != null) {
            if (!TextUtils.equals("/", currentDir.getName())) {
                currentDirName =  currentDir.getName();
                mActionBar.setTitle(prefixTitle + " " + currentDirName);
            } else {
                currentDirName = mTeam.getName();
                String displayName = prefixTitle + " " + currentDirName + " " + getString(R.string.team_file);
                mActionBar.setTitle(displayName);
            }
        }
    }

    @Override
    protected BaseListAdapter getAdapter() {
        return new TeamFileDirPickerAdapter(this, mDatas, this);
    }

    @Override
    void setBrowserMode() {
        mBrowserMode = BrowserMode.MODE_SELECT;
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        return FileSimpleViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.create_folder:
            createFolder();
            break;
        case R.id.move_here:
            Intent intent = new Intent();
            // The result is the folder being browsed, not a tapped row.
            intent.putExtra("target_dir_meta", getCurrentDir());
            setResult(Activity.RESULT_OK, intent);
            finish();
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 过滤掉不能选择的
        if (mDirsCanNotSelect != null && mDirsCanNotSelect.contains(mDatas.get(position).getFileId())) {
            // A filtered folder shows a toast and is not opened; position indexes mDatas directly.
            ToastUtils.showToast(this, R.string.file_can_not_select);
            return;
        }

        // 刷新menu显示
        invalidateOptionsMenu();
        // The menu is invalidated first so that onCreateOptionsMenu runs again and sets the up
        // arrow for the folder being entered.
        super.onItemClick(parent, view, position, id);
    }

    @Override
    public void onBackPressed() {
        // 刷新menu显示
        invalidateOptionsMenu();

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 如果当前处于根目录，不显示返回键
        TeamFileMeta currentDir = getCurrentDir();
        if (currentDir != null) {
            // A parent id of 0 marks the root, where the up arrow is hidden.
            if (currentDir.getParentId() == 0) { // 根目录
                mActionBar.setDisplayHomeAsUpEnabled(false);
            } else {
                mActionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        getMenuInflater().inflate(R.menu.menu_team_file_dir_picker, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_cancel);

        // The cancel item uses a custom text view, so its click listener sits on that view;
        // tapping it finishes without setting a result, so the caller gets RESULT_CANCELED.
        menuItem.setActionView(R.layout.layout_menu_text_item);

        View actionView = menuItem.getActionView();
        TextView title = (TextView) actionView.findViewById(R.id.title);
        title.setText(R.string.cancel);

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        return true;
    }

}
