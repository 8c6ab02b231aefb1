/*
 * Shows a voice task row. It reuses the shared task row from its base and fills the inflated audio
 * content with a player bound to the task's id, voice URL, duration and size.
 */
package im.yixin.b.qiye.module.todo.adapter;

import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.module.todo.widget.AudioPlayerView;
import im.yixin.qiye.R;

public class AudioViewHolder extends BaseViewHolder {

    private AudioPlayerView mAudioPlayerView;

    @Override
    protected int getContentLayoutResId() {
        return R.layout.item_audio_task;
    }

    @Override
    protected void inflate() {
        super.inflate();
        mAudioPlayerView = findView(R.id.audio_player_view);
    }

    @Override
    protected void refresh(Object data) {
        super.refresh(data);
        Task task = (Task) data;
        mAudioPlayerView.setPlayer(task.getId(), task.getVoiceUrl(), task.getVoiceTime(), task.getVoiceSize());
    }

    /**
     * This override has no body, so when a swipe-finish commits on an audio row, the base status
     * icon is not shown.
     */
    @Override
    protected void onTaskComplete(Task task, boolean comeDone) {

    }
}
