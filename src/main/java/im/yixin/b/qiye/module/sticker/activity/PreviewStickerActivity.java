/*
 * Opens on a chat message passed in the intent and shows the sticker that its emoji attachment
 * describes. It hands Loader the image view and progress bar together with the sticker's category,
 * name, address and suffix. If the message, the emoji attachment or its info is missing, the
 * screen closes at once.
 */
package im.yixin.b.qiye.module.sticker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.session.attachment.EmojiAttachment;
import im.yixin.b.qiye.module.sticker.loader.Loader;
import im.yixin.b.qiye.module.sticker.view.StickerImageView;
import im.yixin.b.qiye.network.http.res.EmojiInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;

/**
 * A sticker of a chat message shown large, animated when it is a gif.
 */
public class PreviewStickerActivity extends TActionBarActivity {

    private static final String EXTRA_MESSAGE = "message";

    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent(context, PreviewStickerActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        // Starting an activity from a context that isn't an Activity, such as the application or a
        // service, needs a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_preview_sticker);
        IMMessage message = (IMMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        if (message == null || !(message.getAttachment() instanceof EmojiAttachment)) {
            // finish only schedules the close, so the return is what stops the rest of onCreate.
            finish();
            return;
        }
        EmojiInfo info = ((EmojiAttachment) message.getAttachment()).getEmojiInfoData();
        if (info == null) {
            // An emoji attachment without info data leaves nothing to load, so the screen closes
            // here too.
            finish();
            return;
        }
        StickerImageView imageView = findViewById(R.id.preview_sticker_image);
        ProgressBar progressBar = findViewById(R.id.preview_sticker_progress);
        Loader.getInstance().load(imageView, false, true, progressBar,
                info.getCategory(), info.getName(), info.getUrl(), info.getSuffix(), true);
    }

    /** Nothing this screen shows changes with the app's events. */
    @Override
    public void onReceiveRemote(Remote remote) {
    }
}
