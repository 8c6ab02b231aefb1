package im.yixin.b.qiye.module.session.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.session.view.DoubleClickRecordView;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.module.session.helper.AudioMessageRecorder;

/**
 * Full-screen voice recording, opened by a double tap on the chat list. The recorded message
 * goes back to the chat as the "message" extra of a RESULT_OK.
 */
public class AudioSendActivity extends TActionBarActivity {

    private DoubleClickRecordView recordView;
    private AudioMessageRecorder recorder;

    public static void start(Activity activity, String sessionId, SessionTypeEnum sessionType, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, AudioSendActivity.class);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("sessionType", sessionType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sessionId = getIntent().getStringExtra("sessionId");
        SessionTypeEnum sessionType = (SessionTypeEnum) getIntent().getSerializableExtra("sessionType");

        recordView = new DoubleClickRecordView(this);
        setContentView(recordView);
        recorder = new AudioMessageRecorder(this, recordView, sessionId, sessionType);
        recordView.setActionListener(recorder);
        recorder.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recorder.start();
        } else {
            recorder.stopRecording(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // leaving the screen ends a recording long enough to keep
        recorder.stopIfRecordedEnough();
    }

    @Override
    public void onBackPressed() {
        recorder.stopRecording(true);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}
