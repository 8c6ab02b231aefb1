/*
 * Plays the voice clip of an audio favorite. The attachment comes from the "EXTRA_FAVOR" argument,
 * its duration is shown as rounded seconds, and a checkable button toggles play and pause.
 * Checking the button resolves a playable file: the attachment's own path if set, otherwise a
 * storage path named by hashing its save path, downloaded first when the file is absent. One
 * SimplePlayer is created lazily on the first play and reused; its callbacks move the progress bar
 * and uncheck the button when playback stops, completes or fails, and the fragment pauses it in
 * onPause and stops it in onDestroyView.
 */
package im.yixin.b.qiye.module.favor.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.download.DownloadListener2;
import im.yixin.qiye.common.download.DownloadModel;
import im.yixin.qiye.common.download.Downloader;
import im.yixin.b.qiye.common.media.audio.AudioPlayerCallback;
import im.yixin.b.qiye.common.media.audio.SimplePlayer;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.util.hash.HashUtils;
import im.yixin.qiye.common.storage.FileType;
import im.yixin.qiye.common.storage.StorageManager;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.module.audiovideo.CallStartChecker;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.qiye.R;

import java.io.File;

public class AudioFragment extends TFragment {

    /**
     * The favorite is stored in the arguments bundle, which onActivityCreated reads back under the
     * same key.
     */
    public static AudioFragment newInstance(FavorModel favor) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_FAVOR", favor);
        AudioFragment fragment = new AudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private CheckedTextView btnAudioControl;

    private ProgressBar pbAudio;

    private TextView tvAudioTime;

    /**
     * Null until the first play; created once, so later plays reuse the path it was built with.
     */
    private SimplePlayer audioControl;

    private AudioAttachment audioAttachment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_favor, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        btnAudioControl = (CheckedTextView) findView(R.id.audio_control);
        pbAudio = (ProgressBar) findView(R.id.progress);
        tvAudioTime = (TextView) findView(R.id.audio_time);

        final AudioAttachment attachment = (AudioAttachment) FavorHelper.getAttach((FavorModel) getArguments().getSerializable("EXTRA_FAVOR"));
        audioAttachment = attachment;
        setVoiceTime(attachment.getDuration());
        btnAudioControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless CallStartChecker allows it. After toggle, checked means
                // the user wants playback and unchecked means pause.
                if (CallStartChecker.checkCanStart(false)) {
                    btnAudioControl.toggle();
                    if (btnAudioControl.isChecked()) {
                        checkAndDownloadAttach(attachment);
                    } else {
                        audioControl.pause();
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null when nothing has been played yet, hence the checks here and in onDestroyView.
        if (audioControl != null) {
            audioControl.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (audioControl != null) {
            audioControl.stop();
        }
    }

    @Override
    public void onReceiveRemote(Remote data) {

    }

    /**
     * Resolution order: the attachment's local path if it has one, then a storage file named by
     * the hash of getPathForSave, downloading it when missing.
     */
    private void checkAndDownloadAttach(final AudioAttachment attach) {
        final String oldLocalUrl = attach.getPath();
        if (TextUtils.isEmpty(oldLocalUrl)) {
            String url = attach.getPathForSave();
            // Hashing the same save path always yields the same file name, so reopening a
            // downloaded clip plays from storage without downloading again.
            String remoteName = HashUtils.hash(url);
            String localUrl = StorageManager.getFilePath(remoteName, FileType.TYPE_AUDIO);
            // A null path means storage cannot supply a file; the toast reports it and toggle()
            // reverts the click's checked state.
            if (localUrl != null) {
                File file = new File(localUrl);
                if (!file.exists()) {
                    // start download
                    AudioDownload resourceDownload = new AudioDownload(attach, localUrl);
                    Downloader.getInstance().download(resourceDownload, new DownloadListener2<AudioDownload>() {
                        @Override
                        public void onStart(AudioDownload download) {
                            // The button stays disabled during the download so it cannot be
                            // toggled again mid-download.
                            btnAudioControl.setEnabled(false);
                        }

                        @Override
                        public void onSuccess(AudioDownload download) {
                            // The download finishes asynchronously, so views are only touched if
                            // the fragment has not been destroyed meanwhile.
                            if (!isDestroyed()) {
                                btnAudioControl.setEnabled(true);
                                startPlay(download.getLocalUrl());
                            }
                        }

                        @Override
                        public void onFailed(String reason) {
                            if (!isDestroyed()) {
                                ToastUtils.showToast(getActivity(), R.string.audio_download_error);
                                btnAudioControl.setEnabled(true);
                                // toggle() undoes the check made by the click, showing the clip as
                                // stopped again.
                                btnAudioControl.toggle();
                            }
                        }

                        @Override
                        public void onCancel() {
                            // do nothing
                        }
                    });
                } else {
                    startPlay(localUrl);
                }
            } else {
                ToastUtils.showToast(getActivity(), R.string.audio_download_error);
                btnAudioControl.toggle();
            }
        } else {
            startPlay(attach.getPath());
        }
    }

    private void startPlay(String path) {
        // The callback is wired only when the player is created; later calls just resume with
        // play().
        if (audioControl == null) {
            audioControl = new SimplePlayer(path);
            audioControl.setCallback(new AudioPlayerCallback() {
                @Override
                public void onPlayerInit(int duration) {
                    pbAudio.setMax(duration);
                }

                @Override
                public void onPlayStop(int position, int duration) {
                    // Stopping within 80 of the end resets the bar: position 950 of 1000 gives
                    // 1030, not below 1000, so 0; position 500 gives 580 and stays at 500.
                    pbAudio.setProgress(position + 80 < duration ? position : 0);
                    btnAudioControl.setChecked(false);
                }

                @Override
                public void onPlayStart() {

                }

                @Override
                public void onPlaying(int position, int duration) {
                    pbAudio.setProgress(position);
                }

                @Override
                public void onComplete(int lastPosition) {
                    pbAudio.setProgress(0);
                    btnAudioControl.setChecked(false);
                }

                @Override
                public void onPlayError() {
                    ToastUtils.showToast(getActivity(), getString(R.string.audio_play_error));
                    // Assumes the button was checked when play began, so toggle() returns it to
                    // unchecked.
                    btnAudioControl.toggle();
                }
            });
        }
        audioControl.play();
    }

    private void setVoiceTime(long duration) {
        // A negative result leaves the label empty; a rounded value of 12 shows as 12".
        long timeS = DateUtils.toRoundedSeconds(duration);
        if (timeS >= 0) {
            tvAudioTime.setText(timeS + "\"");
        } else {
            tvAudioTime.setText("");
        }
    }

    /**
     * Adapter that gives Downloader the attachment's remote URL, the destination path chosen in
     * checkAndDownloadAttach, and the expected size.
     */
    private static class AudioDownload implements DownloadModel {

        private AudioAttachment audio;

        private String localUrl;

        public AudioDownload(AudioAttachment audio, String localUrl) {
            this.audio = audio;
            this.localUrl = localUrl;
        }

        @Override
        public String getRemoteUrl() {
            return audio.getUrl();
        }

        @Override
        public String getLocalUrl() {
            return localUrl;
        }

        @Override
        public long getSize() {
            return audio.getSize();
        }
    }
}
