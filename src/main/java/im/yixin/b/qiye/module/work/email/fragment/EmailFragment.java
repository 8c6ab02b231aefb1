/*
 * Shows the bound email entry. `updateDatas` parses the bound-mail preference as a fastjson string
 * array and shows its first address. It then toggles between the bind prompt view and the email
 * view. Tapping either view opens the matching activity and records a tracking event. A successful
 * action 2052 result re-reads the preference, so the view follows bind changes while shown.
 */
package im.yixin.b.qiye.module.work.email.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.tracking.Events;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.module.work.email.activity.EmailDetailActivity;
import im.yixin.b.qiye.module.work.email.activity.EmailTipActivity;
import im.yixin.b.qiye.network.http.trans.GetBindEmailTrans;
import im.yixin.qiye.R;

import java.util.List;

public class EmailFragment extends TFragment implements View.OnClickListener {

    private TextView tvEmail;
    private View bindContent;
    private View emailContent;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.apps_space_email, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        updateDatas();
    }

    private void updateDatas(){
        String mail = AccountPrefs.getBindMail();
        // A null or empty list counts as unbound. For a two-element array, only the first element
        // is displayed.
        List<String> mails = JSONArray.parseArray(mail, String.class);
        if (mails != null && mails.size() > 0) {
            tvEmail.setText(mails.get(0));
            switchState(true);
        } else {
            switchState(false);
        }
    }

    private void initViews() {
        bindContent = findView(R.id.bindContent);
        emailContent = findView(R.id.emailContent);
        tvEmail = (TextView) findView(R.id.tv_email);
        bindContent.setOnClickListener(this);
        emailContent.setOnClickListener(this);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.getAction()) {
            case 2052:
                if (((GetBindEmailTrans) remote.getPayload()).isSuccess()) {
                    updateDatas();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Exactly one of the two views is visible at any time.
     */
    private void switchState(boolean hasBind) {
        bindContent.setVisibility(hasBind ? View.GONE : View.VISIBLE);
        emailContent.setVisibility(hasBind ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bindContent:
                EmailTipActivity.start(getContext(), true);
                trackEvent(Events.EventType.ENTERMAILDETAILS, null);
                break;
            case R.id.emailContent:
                EmailDetailActivity.start(getContext());
                trackEvent(Events.EventType.BINDMAIL_WORK, null);
                break;
            default:
                break;
        }
    }

    @Override
    public int getContainerId() {
        return R.id.email_container;
    }
}
