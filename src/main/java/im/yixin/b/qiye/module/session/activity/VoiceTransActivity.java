/*
 * Shows the text of an audio message. It first looks up text saved under the message uuid in
 * VoiceTransTableHelper. When none is saved, it asks the SDK MsgService to recognise the voice
 * from its url, local path and duration. A non-empty answer is saved under the uuid and shown. An
 * empty answer, a failure or an exception shows the failure text instead. The callbacks check
 * isFinishing, so a screen the user already closed is left alone.
 */
package im.yixin.b.qiye.module.session.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.model.dao.table.VoiceTransTableHelper;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;

/**
 * Shows the text of a voice message. A text found before is read from the local table; otherwise
 * the voice is sent for recognition and the answer is kept. A tap anywhere closes the screen.
 */
public class VoiceTransActivity extends TActionBarActivity {

    private IMMessage message;
    private TextView contentText;
    private View progress;

    /**
     * requestCode below 0 starts the screen without asking for a result.
     */
    public static void start(Activity activity, IMMessage message, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, VoiceTransActivity.class);
        intent.putExtra("message", message);
        // Any negative code, e.g. -1, starts the screen with no result expected.
        if (requestCode < 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_trans_activity);
        contentText = findViewById(R.id.voice_trans_text);
        progress = findViewById(R.id.voice_trans_progress);
        findViewById(R.id.voice_trans_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        message = (IMMessage) getIntent().getSerializableExtra("message");
        // A missing or non-audio message closes the screen before any lookup.
        if (message == null || !(message.getAttachment() instanceof AudioAttachment)) {
            finish();
            return;
        }
        String cached = VoiceTransTableHelper.findAudioMsgText(message.getUuid());
        // isEmpty counts both null and "" as not found, so an empty saved text triggers
        // recognition again.
        if (!TextUtils.isEmpty(cached)) {
            showText(cached);
        } else {
            translate();
        }
    }

    private void translate() {
        // The spinner stays until showText or showFailure hides it.
        progress.setVisibility(View.VISIBLE);
        contentText.setText(R.string.voice_trans_working);
        AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        NIMClient.getService(MsgService.class)
                .transVoiceToText(attachment.getUrl(), attachment.getPath(), attachment.getDuration())
                .setCallback(new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String text) {
                        // An answer arriving after the screen was closed is neither shown nor
                        // saved.
                        if (isFinishing()) {
                            return;
                        }
                        // An empty answer is not saved, so the next open asks again.
                        if (TextUtils.isEmpty(text)) {
                            showFailure();
                            return;
                        }
                        // Saved before it is shown, so the next open of this message reads the
                        // table instead.
                        VoiceTransTableHelper.insertTransData(message.getUuid(), text);
                        showText(text);
                    }

                    @Override
                    public void onFailed(int code) {
                        showFailure();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        showFailure();
                    }
                });
    }

    private void showText(String text) {
        progress.setVisibility(View.GONE);
        contentText.setText(text);
    }

    private void showFailure() {
        // onFailed and onException call this directly, so the closing check lives here.
        if (isFinishing()) {
            return;
        }
        progress.setVisibility(View.GONE);
        contentText.setText(R.string.voice_trans_failed);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}
