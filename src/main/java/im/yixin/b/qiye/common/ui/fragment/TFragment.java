/*
 * Base for the app's fragments. onCreate binds a RemoteReceiver and onDestroy unbinds it, and the
 * destroyed flag plus isAdded make onReceiveRemote run only while the fragment lives and is
 * attached. One main-looper Handler, shared by all instances, backs postRunnable and postDelayed,
 * which skip their task if the fragment is no longer added when it comes due. Also offers keyboard
 * helpers, view model lookup scoped to the fragment or its activity, remote and analytics sending,
 * and placing child fragments by container id.
 */
package im.yixin.b.qiye.common.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.io.Serializable;
import java.util.Map;

import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.b.qiye.common.tracking.Events;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;
import im.yixin.qiye.common.util.RemoteUtils;

/**
 * Base fragment: keeps a RemoteReceiver bound from onCreate to onDestroy and hands every remote
 * to onReceiveRemote; knows the container it is placed in and offers view, keyboard and
 * handler helpers.
 */
public abstract class TFragment extends Fragment {
    /**
     * Static, so every fragment posts to the same main-thread queue. Nothing here removes pending
     * posts on destroy; they are only skipped by the isAdded check.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The container view id, 0 until set by whoever places the fragment. addFragment reads the
     * child's value as the target to replace.
     */
    private int containerId;
    private boolean destroyed;
    private RemoteReceiver receiver;

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        receiver = new RemoteReceiver() {
            @Override
            public void onReceive(Remote remote) {
                // A remote that arrives after onDestroy, or while the fragment is detached, is
                // dropped.
                if (!destroyed && isAdded()) {
                    onReceiveRemote(remote);
                }
            }
        };
        // Pairs with bind(false) in onDestroy, so subclasses that override either method must call
        // super to keep the receiver from outliving the fragment.
        receiver.bind(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // The null check covers an onDestroy reached without onCreate having set the receiver.
        if (receiver != null) {
            receiver.bind(false);
        }
    }

    /**
     * Every remote sent while this fragment lives; fragments that listen override it.
     */
    public void onReceiveRemote(Remote remote) {
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    protected final Handler getHandler() {
        return handler;
    }

    protected final void postRunnable(final Runnable runnable) {
        postDelayed(runnable, 0);
    }

    protected final void postDelayed(final Runnable runnable, long delay) {
        // The delay is in milliseconds, and 0 just queues the task behind what the main thread is
        // already doing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // the fragment may have gone in the meantime
                if (!isAdded()) {
                    return;
                }
                runnable.run();
            }
        }, delay);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int resId) {
        View root = getView();
        // Returns null before the view is created or after it is destroyed, so callers must handle
        // null.
        return root == null ? null : (T) root.findViewById(resId);
    }

    protected void showKeyboard(boolean isShow) {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focus = getActivity().getCurrentFocus();
        if (isShow) {
            if (focus == null) {
                // Without a focused view there is nothing to show input for, so the keyboard is
                // toggled with SHOW_FORCED, which keeps it open until it is hidden explicitly.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(focus, 0);
            }
        } else if (focus != null) {
            // Hiding needs a focused view's window token, so nothing happens when no view has
            // focus.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void hideKeyboard(View view) {
        if (getActivity() == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void notifyUI(int what, int action, Serializable data) {
        RemoteUtils.sendRemoteWithData(what, action, data);
    }

    public void trackEvent(Events.EventType eventType, Map<String, String> attributes) {
        Analytics.sendEvent(eventType.value(), attributes);
    }

    public void trackEvent(String eventId, Map<String, String> attributes) {
        Analytics.sendEvent(eventId, attributes);
    }

    /** A view model of this fragment's own. */
    protected <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        // The fragment is the owner, so the instance is kept as long as this fragment is and
        // differs from any sibling's. requireActivity throws if the fragment is not attached.
        return new ViewModelProvider(this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication())).get(modelClass);
    }

    /** The view model the fragments of one screen share (the activity's). */
    protected <T extends ViewModel> T getSharedViewModel(Class<T> modelClass) {
        // The activity is the owner, so every fragment of that activity gets the same instance for
        // a given class.
        return new ViewModelProvider(requireActivity(),
                ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication())).get(modelClass);
    }

    /** Puts a child fragment into its container (the child's container id) in this fragment's view. */
    protected void addFragment(TFragment fragment) {
        // replace removes whatever fragment sits in that container. Allowing state loss lets the
        // commit run after the state was saved, though the change may then be lost if the activity
        // is restored.
        getChildFragmentManager().beginTransaction()
                .replace(fragment.getContainerId(), fragment)
                .commitAllowingStateLoss();
    }
}
