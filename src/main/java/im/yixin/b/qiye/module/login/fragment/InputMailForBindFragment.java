/*
 * First step of mail binding: the user types an address, prefilled from the "mail" argument, and
 * the host's right-hand "next" button requests a code with sendCode. When the action 2005 reply
 * succeeds, the same text is handed to the host's showCodeInput, which moves the flow to the code
 * step. A failed reply puts the server's hint under the input. As long as the host is a
 * BindMailActivity, the host's right button is kept enabled only while the field holds text.
 */
package im.yixin.b.qiye.module.login.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.login.activity.BindMailActivity;
import im.yixin.qiye.module.login.view.MyInput;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.trans.SendCodeTrans;
import im.yixin.qiye.R;

/**
 * 邮箱绑定: 输入邮箱
 */

public class InputMailForBindFragment extends TFragment {

    private MyInput mailInput;

    /**
     * The address may be null; setTextAndHint later turns null into an empty field.
     */
    public static InputMailForBindFragment newInstance(String mail) {
        Bundle data = new Bundle();
        data.putString("mail", mail);
        InputMailForBindFragment fragment = new InputMailForBindFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_input_mail_for_bind, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mailInput = (MyInput) getView().findViewById(R.id.input_mail);

        if (getActivity() instanceof BindMailActivity) {
            BindMailActivity activity = ((BindMailActivity) getActivity());
            activity.setRightButton(getString(R.string.login_btn_next), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadingDialog.show(getContext());
                    // Sends the text exactly as typed, with no format check here; validity is
                    // decided by the server reply.
                    FNHttpClient.sendCode(mailInput.getText(), 2, true);
                }
            });
        }

        // 输入框监听
        mailInput.setMaxLength(140);
        // Clears the error on any edit and enables the host's button only while the field is
        // non-empty.
        mailInput.addWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mailInput.setErrorHint("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (getActivity() instanceof BindMailActivity) {
                    ((BindMailActivity) getActivity()).setRightEnabled(s.length() > 0);
                }
            }
        });
        // Prefilling happens after the watcher is added, so the initial text also passes through
        // it.
        String mail = getArguments().getString("mail");
        mailInput.setTextAndHint(mail, AppState.getStringRes(R.string.auto_gen_stringid749));
        // TextUtils.isEmpty treats a null argument as empty, so the button starts disabled when no
        // address was passed.
        if (getActivity() instanceof BindMailActivity) {
            ((BindMailActivity) getActivity()).setRightEnabled(!TextUtils.isEmpty(mail));
        }
        mailInput.setFocus(true);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Only action 2005 is handled here; other actions fall through to the default and are
        // ignored.
        switch (remote.getAction()) {
            case 2005:
                handleSendCodeResult(remote);
                break;
            default:
                break;
        }
    }

    /**
     * Closes the loading dialog, then either advances to the code step or shows an error.
     */
    private void handleSendCodeResult(Remote remote) {
        LoadingDialog.dismiss();
        SendCodeTrans result = (SendCodeTrans) remote.getPayload();
        if (result.isSuccess()) {
            if (getActivity() instanceof BindMailActivity) {
                ((BindMailActivity) getActivity()).showCodeInput(mailInput.getText());
                mailInput.setFocus(false);
            }
        } else {
            String hint = FNHttpResCodeUtil.getHint(
                    remote.getAction(),
                    result.getResCode(),
                    result.getResMsg(),
                    AppState.getStringRes(R.string.auto_gen_stringid191));
            // The hint stays visible until the next edit clears it through the watcher.
            mailInput.setErrorHint(hint);
        }
    }
}
