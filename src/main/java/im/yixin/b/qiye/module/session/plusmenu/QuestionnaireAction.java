/*
 * Questionnaire entry of the plus menu. A click asks the server for questionnaire info for the
 * current account and logs an analytics event. The reply arrives later as a Remote passed to
 * onReceiveRemote, which opens the returned mobile creation page in a web view.
 */
package im.yixin.b.qiye.module.session.plusmenu;

import android.text.TextUtils;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.QuestionResInfo;
import im.yixin.b.qiye.network.http.trans.QuestionInfoTrans;
import im.yixin.qiye.R;

/**
 * 问卷调查
 */

public class QuestionnaireAction extends SessionAction {

    public QuestionnaireAction() {
        super(R.drawable.selector_question_action, R.string.questionnaure);
    }

    /**
     * Empty body, though it is called on every click.
     */
    private void removeNewIndicator() {
    }

    @Override
    public void onClick() {
        super.onClick();
        removeNewIndicator();
        // Only sends the request; the page opens when the reply reaches onReceiveRemote.
        FNHttpClient.getQuestionInfo(getAccount());
        Analytics.sendEvent("Plus menu-questionnaire", null);
    }

    public boolean onReceiveRemote(Remote r) {
        if (r == null) {
            return false;
        }
        // Only action 2163 carrying a QuestionInfoTrans payload is handled; every other Remote is
        // ignored.
        if (r.getAction() == 2163 && r.getPayload() != null && r.getPayload() instanceof QuestionInfoTrans) {
            QuestionInfoTrans trans = (QuestionInfoTrans) r.getPayload();
            if (trans.getResData() != null && trans.getResData() instanceof QuestionResInfo) {
                QuestionResInfo info = (QuestionResInfo) trans.getResData();
                // Nothing opens when the mobile create page is empty.
                if (!TextUtils.isEmpty(info.getCreatePageMobile())) {
                    CommonWebView.start(getActivity(), info.getCreatePageMobile());
                }
            }
        }
        // Returns false in every case, including after the page was opened.
        return false;
    }
}
