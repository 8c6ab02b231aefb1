/*
 * Lets the user pick a folder on external storage as the download destination for the cloud-disk
 * file passed in the "file_meta" extra. onCreate checks storage. initData then sets both the
 * current folder and the fixed root to the storage directory, initUI wires the list and button,
 * and updateUI redraws from mPath. Each navigation step (row tap, Previous row, back key) changes
 * mPath and calls updateUI again. DirAdapter holds the sorted subfolder array and a root flag,
 * both written directly by updateUI. The download button returns the chosen folder joined with the
 * file's name as "download_dst_file_path" with RESULT_OK.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.storage.StorageManager;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DirPickerActivity extends TActionBarActivity {

   private TextView mPathTv;
    private ListView mListView;

    private File mPath;
    private File mRoot;
    private DirAdapter mAdapter;
    private Button mDownloadBtn;
    private TeamFileMeta mFileMeta;

    /**
     * Puts directories before other entries, then orders by name with String.compareTo, which is
     * case-sensitive, so uppercase letters sort before lowercase. Since updateUI lists only
     * directories, here it reduces to name order.
     */
    private final Comparator<File> COMPARATOR = new Comparator<File>() {

        @Override
        public int compare(File file1, File file2) {
            if (file1.isDirectory() && !file2.isDirectory()) {
                return -1;
            } else if (file2.isDirectory() && !file1.isDirectory()) {
                return 1;
            } else {
                return file1.getName().compareTo(file2.getName());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dir_picker);
        getSupportActionBar().setTitle(R.string.title_download_to_local);

        // When storage is missing, checkSdCard has already called finish(), so view setup is
        // skipped. The order initData, initUI, updateUI matters because updateUI needs mPath,
        // mRoot and mAdapter.
        if (checkSdCard()) {
            initData();
            initUI();
            updateUI();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks one level up toward mRoot and consumes the key. At the root, or if initData
        // never ran, it falls through so the default back handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPath != null && mRoot != null) {
                if (!mPath.equals(mRoot)) {
                    mPath = mPath.getParentFile();
                    updateUI();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private boolean checkSdCard() {
        if (!StorageManager.isExternalStorageAvailable()) {
            ToastUtils.showToast(this, R.string.sdcard_not_exist_error);
            finish();
            return false;
        }

        return true;
    }

    private void initData() {
        // mFileMeta is read later for the destination file name and for the group id in
        // onReceiveRemote.
        mFileMeta = (TeamFileMeta) getIntent().getSerializableExtra("file_meta");
        mPath = Environment.getExternalStorageDirectory();
        // mRoot stays fixed; it bounds back navigation and decides whether the adapter shows a
        // Previous row.
        mRoot = mPath;

        if (mRoot == null) {
            finish();
        }
    }

    private void initUI(){
        mPathTv = (TextView) this.findViewById(R.id.path);
        mListView = (ListView) this.findViewById(android.R.id.list);
        mDownloadBtn = (Button) this.findViewById(R.id.download);

        mAdapter = new DirAdapter(this, new File[0], true);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = mAdapter.getItem(position);

                // The Previous row is only offered when mPath differs from mRoot, so moving to the
                // parent stays within the root.
                if (item instanceof DirAdapter.Previous) {
                    mPath = mPath.getParentFile();
                    updateUI();
                } else if (item instanceof File) {
                    File file = (File) item;

                    if (file.isDirectory()) {
                        mPath = file;
                        updateUI();
                    }
                }
            }
        });

        mDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDownloadClick(view);
            }
        });
    }

    private void onDownloadClick(View view) {
        Intent intent = new Intent();
        // The result is the current folder, a separator and the remote file name, e.g.
        // /storage/emulated/0/Download + / + report.pdf.
        intent.putExtra("download_dst_file_path", mPath.getAbsolutePath() + File.separator + mFileMeta.getName());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void updateUI() {
        // Shows the path as a breadcrumb: the leading slash is dropped and the remaining
        // separators become '>', so /storage/emulated/0 is shown as storage>emulated>0.
        String newPath = mPath.getAbsolutePath().substring(1);
        newPath = newPath.replace("/", ">");
        mPathTv.setText(newPath);

        // Only subfolders are listed, since a folder is being chosen. listFiles returns null when
        // the folder can't be read; that becomes an empty array so the adapter never holds null.
        File[] files = mPath.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    return true;
                }

                return false;
            }
        });

        if (files == null) {
            files = new File[0];
        }

        sortFiles(files);
        mAdapter.mFiles = files;

        // Comparing absolute paths decides whether the Previous row is added; true at the root
        // hides it.
        if (mPath.getAbsolutePath().equals(mRoot.getAbsolutePath())) {
            mAdapter.mIsInRootDir = true;
        } else {
            mAdapter.mIsInRootDir = false;
        }

        // mFiles and mIsInRootDir are assigned directly, so this notify is what makes the list
        // pick up the new rows and count.
        mAdapter.notifyDataSetChanged();
    }

    private void sortFiles(File[] files) {
        List<File> fileList = new ArrayList<File>();

        for (File file : files) {
            fileList.add(file);
        }

        // toArray writes back into the same array because the list has exactly files.length
        // elements, so the caller's array ends up sorted in place.
        Collections.sort(fileList, COMPARATOR);
        fileList.toArray(files);
    }


    /**
     * Row mapping depends on mIsInRootDir: below the root, position 0 is a Previous placeholder
     * and folder rows shift by one. Example: three subfolders below the root give getCount 4, and
     * position 2 maps to mFiles[1].
     */
    private class DirAdapter extends BaseAdapter {
        public static final int TYPE_PREVIOUS = 0;
        public static final int TYPE_FILE = 1;
        public static final int TYPE_COUNT = 2;

        public File[] mFiles;
        public boolean mIsInRootDir;

        private Context mContext;
        private LayoutInflater mInflater;

        public DirAdapter(Context context, File[] files, boolean isInRootDir) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mFiles = files;
            mIsInRootDir = isInRootDir;
        }

        @Override
        public boolean isEnabled(int position) {
            Object item = getItem(position);

            if (item instanceof File) {
                File file = (File) item;

                if (!file.isDirectory()) {
                    return false;
                }
            }

            return super.isEnabled(position);
        }

        @Override
        public int getCount() {
            if (mIsInRootDir) {
                return mFiles.length;
            } else {
                return mFiles.length + 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the ListView recycle Previous and folder rows separately, so the
            // convertView handed to getView has the layout matching the row's type.
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            if (!mIsInRootDir && position == 0) {
                return TYPE_PREVIOUS;
            }

            return TYPE_FILE;
        }

        @Override
        public Object getItem(int position) {
            if (mIsInRootDir) {
                return mFiles[position];
            } else {
                if (position == 0) {
                    // A new Previous is made on each call; callers only test it with instanceof,
                    // never by identity.
                    return new Previous();
                } else {
                    return mFiles[position - 1];
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);

            View view = null;

            if (null == convertView) {
                if (getItemViewType(position) == TYPE_PREVIOUS) {
                    view = inflatePreviousItem(parent);
                } else {
                    view = inflateFileItem(parent);
                }
            } else {
                view = convertView;
            }

            if (getItemViewType(position) == TYPE_PREVIOUS) {
                fillPreviousItem(view);
            } else {
                fillFileItem(view, (File) item, position);
            }

            return view;
        }

        private View inflatePreviousItem(ViewGroup parent) {
            return mInflater.inflate(R.layout.previous_path_item, parent, false);
        }

        private View inflateFileItem(ViewGroup parent) {
            return mInflater.inflate(R.layout.view_simple_file_list_item, parent, false);
        }

        private void fillPreviousItem(View view) {
            TextView tv = (TextView) view.findViewById(R.id.file_name);
            tv.setText(R.string.previous_dir);
        }

        private void fillFileItem(View view, File file, int position) {
            TextView nameView = (TextView) view.findViewById(R.id.file_name);
            View marginDivider = view.findViewById(R.id.margin_divider);
            View fullDivider = view.findViewById(R.id.full_divider);

            // The last row shows the full-width divider and the others the indented one. This is
            // set on every bind because recycled views keep the previous row's visibility.
            if (position == (getCount() - 1)) {
                marginDivider.setVisibility(View.GONE);
                fullDivider.setVisibility(View.VISIBLE);
            } else {
                marginDivider.setVisibility(View.VISIBLE);
                fullDivider.setVisibility(View.GONE);
            }

            nameView.setText(file.getName());
        }

        public class Previous {
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (remote == null) {
            return;
        }

        // Only the listed what/action codes are handled. The team is looked up by the file's group
        // id and passed with the remote to CloudDiskUtils.handleTeamRemovedOrKickOff.
        if (remote.getWhat() == 20000) {
            int action = remote.getAction();

            if (action == 20006 || action == 20007) {
                Team team = TeamCache.getInstance().getTeam(mFileMeta.getGroupId());
                CloudDiskUtils.handleTeamRemovedOrKickOff(this, remote, team);
            }
        }
    }
}
