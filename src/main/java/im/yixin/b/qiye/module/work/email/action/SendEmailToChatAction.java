package im.yixin.b.qiye.module.work.email.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.webkit.WebView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.b.qiye.common.tracking.Events;
import im.yixin.qiye.common.storage.StorageDirs;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.qiye.module.session.helper.MediaSendHelper;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.JsAction;
import im.yixin.b.qiye.module.webview.action.JsActionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Shares a capture of the mail web view as an image to chats. excute tells the page to hide
 * elements and opens the share selector with request code 11. It saves this action so
 * onActivityResult gets the picks. On RESULT_OK the page picture is drawn into a JPEG file and
 * sent to each chosen session. On each return path shown, the page is told to show the hidden
 * elements again.
 */
public class SendEmailToChatAction extends JsAction {

    public SendEmailToChatAction(JSMessage jsMsg, YXWebViewFragment fragment) {
        super(jsMsg, fragment);
    }

    @Override
    public void excute() {
        ((WebView) mFragment.getWebView()).loadUrl("javascript:hideElementWhenCapture()");

        requsetCode = 11;
        SelectorFactory.launch(mActivity, SelectorFactory.createShareSelector(""), requsetCode);
        // The action is saved so the selector's result is routed back to onActivityResult.
        JsActionManager.getInstance(mFragment).saveAction(this);

        mActivity.trackEvent(Events.EventType.SendMailToSession, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            SelectorHelper.getCachedIntent();
            // ids and types are parallel lists: the entry at index i of each describes the same
            // pick.
            final List<String> ids = SelectorHelper.getResultDataIds();//Intent接收到的所有id
            final List<Integer> types = SelectorHelper.getResultDataTypes();//Intent接收到的所有type

            //将截屏保存为图片
            File image = new File(StorageDirs.getImageDir() + File.separator + StringUtils.generateId() + ".jpg");
            if (!image.exists()) {
                try {
                    image.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Picture picture = ((WebView) mFragment.getWebView()).capturePicture();
            int width = picture.getWidth();
            int height = picture.getHeight();
            // Only a picture with positive width and height is drawn and written to the file.
            if (width > 0 && height > 0) {
                // RGB_565 uses 2 bytes per pixel, so a 1080 x 5000 page needs about 10.8 MB for
                // the bitmap.
                Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bm);
                picture.draw(canvas);

                try {
                    FileOutputStream fos = new FileOutputStream(image);
                    // JPEG quality is 60. When the file cannot be opened, the page is restored and
                    // no message is sent.
                    bm.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ((WebView) mFragment.getWebView()).loadUrl("javascript:showElementWhenCaptureBack()");
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < ids.size(); i++) {
                SessionTypeEnum sessionType = null;
                // Type 1 maps to P2P and type 2 to Team. Any other type leaves sessionType null
                // when the image is sent.
                if (1 == types.get(i)) {
                    sessionType = SessionTypeEnum.P2P;
                } else if (2 == types.get(i)) {
                    sessionType = SessionTypeEnum.Team;
                }

                // The same image file is sent once to each selected session.
                MediaSendHelper.sendSingleImage(mActivity, image.getAbsolutePath(), ids.get(i), sessionType);
            }
        }

        ((WebView) mFragment.getWebView()).loadUrl("javascript:showElementWhenCaptureBack()");
    }
}
