/*
 * Fans out Remote objects to a list of registered Android Handlers. post moves work onto the
 * shared TaskExecutor. deliver applies the optional filter. dispatch sends one Message per
 * handler, with what copied from the Remote and the Remote itself as obj. The handler list is
 * guarded by its own lock, separate from the instance lock used by deliver.
 */
package im.yixin.qiye.common.content;

import android.os.Handler;

import im.yixin.b.qiye.common.task.executor.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class RemoteDispatcher {
    public interface RemoteFilter {
        public boolean accept(Remote t);
    }

    private RemoteFilter filter;

    /**
     * Package-private, so instances are created within this package; a null filter accepts
     * everything.
     */
    RemoteDispatcher(RemoteFilter filter) {
        this.filter = filter;
    }

    private List<Handler> handlers = new ArrayList<>();

    public void addHandler(Handler handler) {
        synchronized (handlers) {
            handlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    /**
     * Iterates a snapshot copy of the handlers, so handlers may be added or removed during sending
     * without breaking the loop. Each handler gets its own Message because a Message cannot be
     * queued twice.
     */
    public void dispatch(Remote remote) {
        for (Handler handler : getHandlers()) {
            if (handler != null) {
                android.os.Message msg = new android.os.Message();
                msg.what = remote.getWhat();
                msg.obj = remote;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Returns immediately, and the filter and dispatch run later on an executor thread. Ordering
     * between separate posts therefore depends on the executor.
     */
    public void post(final Remote remote) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                deliver(remote);
            }
        };
        TaskExecutor.getInstance().getExecutor().execute(r);
    }

    /**
     * Synchronized on the dispatcher, so filter checks and dispatches from concurrent posts never
     * overlap on one instance.
     */
    private synchronized void deliver(Remote remote) {
        if (remote == null) {
            return;
        }
        // without a filter every remote is dispatched
        boolean delivered;
        if (this.filter != null) {
            delivered = this.filter.accept(remote);
        } else {
            delivered = true;
        }
        if (delivered) {
            dispatch(remote);
        }
    }

    private List<Handler> getHandlers() {
        synchronized (handlers) {
            return new ArrayList<Handler>(handlers);
        }
    }

}
