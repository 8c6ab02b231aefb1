/*
 * Second step of mail binding: it shows the address passed in the arguments, takes a code of up to
 * six characters and submits it with FNHttpClient.bindMailAccount from the host activity's
 * right-hand button. Replies arrive later through onReceiveRemote, which routes them by action
 * number to two handlers. Both handlers close the loading dialog. They then either act on success
 * or show the server's hint under the input. The resend link asks for confirmation and calls
 * sendCode again for the same address. The right button is wired only when the host is a
 * BindMailActivity.
 */
package im.yixin.b.qiye.module.login.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.login.activity.BindMailActivity;
import im.yixin.qiye.module.login.view.MyInput;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.trans.BindMailAccountTrans;
import im.yixin.b.qiye.network.http.trans.SendCodeTrans;
import im.yixin.qiye.R;

/**
 * 邮箱绑定: 验证码输入
 */

public class InputCodeForBindFragment extends TFragment {

    /**
     * Read from the "mail" argument in onActivityCreated and reused by both the resend request and
     * the bind request.
     */
    private String mailAddress;

    private MyInput codeInput;

    private TextView titleView;
    private TextView resendView;


    /**
     * Stores the address under "mail", the same key onActivityCreated reads back; arguments set
     * here are kept by the framework when the fragment is recreated.
     */
    public static InputCodeForBindFragment newInstance(String mail) {
        Bundle data = new Bundle();
        data.putString("mail", mail);
        InputCodeForBindFragment fragment = new InputCodeForBindFragment();
        fragment.setArguments(data);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_input_code_for_bind, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up here rather than in onCreateView, so getView() already returns the
        // inflated layout.
        titleView = getView().findViewById(R.id.title);
        resendView = getView().findViewById(R.id.resend);
        codeInput = getView().findViewById(R.id.input_code);

        mailAddress = getArguments().getString("mail");
        // append adds the address after whatever title text the layout already holds.
        titleView.append(mailAddress);
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.create(getActivity(),
                        getString(R.string.login_bind_resend_title),
                        getString(R.string.login_ck_resend_msg),
                        getString(R.string.login_ck_resend_ok),
                        getString(R.string.login_ck_resend_cancel),
                        true,
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void doOkAction() {
                                // The loading dialog stays up until handleSendCodeResult dismisses
                                // it when action 2005 arrives.
                                LoadingDialog.show(getActivity());
                                FNHttpClient.sendCode(mailAddress, 2, true);
                            }

                            @Override
                            public void doCancelAction() {

                            }
                        }).show();
            }
        });

        // setMaxLength replaces the input's filters with a single six-character length limit.
        codeInput.setMaxLength(6);
        codeInput.addWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears a previous server error shown under the field.
                codeInput.setErrorHint("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the right button enabled only while at least one character is typed.
                if (getActivity() instanceof BindMailActivity) {
                    ((BindMailActivity) getActivity()).setRightEnabled(s.length() > 0);
                }
            }
        });

        if (getActivity() instanceof BindMailActivity) {
            BindMailActivity activity = (BindMailActivity) getActivity();
            // The click sends the stored address and the typed code; the reply comes back as
            // action 2125 and is handled by handleBindResult.
            activity.setRightButton(AppState.getStringRes(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadingDialog.show(getContext());
                    FNHttpClient.bindMailAccount(mailAddress, codeInput.getText());
                }
            });
            // The field is still empty at this point, so the button starts disabled until the
            // watcher sees input.
            activity.setRightEnabled(false);
        }
        codeInput.setFocus(true);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Only actions 2005 and 2125 are handled; every other action is ignored.
        switch (remote.getAction()) {
            case 2005:
                handleSendCodeResult(remote);
                break;
            case 2125:
                handleBindResult(remote);
                break;
            default:
                break;
        }
    }

    /**
     * 处理 绑定邮箱 结果
     */
    private void handleBindResult(Remote remote) {
        // Dismissed before the branch so the dialog closes on both success and failure.
        LoadingDialog.dismiss();

        BindMailAccountTrans result = (BindMailAccountTrans) remote.getPayload();
        // On success it requests fresh user info for the current account and finishes the host
        // activity, ending the bind flow.
        if (result.isSuccess()) {
            //刷新用户信息
            FNHttpClient.getUserInfo(AppState.getAccount(), null);
            //关闭当前页面
            getActivity().finish();
        } else {
            // getHint receives the action, the result code, the server message and a fallback
            // string, and its text is shown under the code input.
            String hint = FNHttpResCodeUtil.getHint(
                    remote.getAction(),
                    result.getResCode(),
                    result.getResMsg(),
                    AppState.getStringRes(R.string.auto_gen_stringid191));
            codeInput.setErrorHint(hint);
        }
    }

    /**
     * 处理 发送验证码 结果
     */
    private void handleSendCodeResult(Remote remote) {
        // Reply to a resend; the user stays on this page either way.
        LoadingDialog.dismiss();

        SendCodeTrans result = (SendCodeTrans) remote.getPayload();
        if (result.isSuccess()) {
            // Success only shows a toast; the typed code and button state are left as they are.
            ToastUtils.showToast(getActivity(), AppState.getStringRes(R.string.auto_gen_stringid748));
        } else {
            String hint = FNHttpResCodeUtil.getHint(
                    remote.getAction(),
                    result.getResCode(),
                    result.getResMsg(),
                    AppState.getStringRes(R.string.auto_gen_stringid191));
            codeInput.setErrorHint(hint);
        }
    }
}
