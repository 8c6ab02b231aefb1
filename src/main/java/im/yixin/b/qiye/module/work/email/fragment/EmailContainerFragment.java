/*
 * Chooses which email entry fragment to place into the host `TActionBarActivity`. It adds
 * `EmailFragment` when `UserFlags.isFlag2Enabled()` is true. It adds `InlineEmailFragment` when
 * the account is a business account with flag settings and flag 2 off; the two conditions never
 * hold together. If the matching "loaded" preference is unset, it sends an HTTP request instead.
 * The fragment is then added in `onReceiveRemote` when action 2052 or 2067 reports success. A
 * successful own-info result on action 2009 runs `refresh`, which requests missing fragments or
 * removes ones no longer wanted. The host activity must be a `TActionBarActivity`, since every add
 * and remove casts to it.
 */
package im.yixin.b.qiye.module.work.email.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.qiye.module.me.UserFlags;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.trans.GetBindEmailTrans;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.InlineGetBindInfoTrans;
import im.yixin.qiye.R;

/*****************
 * Container of the email feature(邮件): adds either the bound email fragment
 * or the inline email fragment, depending on the current user's settings.
 *****************/
public class EmailContainerFragment extends TFragment {

    /**
     * Each field is null until its fragment is added and reset to null on removal. This null check
     * is what prevents a second instance from being added.
     */
    private EmailFragment mEmailFragment;
    private InlineEmailFragment mInlineEmailFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.email_container,container,false);
        return v;
}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private boolean isLoadBindInlineEmail() {
        // Defaults to false when the preference is absent, which sends `init` down the request
        // path.
        return FNPreferences.IS_LOAD_BIND_INLINE_EMAIL.getBoolean(false);
    }

    private boolean isLoadBindEmail() {
        return FNPreferences.IS_LOAD_BIND_EMAIL.getBoolean(false);
    }
    /**
     * 是否需要添加
     */
    private boolean isNeedAddEmail() {
        return UserFlags.isFlag2Enabled();
    }

    private boolean isNeedAddInlineEmail() {
        // The `!isFlag2Enabled()` term makes this exclusive with `isNeedAddEmail`, so at most one
        // branch of `init` runs.
        return AccountPrefs.isBiz() && UserFlags.hasFlagSettings() && !UserFlags.isFlag2Enabled();
    }

    /**
     * When the preference says bind data is already loaded, the fragment is added immediately.
     * Otherwise only the request is sent, and the matching case in `onReceiveRemote` adds the
     * fragment.
     */
    private void init() {
        if (isNeedAddEmail()) {
            if (isLoadBindEmail()) {
                mEmailFragment = new EmailFragment();
                ((TActionBarActivity) getActivity()).addFragment(mEmailFragment);
            } else {
                FNHttpClient.getBindEmail(AppState.getAccount());
            }
        } else if (isNeedAddInlineEmail()) {
            if (isLoadBindInlineEmail()) {
                mInlineEmailFragment = new InlineEmailFragment();
                ((TActionBarActivity) getActivity()).addFragment(mInlineEmailFragment);
            } else {
                FNHttpClient.getInlineBindInfo(ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount()));
            }
        }
    }

    /**
     * Both checks always run. Because their conditions are exclusive, at most one fragment stays
     * wanted after a flag change.
     */
    public void refresh() {
        refreshEmail();
        refreshInlineEmail();
    }

    private void refreshEmail() {
        if (isNeedAddEmail()) {
            // A missing fragment is never added here directly. The request is sent, and the
            // fragment is created when the action 2052 response succeeds.
            if (mEmailFragment == null)
                FNHttpClient.getBindEmail(AppState.getAccount());
        } else {
            // The flag no longer allows this entry, so any shown fragment is removed from the
            // host.
            if (mEmailFragment != null) {
                ((TActionBarActivity) getActivity()).removeFragment(mEmailFragment);
                mEmailFragment = null;
            }
        }
    }

    private void refreshInlineEmail() {
        if (isNeedAddInlineEmail()) {
            if (mInlineEmailFragment == null)
                FNHttpClient.getInlineBindInfo(ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount()));
        } else {
            if (mInlineEmailFragment != null) {
                ((TActionBarActivity) getActivity()).removeFragment(mInlineEmailFragment);
                mInlineEmailFragment = null;
            }
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.getAction()) {
            case 2052:{
                // `isNeedAddEmail` is checked again because the flags may have changed while the
                // request was in flight. The null check stops a duplicate add when several
                // responses arrive.
                if (((GetBindEmailTrans) remote.getPayload()).isSuccess() && mEmailFragment == null && isNeedAddEmail()) {
                    mEmailFragment = new EmailFragment();
                    ((TActionBarActivity) getActivity()).addFragment(mEmailFragment);
                }
                break;
            }
            case 2067: {
                // Only a successful response can add the inline fragment, and only if it is still
                // wanted and not yet present.
                if (((InlineGetBindInfoTrans) remote.getPayload()).isSuccess()) {
                    if (mInlineEmailFragment == null && isNeedAddInlineEmail()) {
                        mInlineEmailFragment = new InlineEmailFragment();
                        ((TActionBarActivity) getActivity()).addFragment(mInlineEmailFragment);
                    }
                }
                break;
            }
            case 2009: {
                // Only a successful own-info result re-evaluates which fragment should be shown.
                if (GetUserInfoTrans.isGetMyInfoSuccess(remote)) {
                    refresh();
                }
                break;
            }
            default:{
                break;
            }
        }
    }

    @Override
    public int getContainerId() {
        return R.id.container_email;
    }

}
