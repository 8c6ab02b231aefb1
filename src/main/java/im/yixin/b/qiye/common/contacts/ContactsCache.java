/*
 * Keeps one process-wide, lazily created list of the device's contacts. The list is loaded through
 * ContactLoader on a TaskExecutor thread when the singleton is built, and again whenever the
 * system contacts provider reports a change. Change callbacks run on the main looper. A callback
 * within 5 seconds of the last accepted one is dropped; otherwise it queues a reload and sends a
 * remote notice. getContacts serves the cached list, or loads synchronously on the caller's thread
 * when the cache is null or empty.
 */
package im.yixin.b.qiye.common.contacts;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.qiye.common.util.ContactLoader;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContactsCache {
    // 应用上下文
    private Context context;

    // 通讯录变化的observer
    private ContentObserver observer;

    // 最后一次通讯录变化时间
    private long lastChangeTime;

    // 同一时间只加载一次，CAS
    private AtomicBoolean loading = new AtomicBoolean(false);

    // 通讯录联系人
    private List<TelContact> contacts = new ArrayList<>();

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed cache.
     */
    private static volatile ContactsCache instance;

    private ContactsCache() {
        context = AppState.getContext();
        observer = new ContentObserver(
                new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                // 防抖
                long now = System.currentTimeMillis();
                // lastChangeTime starts at 0, so the first change always passes. Example: changes
                // at t=0, 3000 and 6000 ms reload at 0 and 6000, while 3000 is ignored. An ignored
                // change does not move lastChangeTime.
                if (now - lastChangeTime < 5000L) {
                    return;
                }
                lastChangeTime = now;
                reloadContacts();

                // 通讯录变化了
                RemoteUtils.sendRemote(3000, 3031);
            }
        };
        // The observer is registered before the first load is queued, and both happen once, inside
        // the private constructor.
        registerObserver();
        this.reloadContacts();
    }

    public static ContactsCache getInstance() {
        if (instance == null) {
            synchronized (ContactsCache.class) {
                if (instance == null) {
                    instance = new ContactsCache();
                }
            }
        }

        return instance;
    }

    private void registerObserver() {
        context.getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI, true, observer);
    }

    private void reloadContacts() {
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 同一时间只加载一次
                if (loading.compareAndSet(false, true)) {
                    if (contacts.size() > 0)
                        contacts = new ArrayList<>();
                    //加载通讯录
                    contacts = ContactLoader.getInstance(context).getContacts();
                    loading.set(false);
                }
            }
        });
    }

    /**
     * 获取联系人集合
     */
    public List<TelContact> getContacts() {
        // An empty list is treated as "not loaded yet", so a device with no contacts reloads on
        // every call. This load runs on the caller's thread and does not use the loading flag.
        if (contacts != null && contacts.size() != 0) {
            return contacts;
        }
        contacts = ContactLoader.getInstance(context).getContacts();
        return contacts;
    }

    public void release() {

    }
}
