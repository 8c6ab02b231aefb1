/*
 * Shows a "read once" picture and lets outside code close it through finishShown and the static
 * instance. onCreate registers a message status observer, and onDestroy unregisters it. If
 * showPicture finds no local file, a loading view is shown and the download requested. The picture
 * appears when a status event for the same message reports transferred.
 */
package im.yixin.b.qiye.module.session.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;

import java.io.File;

/**
 * Shows a "read once" picture for as long as the finger stays on its message; the message row
 * closes it through destroy() when the finger lifts. A picture not yet downloaded is fetched
 * first.
 */
public class WatchSnapChatPictureActivity extends TActionBarActivity {

    /**
     * The most recently created screen. onDestroy clears it only while it still points at itself,
     * so a closing older screen cannot clear a newer one.
     */
    private static WatchSnapChatPictureActivity instance;

    private IMMessage message;
    private ImageView imageView;
    private View loadingView;

    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent();
        intent.setClass(context, WatchSnapChatPictureActivity.class);
        intent.putExtra("message", message);
        context.startActivity(intent);
    }

    /**
     * Closes the picture shown, if any.
     */
    public static void finishShown() {
        // A second call finds null and does nothing.
        if (instance != null) {
            instance.finish();
            instance = null;
        }
    }

    private final Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage msg) {
            // isTheSame drops events for other messages. The event's copy replaces the stored one,
            // so showPicture reads the updated file path.
            if (message != null && msg.isTheSame(message)) {
                message = msg;
                // Other statuses only update the message, and the loading view stays up.
                if (msg.getAttachStatus() == AttachStatusEnum.transferred) {
                    showPicture();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_watch_snapchat_activity);
        // Set before the null check, so even a screen that closes at once is reachable until
        // onDestroy clears it.
        instance = this;
        imageView = findViewById(R.id.watch_image_view);
        loadingView = findViewById(R.id.loading_layout);
        message = (IMMessage) getIntent().getSerializableExtra("message");
        if (message == null) {
            finish();
            return;
        }
        // Registered before the download starts, so a quick completion is not missed.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, true);
        if (!showPicture()) {
            loadingView.setVisibility(View.VISIBLE);
            NIMClient.getService(MsgService.class).downloadAttachment(message, false);
        }
    }

    /**
     * Shows the picture from its file; false when it is not on the device yet.
     */
    private boolean showPicture() {
        // Returns false when the attachment is not a file attachment, the path is empty or the
        // file does not exist; onCreate then starts a download.
        if (!(message.getAttachment() instanceof FileAttachment)) {
            return false;
        }
        String path = ((FileAttachment) message.getAttachment()).getPath();
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        loadingView.setVisibility(View.GONE);
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        return true;
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, false);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}
