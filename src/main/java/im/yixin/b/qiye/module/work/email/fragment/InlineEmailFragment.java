/*
 * Shows the inline email entry. The user counts as bound when their email from `ContactsDataCache`
 * appears in the JSON array stored under `BIND_INLINE_MAIL`. The text shows that email when bound,
 * or a bind tip otherwise. A tap opens the mail list when bound, or the bind screen otherwise. The
 * bound state is recomputed on every tap and on every action 2067 result.
 */
package im.yixin.b.qiye.module.work.email.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.work.email.activity.InlineEmailBindActivity;
import im.yixin.b.qiye.module.work.email.activity.InlineEmailListActivity;
import im.yixin.qiye.R;

public class InlineEmailFragment extends TFragment implements View.OnClickListener {

    private TextView mTvEmalil;
    private TextView mBtnTip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inline_eamil_fragment, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        refreshBindState();
    }

    private void refreshBindState() {
        boolean isBind = isBind();
        // The email lookup runs again here instead of reusing the value from `isBind`.
        mTvEmalil.setText(isBind ? ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount()) : getString(R.string.inline_email_bind_tip));
    }

    private void initViews() {
        mTvEmalil = (TextView) findView(R.id.tv_email);
        mBtnTip = (TextView) findView(R.id.btn_enter);
        findView(R.id.emailContent).setOnClickListener(this);
    }


    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.getAction()) {
            case 2067:
                // Refreshes on any 2067 result, without checking whether it succeeded.
                refreshBindState();
                break;
            default:
                break;
        }

    }

    private boolean isBind() {
        // The default `"[]"` makes a missing preference parse to an empty list, so the user reads
        // as unbound.
        return JSON.parseArray(FNPreferences.BIND_INLINE_MAIL.getString("[]"), String.class).contains(ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount()));
    }

    @Override
    public void onClick(View v) {
        // `isBind()` is evaluated at click time, so the target activity follows the current
        // preference rather than the text shown.
        if (isBind()) {
            InlineEmailListActivity.start(getContext());
        } else {
            InlineEmailBindActivity.start(getContext());
        }

    }

    @Override
    public int getContainerId() {
        return R.id.inline_email_container;
    }
}
