/*
 * Binds one sub-task row inside a TasksAdapter list. inflate looks up the row's views from the
 * layout given by getResId, and it must run before refresh. refresh casts the item to Task, then
 * sets the text or voice content, the action icons for the adapter's clickTo mode, and a coloured
 * priority badge. The three badge fields keep their values across refreshes of a recycled holder.
 */
package im.yixin.b.qiye.module.todo.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder
import im.yixin.b.qiye.common.ui.views.dialog.CommonDialog
import im.yixin.b.qiye.module.todo.data.Task
import im.yixin.b.qiye.module.todo.widget.AudioPlayerView
import im.yixin.qiye.R

class SubTaskViewHolder: BaseViewHolder() {
    /**
     * Badge background, text colour and label chosen during refresh. They are only written for
     * priorities 0 to 3, so any other priority reuses the values this holder kept from its
     * previous item.
     */
    private var bgId = 0
    private var textId = 0
    private var priorityText = ""


    private lateinit var mTaskName: TextView
    private lateinit var mPriority: TextView
    private lateinit var mEdit: ImageView
    private lateinit var mDelete: ImageView
    private lateinit var mArrow: ImageView
    private lateinit var mAudioPlayerView: AudioPlayerView
    private lateinit var mCompleteTag: TextView
    override fun inflate() {
        mTaskName = findView(R.id.task_name) as TextView
        mPriority = findView(R.id.priority) as TextView
        mEdit = findView(R.id.edit_task) as ImageView
        mDelete = findView(R.id.delete_task) as ImageView
        mArrow = findView(R.id.arrow_right) as ImageView
        mAudioPlayerView = findView(R.id.audio_player_view) as AudioPlayerView
        mCompleteTag = findView(R.id.complete_tag) as TextView
    }

    override fun refresh(item: Any?) {
        val task = item as Task
        // Content type 1 shows plain text. Every other value is treated as a voice task and shows
        // the player instead.
        if (task.getContentType() == 1) {
            mAudioPlayerView.visibility = View.GONE
            mTaskName.visibility = View.VISIBLE
            mTaskName.text = task.getContent()
        } else {
            mAudioPlayerView.visibility = View.VISIBLE
            mTaskName.visibility = View.GONE
            mAudioPlayerView.setPlayer(task.getId(), task.getVoiceUrl(), task.getVoiceTime(), task.getVoiceSize())
            mAudioPlayerView.setAllowTempTask(true)
        }

        // This cast means the holder can only be used inside a TasksAdapter.
        val adapter1 = adapter as TasksAdapter
        // A clickTo value other than the two constants leaves the icon visibilities as the
        // recycled row had them.
        when(adapter1.clickTo) {
            SubTaskViewHolder.CLICK_TO_EDIT -> {
                mDelete.visibility = View.VISIBLE
                mEdit.visibility = if (task.complete()) View.GONE else View.VISIBLE
                mArrow.visibility = View.GONE
                // Deletion needs confirmation. Only the positive button passes the row position
                // and task to the adapter's listener, and nothing is sent when that listener is
                // null.
                mDelete.setOnClickListener {
                    val dialog = CommonDialog(context)
                    dialog.setMessage(dialog.context.getString(R.string.sub_task_delete_dialog))
                    dialog.setPositiveButton(dialog.context.getString(R.string.delete)) {
                        dialog.dismiss()
                        adapter1.taskListener?.onChangeTask(position, task, 0)
                    }
                    dialog.setNegativeButton(dialog.context.getString(R.string.cancel)) { dialog.dismiss() }
                    dialog.show()
                }
            }
            SubTaskViewHolder.CLICK_TO_DETAIL -> {
                mDelete.visibility = View.GONE
                mEdit.visibility = View.GONE
                mArrow.visibility = View.VISIBLE
            }
        }
        // A completed task gets a completion tag, grey name text, a grey badge and no edit icon.
        mCompleteTag.visibility = if (task.complete()) View.VISIBLE else View.GONE
        mTaskName.setTextColor(Color.parseColor(if (task.complete()) "#CCCCCC" else "#000000"))
        // priority: 0 none, 1 low, 2 middle, 3 high. Shown again here since a recycled row may
        // have hidden it for priority 0.
        mPriority.visibility = View.VISIBLE
        when (task.getPriority()) {
            0 -> {
                bgId = R.drawable.bg_task_priority_no
                textId =R.color.gray9
                priorityText = "无"
                mPriority.visibility = View.GONE
            }
            1 -> {
                bgId = R.drawable.bg_task_priority_low
                textId = R.color.priority_low
                priorityText = "低"
            }
            2 -> {
                bgId = R.drawable.bg_task_priority_mid
                textId = R.color.priority_mid
                priorityText = "中"
            }
            3 -> {
                bgId = R.drawable.bg_task_priority_high
                textId = R.color.priority_high
                priorityText = "高"
            }
        }
        // Completion overrides the priority colours but keeps the label, so a completed
        // high-priority task still shows its label, in grey.
        if (task.complete()) {
            bgId = R.drawable.bg_task_priority_no
            textId = R.color.color_grey_cccccc
        }
        mPriority.background = ContextCompat.getDrawable(context, bgId)
        mPriority.setTextColor(ContextCompat.getColor(context, textId))
        mPriority.text = priorityText
    }

    /**
     * Layout that holds the view ids inflate looks up.
     */
    override fun getResId(): Int {
        return R.layout.item_sub_task
    }

    companion object {
        /**
         * Values compared against TasksAdapter.clickTo. Edit mode shows the delete icon and, for
         * unfinished tasks, the edit icon. Detail mode shows only the arrow.
         */
        const val  CLICK_TO_EDIT = 1
        const val CLICK_TO_DETAIL = 2
    }
}
