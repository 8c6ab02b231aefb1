/*
 * Builds the form bodies for the mail service's send, reply and forward requests, and turns send
 * error codes into toast messages. Each builder appends an XML document to a StringBuilder in a
 * fixed element order. User text such as addresses, subject and body goes through
 * TextUtils.htmlEncode. The result is URL-encoded as UTF-8 and prefixed with "var=". The sender
 * account in the send and forward bodies is the email that ContactsDataCache holds for the current
 * AppState account.
 */
package im.yixin.b.qiye.module.work.email;

import android.content.Context;
import android.text.TextUtils;

import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.qiye.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

public class SendEmailHelper {

    public static String getSendEmaiReqData(String id, String subject, String content, List<String> to, List<String> cc, List<String> bcc) {
        StringBuilder data = new StringBuilder();

        data.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        data.append("<object>");
        data.append("<string name=\"id\">" + id + "</string>");
        data.append("<object name=\"attrs\">");
        data.append("<string name=\"account\">" + ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount()) + "</string>");
        data.append("<array name=\"to\">");
        for (String toStr : to) {
            data.append("<string>" + TextUtils.htmlEncode(toStr) + "</string>");
        }
        data.append("</array>");
        data.append("<array name=\"cc\">");
        for (String ccStr : cc) {
            data.append("<string>" + TextUtils.htmlEncode(ccStr) + "</string>");
        }
        data.append("</array>");
        data.append("<array name=\"bcc\">");
        for (String bccStr : bcc) {
            data.append("<string>" + TextUtils.htmlEncode(bccStr) + "</string>");
        }
        data.append("</array>");
        data.append("<string name=\"subject\">" + TextUtils.htmlEncode(subject) + "</string>");
        data.append("<string name=\"content\">" + TextUtils.htmlEncode(content) + "</string>");
        // These five flags are fixed for every send: showOneRcpt false, requestReadReceipt false,
        // saveSentCopy true, isHtml false and inlineResources true, so content is sent as plain
        // text.
        data.append("<boolean name=\"showOneRcpt\">false</boolean>");
        data.append("<boolean name=\"requestReadReceipt\">false</boolean>");
        data.append("<boolean name=\"saveSentCopy\">true</boolean>");
        data.append("<boolean name=\"isHtml\">false</boolean>");
        data.append("<boolean name=\"inlineResources\">true</boolean>");
        data.append("</object>");
        // returnInfo and the "deliver" action sit in the outer object, beside id and attrs, not
        // inside attrs.
        data.append("<boolean name=\"returnInfo\">true</boolean>");
        data.append("<string name=\"action\">deliver</string>");
        data.append("</object>");
        try {
            // URLEncoder applies form encoding, so '<' becomes %3C and a space becomes '+'. UTF-8
            // is a charset every Java platform must support, so the null return after the catch is
            // not reached in practice.
            return "var=" + URLEncoder.encode(data.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a reply body for the mail id; toAll selects reply to all. The quoted header is two
     * string resources around "senderName, time", escaped as one string. For example, senderName
     * "A" and time "12:30" give res874 + "A, 12:30" + res875.
     */
    public static String getReplyReqData(String id, boolean toAll, String senderName, String time) {
        StringBuilder data = new StringBuilder();
        data.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        data.append("<object>");
        data.append("<string name=\"id\">" + id + "</string>");
        data.append("<boolean name=\"toAll\">" + toAll + "</boolean>");
        data.append("<boolean name=\"dontCcDelegatedAddress\">true</boolean>");
        data.append("<string name=\"quoteTextStart\">" + TextUtils.htmlEncode(AppState.getStringRes(R.string.auto_gen_stringid874) + senderName + ", " + time + AppState.getStringRes(R.string.auto_gen_stringid875)) + "</string>");
        data.append("<string name=\"quoteTextEnd\"></string>");
        data.append("<boolean name=\"withAttachments\">false</boolean>");
        data.append("</object>");

        try {
            return "var=" + URLEncoder.encode(data.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 生成转发邮件的请求数据，收件人列表和抄送列表中的地址用逗号分隔。
     */
    public static String getForwardEmaiResData(String id, List<String> to, List<String> cc, Email content) {
        StringBuilder data = new StringBuilder();

        data.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        data.append("<object>");
        data.append("<string name=\"mode\">quote</string>");
        data.append("<object name=\"attrs\">");
        data.append("<string name=\"account\">" + ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount()) + "</string>");
        data.append("</object>");
        // quoteTextStart holds plain-text lines in this order: a header resource, the sender, the
        // formatted sent date, optional To and Cc lines, the subject, a blank line, and the
        // original body.
        data.append("<string name=\"quoteTextStart\">");

        data.append(TextUtils.htmlEncode(AppState.getStringRes(R.string.auto_gen_stringid876)));
        data.append(AppState.getStringRes(R.string.auto_gen_stringid877) + TextUtils.htmlEncode(content.getFrom()) + "\n");
        // getSentDate() is read as epoch milliseconds by new Date(long), then formatted with
        // DateUtils.dateFormat8.
        data.append(AppState.getStringRes(R.string.auto_gen_stringid878) + DateUtils.formatDate(new Date(content.getSentDate()), DateUtils.dateFormat8) + "\n");
        // The To line is left out when the list is null or empty. Addresses are joined with ","
        // and no comma follows the last one, so ["a","b"] becomes "a,b".
        if (to != null && to.size() > 0) {
            data.append(AppState.getStringRes(R.string.auto_gen_stringid879));
            for (int i = 0; i < to.size(); i++) {
                data.append(TextUtils.htmlEncode(to.get(i)));
                if (i != to.size() - 1) {
                    data.append(",");
                }
            }
            data.append("\n");
        }
        // The Cc line follows the same rules as the To line: it is skipped on null or empty, and
        // its addresses are comma-joined.
        if (cc != null && cc.size() > 0) {
            data.append(AppState.getStringRes(R.string.auto_gen_stringid880));
            for (int i = 0; i < cc.size(); i++) {
                data.append(TextUtils.htmlEncode(cc.get(i)));
                if (i != cc.size() - 1) {
                    data.append(",");
                }
            }
            data.append("\n");
        }

        data.append(AppState.getStringRes(R.string.tel_theme_label) + TextUtils.htmlEncode(content.getSubject()) + "\n\n");
        data.append(TextUtils.htmlEncode(content.getContent()));
        data.append("</string>");
        data.append("<string name=\"quoteTextEnd\"></string>");
        data.append("<boolean name=\"withAttachments\">false</boolean>");
        data.append("<array name=\"ids\">");
        // The forwarded mail is named only by this single-element ids array, and mode "quote"
        // above selects quoting its text.
        data.append("<string>" + id + "</string>");
        data.append("</array>");
        data.append("</object>");

        try {
            return "var=" + URLEncoder.encode(data.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 根据发信错误码提示对应的失败原因
    public static void handlerErrorCode(Context context, int errorId) {
        // Each known code maps to its own string resource. Any unlisted code falls to default and
        // shows the same retry message as 900002.
        switch (errorId) {
            case 900002:
                ToastUtils.showToast(context, context.getString(R.string.inliine_email_send_failed_try_again));
                break;
            case 900003:
                ToastUtils.showToast(context, context.getString(R.string.inliine_email_send_failed_no_receipt));
                break;
            case 900004:
                ToastUtils.showToast(context, context.getString(R.string.inliine_email_send_failed_mta_rcpt_error));
                break;
            case 900005:
                ToastUtils.showToast(context, context.getString(R.string.inliine_email_send_failed_wrong_receipt));
                break;
            case 900006:
                ToastUtils.showToast(context, context.getString(R.string.inliine_email_send_failed_forbidden));
                break;
            case 900007:
                ToastUtils.showToast(context, context.getString(R.string.inliine_email_send_failed_id_not_found));
                break;
            default:
                ToastUtils.showToast(context, context.getString(R.string.inliine_email_send_failed_try_again));
        }
    }
}
