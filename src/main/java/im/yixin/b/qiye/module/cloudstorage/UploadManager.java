/*
 * Runs cloud-disk uploads one at a time on a dedicated background looper, keeping each pending,
 * running or failed Task in a concurrent map under the key CloudStorageHelper builds from its
 * record. A Task first checks the remaining quota over HTTP, then starts the NOS upload on the
 * main thread and blocks its worker thread on a lock condition until the upload callback or a
 * cancel wakes it, and finally registers the file with createFileSync. Transfer progress from the
 * NOS observer, failures and successes reach registered listeners on the main thread. removeTask,
 * clearAllTask and reset cancel work by setting the task's flag, aborting its upload and
 * signalling its condition.
 */
package im.yixin.b.qiye.module.cloudstorage;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.nos.model.NosTransferProgress;

import im.yixin.qiye.common.util.Logger;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.module.cloudstorage.model.DiskFileUploadRecord;
import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.res.CreateFileResInfo;
import im.yixin.b.qiye.network.http.res.FetchDiskUsageResInfo;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 上传线程单例
 */
public class UploadManager {

    private final static String TAG = "UploadManager";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile UploadManager sInstance = null;
    /**
     * One entry per task key; putting a record with the same key overwrites the earlier Task
     * entry.
     */
    private ConcurrentHashMap<String, Task> mTasks = new ConcurrentHashMap<>();
    private Handler mHandler;
    private Handler mUiHandler;
    /**
     * Created lazily on the first register and iterated by notifyUI on the main thread.
     */
    private List<OnStatusChangeListener> mOnStatusChangeListenerList;

    private final Observer<NosTransferProgress> mNosTransferProgressObserver = new Observer<NosTransferProgress>() {
        @Override
        public void onEvent(NosTransferProgress progress) {
            // Finds the Task whose local path equals the progress key and whose status is 3; only
            // the first match in iteration order is updated.
            Iterator<Map.Entry<String, Task>> it = mTasks.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Task> entry = it.next();
                Task task = entry.getValue();
                // 3: uploading
                if (TextUtils.equals(progress.getKey(), task.record.getLocalPath())
                        && task.record.getStatus() == 3) {
                    task.record.setUpload(progress.getTransferred());
                    task.record.setTotal(progress.getTotal());
                    notifyUIWithCheck(task.record, null);
                    break;
                }
            }
        }
    };

    public interface OnStatusChangeListener {
        void onStatusChange(DiskFileUploadRecord metaData);

        void onUploadSucc(DiskFileUploadRecord metaData, FileMetaData fileMetaData);
    }

    public static UploadManager getInstance() {
        if (sInstance == null) {
            synchronized(UploadManager.class) {
                if (sInstance == null) {
                    sInstance = new UploadManager();
                }
            }
        }

        return sInstance;
    }

    private UploadManager() {
        // A single worker thread, so posted tasks run one after another and a task waiting on its
        // condition holds back every later one.
        HandlerThread thread = new HandlerThread("upload_file");
        thread.start();
        this.mHandler = new Handler(thread.getLooper());
        mUiHandler = new Handler(Looper.getMainLooper());
        // Progress events flow into the observer above until reset unregisters it.
        NIMSDK.getNosServiceObserve().observeNosTransferProgress(mNosTransferProgressObserver, true);
    }

    class Task implements Runnable {
        private DiskFileUploadRecord record;
        /**
         * Lock, condition and the signalled flag hand the upload result from the main-thread
         * callback to the waiting worker thread.
         */
        private ReentrantLock mLock = new ReentrantLock();
        private Condition mCondition = mLock.newCondition();
        /**
         * Set on the main thread once the upload starts and cleared in the callback; removeTask
         * and clearAllTask read it to abort.
         */
        private AbortableFuture<String> nosUpload;
        /**
         * Atomic because it is set from the callers of removeTask or clearAllTask and read on the
         * worker and main threads.
         */
        private AtomicBoolean cancelled = new AtomicBoolean(false);
        private boolean signalled = false;

        public Task(DiskFileUploadRecord record) {
            this.record = record;
        }

        public void setNosUpload(AbortableFuture<String> upload) {
            this.nosUpload = upload;
        }

        @Override
        public void run() {
            // Status 3 is set before the quota check so NOS progress events for this record are
            // matched by the observer.
            record.setStatus(3);
            if (checkDiskUsage(record)) {
                uploadFile(record);
            }
        }

        private void uploadFile(DiskFileUploadRecord record) {
            Logger.info(TAG, "UploadTask: upload running filename=" + record.getFileName());
            final boolean isCorpDisk = CloudStorageHelper.isCorpDisk(record.getDiskType());
            // An empty remote path means the NOS step has not succeeded yet; a record that already
            // has one skips straight to syncFile.
            if (TextUtils.isEmpty(record.getRemotePath())) {
                /**
                 * 1 上传nos
                 */
                final File file = new File(record.getLocalPath());
                // The upload call is posted to the main thread, and the worker thread below waits
                // for its callback.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AbortableFuture<String> upload = NIMSDK.getNosService().upload(file, FileUtil.getMimeTypeFromFile(record.getLocalPath()));
                        upload.setCallback(new RequestCallbackWrapper<String>() {
                            @Override
                            public void onResult(int code, String url, Throwable exception) {
                                // Cancellation wins over the result; the two-argument remove only
                                // drops the entry if it still maps to this Task, so a newer task
                                // under the same key stays.
                                if (cancelled.get()) {
                                    Logger.info(TAG, "UploadTask: upload cancel filename=" + record.getFileName());
                                    mTasks.remove(CloudStorageHelper.generateTaskKey(record), Task.this);
                                } else if (code == 200) {
                                    record.setRemotePath(url);
                                    traceUploadNos(file, url);
                                } else {
                                    Logger.info(TAG, "UploadTask: upload failed");
                                    onUploadFail(record, AppState.getStringRes(R.string.upload_failed));
                                }
                                // Cleared so a later removeTask or clearAllTask does not try to
                                // abort a finished upload.
                                setNosUpload(null);
                                try {
                                    mLock.lock();
                                    // Set under the lock so the worker's wait loop cannot miss the
                                    // signal even if it has not started waiting yet.
                                    signalled = true;
                                    mCondition.signalAll();
                                } finally {
                                    mLock.unlock();
                                }
                            }
                        });
                        setNosUpload(upload);
                    }
                });

                try {
                    mLock.lock();
                    // The loop guards against spurious wakeups and ends once the callback has
                    // signalled or the task is cancelled.
                    while (!signalled && !cancelled.get()) {
                        mCondition.await();
                    }
                } catch (InterruptedException e) {
                    // An interrupt also ends the wait; the finally block still decides whether to
                    // sync.
                    e.printStackTrace();
                } finally {
                    mLock.unlock();
                    // The remote path is filled only by a code-200 callback, so a failed or
                    // cancelled upload skips the sync step.
                    if (!TextUtils.isEmpty(record.getRemotePath())) {
                        /**
                         * 2 同步到上层业务
                         */
                        syncFile(record, isCorpDisk, file.length(), record.isNewFile());
                    }
                }
            } else {
                /**
                 * 2 同步到上层业务
                 */
                syncFile(record, isCorpDisk, new File(record.getLocalPath()).length(), record.isNewFile());
            }
        }

        /**
         * 同步文件到上层业务
         * @param record
         * @param isCorpDisk
         * @param fileSize
         * @param isNewFile
         */
        private void syncFile(DiskFileUploadRecord record, boolean isCorpDisk
                , long fileSize, boolean isNewFile) {

            // Blocking HTTP call on the worker thread; the next queued task cannot start until it
            // returns.
            HttpTrans createFileTrans = FNHttpClient.createFileSync(
                    record.getDirectoryId(), isCorpDisk
                    , record.getFileName(), record.getRemotePath()
                    , fileSize, isNewFile);
            if (createFileTrans.isSuccess()) {
                CreateFileResInfo fileResult = (CreateFileResInfo) createFileTrans.getResData();
                // Disk type is written back as 0 for the corporate disk and 1 otherwise.
                fileResult.setDiskType(isCorpDisk ? 0 : 1);
                fileResult.setDownloadUrl(record.getRemotePath());
                DiskStorageDataManager.createFile(fileResult);
                // Status 0 makes notifyUI skip onStatusChange and deliver only onUploadSucc for
                // this record.
                record.setStatus(0);
                Logger.info(TAG, "UploadTask: upload succ filename=" + record.getFileName());
                // Only success removes the entry here; failed tasks stay in the map with status 2
                // until clearFailedTask or removeTask.
                mTasks.remove(CloudStorageHelper.generateTaskKey(record));
                notifyUIWithCheck(record, fileResult);
            } else {
                Logger.info(TAG, "UploadTask: createfile fail filename=" + record.getFileName());
                // The user hint is derived from the response code and message through
                // FNHttpResCodeUtil, with an empty default.
                String hint = FNHttpResCodeUtil.getHint(2147
                        , createFileTrans.getResCode()
                        , createFileTrans.getResMsg(), "");
                onUploadFail(record, hint);
            }
        }

        /**
         * 验证磁盘可用空间
         * @param record
         * @return true 空间足够， false 空间不足
         */
        private boolean checkDiskUsage(DiskFileUploadRecord record) {
            // Stays false on a failed fetch or too little space; in both cases the failure has
            // already been reported through onUploadFail.
            boolean validSpace = false;
            boolean isCorpDisk = record.getDiskType() == 0;
            HttpTrans fetchDiskUsageTrans = FNHttpClient.fetchDiskUsage(isCorpDisk, false);
            if (fetchDiskUsageTrans.isSuccess()) {
                FetchDiskUsageResInfo usage = (FetchDiskUsageResInfo) fetchDiskUsageTrans.getResData();
                // For example, with a full size of 1000 and 900 used, 100 is left: a 150-byte file
                // fails, while a 100-byte file passes because the check is strictly less than.
                long leftUsage = usage.getFullSize() - usage.getUseSize();
                // File.length returns 0 for a missing file, so such a record passes this check.
                long fileSize = new File(record.getLocalPath()).length();
                if (leftUsage < fileSize) {
                    String tip = AppState.getFormattedString(R.string.auto_gen_stringid184
                            , AppState.getStringRes(isCorpDisk ? R.string.auto_gen_stringid185 : R.string.auto_gen_stringid186));
                    Logger.info(TAG, "UploadTask: upload error msg=" + tip);
                    onUploadFail(record, tip);
                } else {
                    validSpace = true;
                }
            } else {
                Logger.info(TAG, AppState.getStringRes(R.string.auto_gen_stringid187));
                onUploadFail(record, AppState.getStringRes(R.string.auto_gen_stringid188));
            }
            return validSpace;
        }

        private void onUploadFail(DiskFileUploadRecord record, String msg) {
            // Status 2 marks the failure that clearFailedTask looks for; the record stays in
            // mTasks so getTasks still lists it.
            record.setStatus(2);
            record.setFailReason(msg);
            notifyUIWithCheck(record, null);
        }
    }

    public void addTask(DiskFileUploadRecord record) {
        Task task = new Task(record);
        String taskKey = CloudStorageHelper.generateTaskKey(record);
        // A duplicate key is only logged; the put below still replaces the map entry.
        if (mTasks.get(taskKey) != null) {
            Logger.error(TAG, String.format("%s task to add already exist", taskKey));
        }
        mTasks.put(taskKey, task);
        mHandler.post(task);
        Logger.info(TAG, "addTask: upload ready filename=" + record.getFileName());
    }

    public void removeTask(DiskFileUploadRecord record) {
        String taskKey = CloudStorageHelper.generateTaskKey(record);
        // Removing first makes the callback's conditional remove a no-op and hides the record from
        // getTasks at once.
        Task task = mTasks.remove(taskKey);
        if (task != null) {
            task.cancelled.set(true);
            // Drops the task from the worker queue if it has not started running.
            mHandler.removeCallbacks(task);
            // A failed abort is only logged; the cancelled flag still makes the callback ignore
            // the result.
            if (task.nosUpload != null && !task.nosUpload.abort()) {
                Logger.info(TAG, String.format("%s task abort fail", CloudStorageHelper.generateTaskKey(task.record)));
            }
            try {
                // Wakes a worker blocked in await so it rechecks the cancelled flag and exits
                // without syncing.
                task.mLock.lock();
                task.mCondition.signalAll();
            } finally {
                task.mLock.unlock();
            }
        } else {
            Logger.info(TAG, String.format("%s task to remove not exist", taskKey));
        }
    }

    public void clearAllTask() {
        // Each task is cancelled, aborted and signalled the same way as in removeTask.
        Iterator<Map.Entry<String, Task>> it = mTasks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Task> next = it.next();
            Task task = next.getValue();
            task.cancelled.set(true);
            if (task.nosUpload != null && !task.nosUpload.abort()) {
                Logger.info(TAG, String.format("%s task abort fail", CloudStorageHelper.generateTaskKey(task.record)));
            }
            try {
                task.mLock.lock();
                task.mCondition.signalAll();
            } finally {
                task.mLock.unlock();
            }
        }
        // Discards every queued task that has not started; a running one exits through the signal
        // above.
        mHandler.removeCallbacksAndMessages(null);
        mTasks.clear();
    }

    public void register(OnStatusChangeListener onStatusChangeListener) {
        if (mOnStatusChangeListenerList == null) {
            mOnStatusChangeListenerList = new ArrayList<>();
        }
        mOnStatusChangeListenerList.add(onStatusChangeListener);
    }

    public void unregister(OnStatusChangeListener onStatusChangeListener) {
        if (mOnStatusChangeListenerList != null) {
            mOnStatusChangeListenerList.remove(onStatusChangeListener);
        }
    }

    /**
     * Keys are collected first and removed in a second pass; failed tasks are only dropped from
     * the map, not signalled.
     */
    public void clearFailedTask() {
        final List<String> keys = new ArrayList<>();
        Iterator<Map.Entry<String, Task>> it = mTasks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Task> next = it.next();
            Task task = next.getValue();
            if (task.record.getStatus() == 2) {
                keys.add(CloudStorageHelper.generateTaskKey(task.record));
            }
        }
        Iterator<String> keyIt = keys.iterator();
        while (keyIt.hasNext()) {
            String key = keyIt.next();
            mTasks.remove(key);
        }
    }

    /**
     * Returns queued, running and failed records matching the disk type and directory, in map
     * iteration order.
     */
    public List<DiskFileUploadRecord> getTasks(int diskType, long dirId) {
        List<DiskFileUploadRecord> list = new ArrayList<>();
        Iterator<Map.Entry<String, Task>> it = mTasks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Task> next = it.next();
            Task task = next.getValue();
            if (task.record.getDiskType() == diskType && task.record.getDirectoryId() == dirId) {
                list.add(task.record);
            }
        }
        return list;
    }

    private void notifyUIWithCheck(final DiskFileUploadRecord record, final CreateFileResInfo file) {
        // Listeners always run on the main thread, directly when already there, otherwise through
        // a posted Runnable.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            notifyUI(record, file);
        } else {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyUI(record, file);
                }
            });
        }
    }

    private void notifyUI(DiskFileUploadRecord record, CreateFileResInfo file) {
        if (mOnStatusChangeListenerList != null) {
            for (OnStatusChangeListener listener : mOnStatusChangeListenerList) {
                // Status changes skip records with status 0, and onUploadSucc fires only when a
                // created-file result is passed.
                if (record != null && record.getStatus() != 0) {
                    listener.onStatusChange(record);
                }
                if (file != null) {
                    listener.onUploadSucc(record, file);
                }
            }
        }
    }

    /**
     * After clearing tasks and quitting the worker looper, the singleton is nulled so the next
     * getInstance builds a new thread and observer registration.
     */
    public void reset() {
        clearAllTask();
        NIMSDK.getNosServiceObserve().observeNosTransferProgress(mNosTransferProgressObserver, false);
        mHandler.getLooper().quit();
        sInstance = null;
    }

    // ===========================拓展API统计相关代码=======================
    public static void traceUploadNos(File file, String url) {
        try {
            // Exceptions are caught and printed so reporting the NOS upload never disturbs the
            // upload callback that calls it.
            FNHttpClient.uploadNosRecord(file.getName(), url, file.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
