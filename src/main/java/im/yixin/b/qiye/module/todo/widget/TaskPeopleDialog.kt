/*
 * Shows a task's completed receivers, receivers and copiers as comma-joined contact names in a
 * three-tab dialog, with an optional urge button. onCreate builds the three name texts once from
 * the task and the contact cache. It then wires each tab to set mStatus and calls changeContent,
 * which checks one tab, shows that tab's text and decides whether the urge button appears. setUrge
 * enables the button only when more than an hour has passed since the task's urgeTime; a tap
 * disables it and notifies the registered UrgeListener.
 */
package im.yixin.b.qiye.module.todo.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import im.yixin.app.qiye.model.state.AppState
import im.yixin.b.qiye.module.contact.ContactsDataCache
import im.yixin.b.qiye.module.todo.data.Task
import im.yixin.qiye.R

/**
 * mStatus picks the first tab shown and should be one of the STATUS constants; any other value
 * leaves all tabs unchecked and the content text unset.
 */
class TaskPeopleDialog(mContext: Context, private var mTask: Task, private var mStatus: Int) :
    Dialog(mContext, R.style.dialog_default_style) {

    /**
     * Filled once in onCreate with names joined by ", ", or with the fallback string when the list
     * is null or empty.
     */
    private val completeText by lazy { StringBuilder() }
    private val doingText by lazy { StringBuilder() }
    private val copiersText by lazy { StringBuilder() }
    private var urgeListener: UrgeListener? = null


    companion object {
        const val STATUS_COMPLETE = 1
        const val STATUS_DOING = 2
        const val STATUS_COPIERS = 3

        /**
         * One hour in milliseconds: the gap since the last urge that must be exceeded before
         * urging is allowed again.
         */
        private const val ONE_HOUR = 3600000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_task_people)

        val receiversDone = mTask.receiversDone
        if (receiversDone != null && receiversDone.size > 0) {
            for (receive in receiversDone) {
                // Ids with no cached contact are skipped, so the text can end up empty even when
                // the list is not.
                val contact = ContactsDataCache.getInstance().getContact("$receive")
                if (contact != null) {
                    completeText.append(contact.name).append(", ")
                }
            }
            if (completeText.length >= 2) {
                // Removes only the trailing comma and keeps the trailing space, so "Ann, Bob, "
                // becomes "Ann, Bob ".
                completeText.deleteCharAt(completeText.length - 2)
            }
        } else {
            completeText.append(AppState.getStringRes(R.string.auto_gen_stringid381))
        }

        val receivers = mTask.receivers
        if (receivers != null && receivers.size > 0) {
            for (receive in receivers) {
                val contact = ContactsDataCache.getInstance().getContact("$receive")
                if (contact != null) {
                    doingText.append(contact.name).append(", ")
                }
            }
            if (doingText.length >= 2) {
                doingText.deleteCharAt(doingText.length - 2)
            }
        } else {
            doingText.append(AppState.getStringRes(R.string.auto_gen_stringid381))
        }

        val copyers = mTask.copyers
        if (copyers != null && copyers.size > 0) {
            for (receive in copyers) {
                val contact = ContactsDataCache.getInstance().getContact("$receive")
                if (contact != null) {
                    copiersText.append(contact.name).append(", ")
                }
            }
            if (copiersText.length >= 2) {
                copiersText.deleteCharAt(copiersText.length - 2)
            }
        } else {
            copiersText.append(AppState.getStringRes(R.string.auto_gen_stringid381))
        }

        // Each tab only records its status and redraws; the texts were already built above.
        requireViewById<CheckedTextView>(R.id.status_complete).setOnClickListener {
            mStatus = STATUS_COMPLETE
            changeContent()
        }
        requireViewById<CheckedTextView>(R.id.status_doing).setOnClickListener {
            mStatus = STATUS_DOING
            changeContent()
        }
        requireViewById<CheckedTextView>(R.id.status_copiers).setOnClickListener {
            mStatus = STATUS_COPIERS
            changeContent()
        }
        requireViewById<ImageView>(R.id.ic_close).setOnClickListener {
            dismiss()
        }

        // The first draw uses the status passed to the constructor.
        changeContent()
    }

    private fun changeContent() {
        // All three tabs are cleared so that only the one chosen below stays checked.
        requireViewById<CheckedTextView>(R.id.status_complete).isChecked = false
        requireViewById<CheckedTextView>(R.id.status_doing).isChecked = false
        requireViewById<CheckedTextView>(R.id.status_copiers).isChecked = false


        when (mStatus) {
            STATUS_COMPLETE -> {
                requireViewById<CheckedTextView>(R.id.status_complete).isChecked = true
                requireViewById<TextView>(R.id.content).text = completeText
                setUrge(false)
            }

            STATUS_DOING -> {
                requireViewById<CheckedTextView>(R.id.status_doing).isChecked = true
                requireViewById<TextView>(R.id.content).text = doingText
                // The urge button appears only on this tab, and only when the task type is 2 and
                // complete() returns false.
                setUrge(mTask.type == 2 && !mTask.complete())
            }
            STATUS_COPIERS -> {
                requireViewById<CheckedTextView>(R.id.status_copiers).isChecked = true
                requireViewById<TextView>(R.id.content).text = copiersText
                setUrge(false)
            }
        }
    }

    private fun setUrge(enable: Boolean) {
        // The separator and the button are hidden or shown together.
        requireViewById<View>(R.id.line).visibility = if (enable) View.VISIBLE else View.GONE
        requireViewById<TextView>(R.id.urge).visibility = if (enable) View.VISIBLE else View.GONE

        if (enable) {
            // The comparison is strict. With urgeTime at 10:00 and now 10:30, the difference is
            // 1,800,000 ms, so the button stays disabled. At exactly 11:00 it is still disabled,
            // and it becomes enabled one millisecond later.
            if (System.currentTimeMillis() - mTask.urgeTime > ONE_HOUR) {
                requireViewById<TextView>(R.id.urge).isEnabled = true
                requireViewById<TextView>(R.id.urge).text = AppState.getStringRes(R.string.urge)
                requireViewById<TextView>(R.id.urge).setOnClickListener {
                    // Disabling the button before notifying stops repeat taps. mTask.urgeTime is
                    // not changed here, though, so a later redraw re-enables the button unless a
                    // task with a newer urgeTime is passed in.
                    requireViewById<TextView>(R.id.urge).isEnabled = false
                    requireViewById<TextView>(R.id.urge).text = AppState.getStringRes(R.string.auto_gen_stringid379)
                    urgeListener?.onUrge()
                }
            } else {
                requireViewById<TextView>(R.id.urge).isEnabled = false
                requireViewById<TextView>(R.id.urge).text = AppState.getStringRes(R.string.auto_gen_stringid380)
            }
        }
    }

    interface UrgeListener {
        fun onUrge()
    }


    /**
     * Must run after onCreate, because changeContent looks up views that exist only once the
     * layout is set. The tab texts keep the names built in onCreate; only the urge state follows
     * the new task.
     */
    fun changeTask(task: Task) {
        mTask = task
        changeContent()
    }

    /**
     * Only one listener is held, and a later call replaces it.
     */
    fun setUrgeListener(urgeListener: UrgeListener) {
        this.urgeListener = urgeListener
    }
}
