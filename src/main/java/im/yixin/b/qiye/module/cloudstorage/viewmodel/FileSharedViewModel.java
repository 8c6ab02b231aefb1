/*
 * Tracks the target directory while the file held by CloudContext is being moved. It publishes
 * through directoryState whether that directory is forbidden, the file's own parent, the file
 * itself, a place on a path through the file, or a normal target. setEssentialInfo or setDirId
 * must run first; every setDirId recomputes the state in onDirChanged, using the full path from
 * getFullPathRecords (a root record with id 0 followed by pathRecords). moveFile sends a request
 * for the current directory and returns moveFileLiveData, which is filled when onReceiveRemote
 * gets action 2149. fileCreated is a separate signal set by notifyFileCreated.
 */
package im.yixin.b.qiye.module.cloudstorage.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import im.yixin.b.qiye.application.FNViewModel;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.common.BrowserMode;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.module.cloudstorage.CloudContext;
import im.yixin.b.qiye.module.cloudstorage.CloudStorageHelper;
import im.yixin.b.qiye.module.cloudstorage.FilePermissionManager;
import im.yixin.b.qiye.module.cloudstorage.activity.UpdateFileNameActivity;
import im.yixin.b.qiye.module.cloudstorage.model.DirectoryState;
import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;
import im.yixin.b.qiye.module.cloudstorage.model.PathRecord;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.trans.MoveFileTrans;

import java.util.Stack;

public class FileSharedViewModel extends FNViewModel {
    private static final String TAG = "FileSharedViewModel";

    private CloudContext cloudContext;

    private MutableLiveData<DirectoryState> directoryState = new MutableLiveData<>();

    private BrowserMode browserMode;
    private int mDiskType;
    private long mDirId;
    /**
     * Path below the root. getFullPathRecords ignores it while mDirId is 0.
     */
    private Stack<PathRecord> pathRecords;

    private MutableLiveData<MoveFileTrans> moveFileLiveData = new MutableLiveData<>();

    private MutableLiveData<Boolean> fileCreated = new MutableLiveData<>();


    public FileSharedViewModel(Application application) {
        super(application);
        cloudContext = CloudContext.getInstance();
    }

    public LiveData<DirectoryState> observeDirectoryState() {
        return directoryState;
    }

    /**
     * setDirId comes last because onDirChanged reads mDiskType and pathRecords, which must already
     * be assigned.
     */
    public void setEssentialInfo(BrowserMode browserMode, int diskType, long dirId, Stack<PathRecord> pathRecords) {
        this.browserMode = browserMode;
        this.mDiskType = diskType;
        this.pathRecords = pathRecords;
        setDirId(dirId);
    }

    public void setDirId(long dirId) {
        mDirId = dirId;
        onDirChanged();
    }

    public int getDiskType() {
        return mDiskType;
    }

    public long getDirId() {
        return mDirId;
    }

    public Stack<PathRecord> getPathRecords() {
        return pathRecords;
    }

    /**
     * Always starts with a root record (id 0, empty name, current disk type). For example, dirId 0
     * gives [root], and dirId 7 with pathRecords [A, B] gives [root, A, B]. A non-zero dirId with
     * empty pathRecords logs an error and returns only [root], which onDirChanged then treats as
     * the root.
     */
    public Stack<PathRecord> getFullPathRecords() {
        Stack<PathRecord> fullPathStack = new Stack<>();
        fullPathStack.add(new PathRecord(0L, "", mDiskType));
        if (getDirId() != 0L) {
            if (pathRecords != null && pathRecords.size() > 0) {
                fullPathStack.addAll(pathRecords);
            } else {
                Logger.e(TAG, "DirId:" + getDirId() + " but fullPathStack isEmpty");
            }
        }
        return fullPathStack;
    }

    /**
     * 创建文件夹
     *
     * @param context 上下文
     */
    public void createFolder(Object context) {
        UpdateFileNameActivity.createFolder(context, mDirId, mDiskType, 16);
    }

    /**
     * 检查移动的文件是否存在同名文件
     */
    public boolean checkMoveFileDuplicated() {
        // Compares the moved file's name and directory flag against the entries of the current
        // target directory in mDiskType.
        return CloudDiskUtils.checkFilenameDuplicated(mDiskType, mDirId, cloudContext.getActionFile().getFileName(), cloudContext.getActionFile().isDirectory());
    }

    public LiveData<MoveFileTrans> observeMoveFile() {
        return moveFileLiveData;
    }

    /**
     * 移动文件
     *
     * @param overWriteIfExisted 是否覆盖已存在的文件
     */
    public LiveData<MoveFileTrans> moveFile(boolean overWriteIfExisted) {
        // The second argument is true only when mDiskType is 0. The result arrives later in
        // moveFileLiveData through onReceiveRemote.
        FNHttpClient.moveFile(cloudContext.getActionFile().getId(), isCropType(), mDirId, overWriteIfExisted);
        return moveFileLiveData;
    }

    private boolean isCropType() {
        return mDiskType == 0;
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        super.onReceiveRemote(remote);
        switch (remote.getAction()) {
            case 2149:
                MoveFileTrans moveFileTrans = (MoveFileTrans) remote.getPayload();
                moveFileLiveData.setValue(moveFileTrans);
                break;
            default:
                break;
        }
    }

    /**
     * True when the top of the stack is the file's parent on the same disk type, meaning the
     * target is where the file already sits.
     */
    public static boolean inSameDirectory(FileMetaData file, Stack<PathRecord> fullPathStack) {
        if (file == null) {
            return false;
        }
        if (fullPathStack == null || fullPathStack.isEmpty()) {
            return false;
        }
        long fileParentDirId = file.getParentId();
        PathRecord lastDir = fullPathStack.peek();
        return lastDir.getId() == fileParentDirId && file.getDiskType() == lastDir.getDiskType();
    }


    /**
     * True only for a directory whose own id and disk type match the top of the stack, meaning the
     * target is the folder being moved.
     */
    public static boolean inSelfDirectory(FileMetaData file, Stack<PathRecord> fullPathStack) {
        if (file == null || !file.isDirectory()) {
            return false;
        }
        if (fullPathStack == null || fullPathStack.isEmpty()) {
            return false;
        }

        long fileDirId = file.getId();
        PathRecord lastDir = fullPathStack.peek();
        return lastDir.getId() == fileDirId && file.getDiskType() == lastDir.getDiskType();
    }

    /**
     * Scans every record, including the root, from bottom to top. For example, folder 5 with path
     * [root 0, 5, 9] returns true because 5 appears on the path.
     */
    public static boolean inSubDirectory(FileMetaData file, Stack<PathRecord> fullPathStack) {
        if (file == null || !file.isDirectory()) {
            return false;
        }
        if (fullPathStack == null || fullPathStack.isEmpty()) {
            return false;
        }

        long fileDirId = file.getId();
        for (PathRecord pathRecord : fullPathStack) {
            if (pathRecord.getId() == fileDirId && file.getDiskType() == pathRecord.getDiskType()) {
                return true;
            }
        }
        return false;
    }

    /**
     * For disk type 0 only, permissions are checked first, and FORBIDDEN returns before any
     * location check. At the root (stack size 1), the user must be admin-or-member or pass
     * isCorpRootAdminAbove. Deeper down, the decision uses the role on fullPathStack.get(1), the
     * first directory below the root, whatever the current depth.
     */
    private void onDirChanged() {
        Stack<PathRecord> fullPathStack= getFullPathRecords();
        if (getDiskType()==0) {
            if (fullPathStack.size()==1) {
                if (!AppState.isAdminOrMember() && !FilePermissionManager.isCorpRootAdminAbove()) {
                    directoryState.setValue(DirectoryState.FORBIDDEN);
                    return;
                }
            } else {
                long dirId= fullPathStack.get(1).getId();
                int role= FilePermissionManager.getInstance().getFileRole(dirId, CloudStorageHelper.isCorpDisk(mDiskType));
                if (!AppState.isAdminOrMember() && !FilePermissionManager.getInstance().canEdit(role)) {
                    directoryState.setValue(DirectoryState.FORBIDDEN);
                    return;
                }
            }
        }
        // Order matters here. inSubDirectory also matches every case inSelfDirectory matches, so
        // SELF must be tested before SUB, and SAME is tested before both.
        if (inSameDirectory(cloudContext.getActionFile(), fullPathStack)) {
            directoryState.setValue(DirectoryState.SAME);
        } else if (inSelfDirectory(cloudContext.getActionFile(), fullPathStack)) {
            directoryState.setValue(DirectoryState.SELF);
        } else if (inSubDirectory(cloudContext.getActionFile(), fullPathStack)) {
            directoryState.setValue(DirectoryState.SUB);
        } else {
            directoryState.setValue(DirectoryState.NORMAL);
        }
    }


    public LiveData<Boolean> observeFileCreated() {
        return fileCreated;
    }

    public void notifyFileCreated() {
        // postValue lets this be called off the main thread; it only ever posts true.
        fileCreated.postValue(true);
    }

}
