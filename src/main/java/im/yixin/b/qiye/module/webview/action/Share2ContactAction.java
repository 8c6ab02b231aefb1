/*
 * Shares the web page currently shown as a link card to contacts or teams picked in the share
 * selector. excute launches the selector and registers the action. On a successful result,
 * onActivityResult fetches the page's title, summary and icon from the current URL and HTML
 * through ClipBoardDetectManager and fills in defaults. It then forwards a custom URL-share
 * message to every selected target. Neither step sends a response to JavaScript.
 */
package im.yixin.b.qiye.module.webview.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.b.qiye.module.session.attachment.UrlShareAttachment;
import im.yixin.qiye.module.session.helper.ForwardMessageHelper;
import im.yixin.b.qiye.module.teamsns.model.UrlShare;
import im.yixin.b.qiye.module.teamsns.protocol.clipboarddetect.ClipBoardDetectManager;
import im.yixin.b.qiye.module.teamsns.protocol.clipboarddetect.task.UrlTask;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.List;

public class Share2ContactAction extends JsAction {

    public Share2ContactAction(JSMessage jsMessage, YXWebViewFragment mWebFragment) {
        super(jsMessage, mWebFragment);
    }

    @Override
    public void excute() {
        requsetCode = 6;
        SelectorFactory.launch(mActivity, SelectorFactory.createShareSelector("") , requsetCode);
        JsActionManager.getInstance(mFragment).saveAction(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String url = mFragment.getCurrentUrl();
            // Captured as finals before the asynchronous title lookup, because the listener uses
            // them when parsing finishes.
            final List<String> resultIds = SelectorHelper.getResultDataIds();
            final List<Integer> resultTypes = SelectorHelper.getResultDataTypes();

            ClipBoardDetectManager.getInstance().getUrlTitle(url, mFragment.getWebHtmlContent(), new UrlTask.UrlParseListener() {
                @Override
                public void onUrlStartParse(String url) {

                }

                @Override
                public void onUrlParsed(String url, String ti, String abst, String iconUrl, byte[] icon) {
                    String title = ti;
                    String abstr = abst;
                    // An empty summary falls back to the host part of the shared URL.
                    if (StringUtils.isEmpty(abst)) {
                        abstr = Uri.parse(url).getHost();
                    }

                    // An empty title becomes a localized default text formatted with the current
                    // user's name.
                    if (TextUtils.isEmpty(ti)) {
                        String account = NimKit.getAccount();
                        String userName = TeamsnsUtil.getUserName(account);
                        title = AppState.getContext().getString(R.string.teamsns_link_share_default, userName);
                    }

                    // The card keeps the parsed icon URL; the raw icon bytes are not used.
                    Share2ContactAction.this.sendMsg(resultIds, resultTypes, UrlShare.create(title, iconUrl, abstr, url));
                }
            });
        }
    }

    private void sendMsg(List<String> toIdList, List<Integer> typeList, UrlShare info) {
        // The message names no receiver itself; the targets come only from toIdList and typeList,
        // read by the same index, in forwardToList.
        IMMessage msg = MessageBuilder.createCustomMessage(null, null, new UrlShareAttachment(info));
        ForwardMessageHelper.forwardToList(mActivity, toIdList, typeList, msg, new TransferProxy());
    }

}
