/*
 * Settings "about" screen. It shows the version, a line with two tappable spans opening the user
 * agreement and privacy policy pages, a manual upgrade check, and a hidden tap counter on the icon
 * that toasts channel info. checkUpdate shows a loading dialog and keeps the request's
 * transaction. onReceiveRemote then matches action 2016 results against that transaction before
 * dismissing the dialog and passing the result to UpgradeManager. The debug panel is hidden in
 * onCreate.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import im.yixin.b.qiye.common.config.app.AppInfo;
import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.upgrade.UpgradeManager;
import im.yixin.b.qiye.module.webview.WebViewUtil;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.GetUpgradeResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

public class AboutActivity extends TActionBarActivity {

    /**
     * 图标点击计数
     */
    private int tapCount = 0;
    // 检查升级
    private Button versionCheckButton;
    private HttpTrans upgradeTrans;

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initToolbar();
        initViews();

        // The debug panel is hidden after initViews has bound the rest of the layout.
        hideDebugPanel();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because a toolbar was just installed as the action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.left_arrow);
    }

    @Override
    public void onReceiveRemote(Remote result) {
        switch (result.getAction()) {
            case 2016: // 检查升级结果
                // The payload for this action is cast to FNHttpsTrans.
                final FNHttpsTrans trans = (FNHttpsTrans) result.getPayload();
                // Only the reply to this screen's own request is handled. Other upgrade results
                // are ignored and leave any loading dialog showing. Before any check, upgradeTrans
                // is null.
                if (trans.same(upgradeTrans)) {
                    LoadingDialog.dismiss();
                    // A failed request only dismisses the loading dialog.
                    if (trans.isSuccess()) {
                        GetUpgradeResInfo resInfo = (GetUpgradeResInfo) trans.getResData();
                        // A value of 0 shows the "already latest" toast, and processUpgrade still
                        // receives the result in either case.
                        if (resInfo.getExistUpdate() == 0) {
                            ToastUtils.showToast(getContext(), R.string.setting_upgrade_last_version);
                        }
                        UpgradeManager.getInstance().processUpgrade(getContext(), result, true);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void initViews() {
        setTitle(R.string.settings_about);

        // 版本
        final TextView aboutVersion = findViewById(R.id.about_version);
        aboutVersion.setText(getString(R.string.about_version_tip, AppInfo.getFullVersion()));

        // 用户协议和隐私协议
        final TextView aboutProtocol = findViewById(R.id.about_protocol);
        String text1 = AppState.getStringRes(R.string.about_protocol);
        String text2 = AppState.getStringRes(R.string.auto_gen_stringid789);
        // Three spaces separate the two texts. The first span covers text1; the second starts at
        // text1.length()+2. For example, if text1 has length 4, the spaces are at 4, 5 and 6, and
        // the second span runs from 6, taking in the last space and all of text2.
        final String fullProtoclText = text1 + "   " + text2;
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(fullProtoclText);

        spannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);//是否带下划线
            }

            @Override
            public void onClick(View widget) {
                WebViewUtil.startForServerProtocol(AboutActivity.this);
            }
        }, 0, text1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);//是否带下划线
            }

            @Override
            public void onClick(View widget) {
                WebViewUtil.startForPrivatePolicy(AboutActivity.this);
            }
        }, text1.length() + 2, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        aboutProtocol.setText(spannable);
        // The ClickableSpan taps only reach onClick with a link movement method set.
        aboutProtocol.setMovementMethod(LinkMovementMethod.getInstance());// 显示后作为超级链接

        // 检查版本
        versionCheckButton = findViewById(R.id.about_btn_check_version);
        versionCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isRapidRepeat drops quick repeat taps so a second check is not started on top of
                // the first.
                if (DateUtils.isRapidRepeat()) {
                    return;
                }

                checkUpdate();
            }
        });

        // 多次点击图标显示渠道信息
        findViewById(R.id.about_img_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info shows on the sixth tap: taps one to five raise the count to 5, and the
                // sixth shows the toast and resets the count.
                if (tapCount == 5) {
                    showChannelInfo();
                    tapCount = 0;
                } else {
                    tapCount++;
                }
            }
        });
    }

    private void showChannelInfo() {
        // The channel field shows AppState.getLanguage(), and the build time is fixed text.
        ToastUtils.showToast(this, String.format("channel=%s\nbuildTime=%s", AppState.getLanguage(), "20220518 19:38"));
    }

    private void checkUpdate() {
        // The dialog and request only go ahead when the network check passes. The returned
        // transaction is kept so onReceiveRemote can recognise its reply.
        if (NetworkUtils2.checkNetworkWithRes(this, R.string.network_is_not_available)) {
            LoadingDialog.show(this, AppState.getStringRes(R.string.auto_gen_stringid388));
            upgradeTrans = FNHttpClient.getUpgradeMsg(true);
        }
    }

    long lastTapTime = -1;
    int tapTotal = 0;

    private void hideDebugPanel() {
        findViewById(R.id.debug_panel).setVisibility(View.GONE);
    }
}
