/*
 * Runs the screen for creating or editing a to-do task whose content is either typed text or a
 * recorded voice clip, plus deadline, alarm, label, remark, assignees, copy recipients, priority
 * and sub-tasks. onCreate finds the views, attaches the listeners and then fills the screen from
 * the intent extras, in that order. The choices live in shared fields and are read when the commit
 * button runs commitTask, which may upload the clip first and then calls commitTaskAfterCheck.
 * That method either sends the task to the server and waits for the matching reply in
 * onReceiveRemote, or hands the task straight back to the calling screen as a result. The alarm,
 * label and remark views exist only after the extra-settings stub is inflated, so code that reads
 * them checks for null first.
 */
package im.yixin.b.qiye.module.todo.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.download.DownloadListener2;
import im.yixin.qiye.common.download.DownloadModel;
import im.yixin.qiye.common.download.Downloader;
import im.yixin.b.qiye.common.media.audio.AudioPlayerCallback;
import im.yixin.b.qiye.common.media.audio.SimplePlayer;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.qiye.common.ui.views.datepicker.CalendarPickerDialog;
import im.yixin.qiye.common.ui.views.datepicker.DatePickerDialog;
import im.yixin.qiye.common.ui.views.datepicker.SingleWheelDatePickerDialog;
import im.yixin.qiye.common.ui.views.datepicker.YXCanlendarPicker;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.scrollview.ScrollListenScrollView;
import im.yixin.qiye.common.util.PermissionUtils;
import im.yixin.b.qiye.common.util.hash.HashUtils;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.storage.FileType;
import im.yixin.qiye.common.storage.StorageManager;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.audiovideo.CallStartChecker;
import im.yixin.b.qiye.module.cloudstorage.UploadManager;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.biz.qiye.module.selector.SelectorOptions;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.todo.Helper;
import im.yixin.b.qiye.module.todo.SystemLabelType;
import im.yixin.b.qiye.module.todo.adapter.SubTaskViewHolder;
import im.yixin.b.qiye.module.todo.adapter.TasksAdapter;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.module.todo.data.source.LabelsManager;
import im.yixin.b.qiye.module.todo.data.source.TasksManager;
import im.yixin.b.qiye.module.todo.data.source.TasksRemote;
import im.yixin.b.qiye.module.todo.widget.TaskPrioritySelector;
import im.yixin.b.qiye.module.todo.widget.UserSelector;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CommitTaskActivity extends TActionBarActivity {
    private static final String TAG = "CommitTaskActivity";

    /**
     * Each start overload opens this screen for a result, and its request code is what the
     * caller's onActivityResult receives. This one edits an existing task under code 7, the same
     * code as the label-only overload below.
     */
    public static void start(Activity from, Task task) {
        Intent intent = new Intent(from, CommitTaskActivity.class);
        intent.putExtra("task", task);
        from.startActivityForResult(intent, 7);
    }

    /**
     * Opens an empty form preset to a label; label_id is put even when it is 0, and initViews then
     * looks it up unless it is a system label.
     */
    public static void start(Activity from, long labelId) {
        Intent intent = new Intent(from, CommitTaskActivity.class);
        intent.putExtra("label_id", labelId);
        from.startActivityForResult(intent, 7);
    }

    /**
     * Adds a sub-task under code 8, which this class's own onActivityResult handles by appending
     * the returned task to the sub-task list. With no parent_id and no from_detail, the opened
     * screen returns the task locally instead of sending it.
     */
    public static void start(Activity from, long labelId, boolean isSubTask) {
        Intent intent = new Intent(from, CommitTaskActivity.class);
        if (labelId != 0) {
            intent.putExtra("label_id", labelId);
        }
        intent.putExtra("is_sub_task", isSubTask);
        from.startActivityForResult(intent, 8);
    }

    /**
     * Same as the overload above, but a nonzero parent_id makes the opened screen set that parent
     * on the task and send it to the server itself.
     */
    public static void start(Activity from, long labelId, long parent_id, boolean isSubTask) {
        Intent intent = new Intent(from, CommitTaskActivity.class);
        if (labelId != 0) {
            intent.putExtra("label_id", labelId);
        }
        intent.putExtra("is_sub_task", isSubTask);
        intent.putExtra("parent_id", parent_id);
        from.startActivityForResult(intent, 8);
    }

    /**
     * Sub-task edits use code 9, which onActivityResult handles by replacing the list item at
     * editSubTaskPosition; other edits use 7.
     */
    public static void start(Activity from, Task task, boolean isSubTask) {
        Intent intent = new Intent(from, CommitTaskActivity.class);
        intent.putExtra("task", task);
        intent.putExtra("is_sub_task", isSubTask);
        from.startActivityForResult(intent, isSubTask ? 9 : 7);
    }

    /**
     * is_sub_task is derived from a nonzero parent id here. from_detail makes initViews load the
     * stored sub-tasks and makes the commit always go to the server.
     */
    public static void start(Activity from, boolean fromDetail, Task task) {
        Intent intent = new Intent(from, CommitTaskActivity.class);
        intent.putExtra("task", task);
        intent.putExtra("is_sub_task", task.getParentId() != 0);
        intent.putExtra("from_detail", fromDetail);
        from.startActivityForResult(intent, 16);
    }

    private ScrollListenScrollView mScrollView;
    private EditText mTaskContentView;
    private LinearLayout mSetDeadlineButton;
    private TextView mDeadlineView;
    private ImageView mClearDeadlineView;
    private View mExpandSettingButton;
    /**
     * Inflated once by the expand button; the alarm, label, remark and warn-all views are looked
     * up only after that, so those fields stay null until then.
     */
    private ViewStub mMoreSetingContainer;

    private FrameLayout mAddSubTask;
    /**
     * Sub-tasks removed while editing from the detail view, kept with their exist flag set to 2 so
     * the commit can send them; created on the first such removal.
     */
    private List<Task> deletedSubTasks;
    /**
     * Null until a sub-task is shown or added; callers treat a null adapter as zero sub-tasks.
     */
    protected TasksAdapter mTasksAdapter;
    private ListView mSubTaskListView;
    private TextView mSubTaskHeader;
    private View mSubTaskLine;
    /**
     * Position of the sub-task opened for editing, used by request code 9 to put the edited copy
     * back in the same slot.
     */
    private int editSubTaskPosition;

    private TextView mVoiceControlButton;
    private FrameLayout mVoiceControlView;
    private LinearLayout mInputMethodPanel;
    private CheckedTextView mSetTextInputView;
    private CheckedTextView mSetVoiceInputView;
    private View mTaskVoiceView;
    private View mContentContainer;
    private View mTextIndicatorView;
    private View mVoiceIndicatorView;
    private ImageView mPlayView;
    private ProgressBar mVoiceProgressView;
    private TextView mVoiceTimeView;
    private TextView mCommitButton;
    private View mDeleteVoiceView, mVoiceInputBtn, mTextInputBtn;
    private View mScrollContentView;

    /**
     * 0 means no clip, so pressing the voice button records; 1 means a clip is present and idle; 2
     * means it is playing. The touch listener records only at 0, and startPlay switches between 1
     * and 2.
     */
    private int mVoiceStatus;
    /**
     * Whether voice mode is selected; it decides the content type written on commit and which
     * input controls enable the commit button.
     */
    private boolean mVoiceInput;
    /**
     * Set when the clip is deleted, so leaving the screen in voice mode always asks for
     * confirmation afterwards.
     */
    private boolean voiceDeleted;
    protected AudioRecorder mAudioRecorder;
    /**
     * mAudioUrl is the uploaded or pre-existing remote address, mLocalAudioUrl the path of a
     * recorded or downloaded file. commitTask uploads only when mAudioUrl is empty.
     */
    String mAudioUrl, mLocalAudioUrl;
    /**
     * In milliseconds, as the displays divide it by 1000 to show seconds.
     */
    long mAudioLength;
    long mAudioSize;
    SimplePlayer mAudioPlayer;
    /**
     * touched is true while a finger holds the voice button after permission was granted; started
     * is set once recording begins; cancelled mirrors the cancel hint last shown so moves update
     * the hint only when it changes.
     */
    private boolean touched = false;
    private boolean started = false;
    private boolean cancelled = false;

    View audioAnimLayout;
    private Chronometer mChronometer;
    private TextView mTimerTip;
    private View mAudioCancelIcon;

    private Task mTask;
    private Label mSelectedLabel = Label.createEmptyLabel();
    /**
     * Account ids held as strings, filled from the selector results and parsed to longs on commit.
     */
    ArrayList<String> mSelectedReceivers = new ArrayList<>(), mSelectedCopyers = new ArrayList<>();
    private LinearLayout mLayoutAlarmOthers;
    private SwitchCompat mSwitchCompat;
    private ImageView mClearAlarm;
    private LinearLayout mSetAlarmButton;
    private TextView mAlarmView, mTaskLabel;
    private EditText mTaskRemark;
    private LinearLayout mBtnSetLabel;
    private UserSelector mReceiverLayout, mCopyererLayout;
    private TaskPrioritySelector mPriorityTypes;
    /**
     * Whether the task has content; separate from the button's enabled state, which blocks repeat
     * taps while a commit runs.
     */
    private boolean isCommitEnabled;
    /**
     * The last add or save transaction; onReceiveRemote ignores replies that belong to any other
     * transaction.
     */
    private FNHttpsTrans mFNHttpsTrans;
    /**
     * Both times are epoch milliseconds, and 0 means none is set.
     */
    private long mSelectedAlarm;
    private long mSelectedDeadline;
    /**
     * Time of the last accepted commit tap, used to drop taps less than 2000 ms apart.
     */
    private long lastCommitTime = 0;
    /**
     * Bottom of the visible window frame measured 200 ms after init, while no keyboard is shown;
     * it stays 0 until then and the layout listener does nothing while it is 0.
     */
    private int mContentViewHeightWithoutKeyboard;//最大高度
    /**
     * commitTask writes content type 2 for voice tasks, so this is true only when editing a task
     * saved as voice.
     */
    private boolean isEditVoiceTask() {
        return mTask != null && mTask.getContentType() == 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initViews performs a click on the expand button, whose handler exists
        // only after setViewListeners, and both need the views findViews looked up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_task);
        findViews();
        setViewListeners();
        initViews();
    }

    private void initViews() {
        // A task extra means edit mode; without it the form creates a new task.
        mTask = (Task) getIntent().getSerializableExtra("task");
        if (getIntent().hasExtra("label_id")) {
            long labelId = getIntent().getLongExtra("label_id", 0);
            // A system label id is not applied, so mSelectedLabel keeps the empty label it started
            // with.
            if (!SystemLabelType.isSystemLabel(labelId)) {
                mSelectedLabel = LabelsManager.getInstance().getLabel(labelId);
            }
        }
        if (getIntent().getBooleanExtra("is_sub_task", false)) {
            // A sub-task form cannot add its own sub-tasks.
            mAddSubTask.setVisibility(View.GONE);
        }
        // Task text is capped at 1000 characters; the remark field below is capped at 500.
        mTaskContentView.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(1000)});
        if (mTask != null) {
            setTitle(AppState.getStringRes(R.string.edit));
            setCommitButton(true);
            mCommitButton.setText(AppState.getStringRes(R.string.save));
            boolean isAudio = isEditVoiceTask();
            // A voice task shows its clip card instead of the text field, and reuses its stored
            // address, length and size so a save without re-recording needs no upload.
            if (isAudio) {
                mTaskContentView.setVisibility(View.INVISIBLE);
                mInputMethodPanel.setVisibility(View.INVISIBLE);
                mTaskVoiceView.setVisibility(View.VISIBLE);
                mAudioUrl = mTask.getVoiceUrl();
                mAudioLength = mTask.getVoiceTime();
                mAudioSize = mTask.getVoiceSize();
                mVoiceTimeView.setText((mTask.getVoiceTime() / 1000 + "\""));
                mVoiceStatus = 1; // 未播放
            } else {
                mTaskContentView.setText(mTask.getContent());
                // Places the cursor after the existing text.
                mTaskContentView.setSelection(mTask.getContent().length());
            }
            mSelectedDeadline = mTask.getDeadline();
            // Inflates the extra settings at once so the alarm, label and remark fields can be
            // filled from the task; the click also posts the delayed keyboard hide.
            mExpandSettingButton.performClick();
            mVoiceInput = isAudio;
            // An existing clip starts idle, so the voice button shows the play state rather than
            // the record prompt.
            if (mVoiceInput) {
                mVoiceStatus = 1;
                mVoiceControlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_luyin_play, 0, 0);
                mVoiceControlButton.setText(AppState.getStringRes(R.string.auto_gen_stringid342));
            }

            //执行人 抄送人
            List<Long> preShowReceiverIds = new ArrayList<>();
            if (mTask.getReceivers() != null) {
                preShowReceiverIds.addAll(mTask.getReceivers());
            }
            if (mTask.getReceiversDone() != null) {
                preShowReceiverIds.addAll(mTask.getReceiversDone());
            }
            // The assignee row shows both pending and done receivers, while mSelectedReceivers
            // stays empty until the selector returns.
            mReceiverLayout.update(preShowReceiverIds);
            mCopyererLayout.update(mTask.getCopyers());
            //紧急程度
            mPriorityTypes.setSelection(mTask.getPriority());

            // Stored sub-tasks are loaded only when the screen was opened from the detail view.
            if (getIntent().getBooleanExtra("from_detail", false)) {
                updateSubTask();
            }
        } else {
            if (getIntent().getBooleanExtra("is_sub_task", false)) {
                setTitle("添加");
            } else {
                setTitle("新建待办");
            }
            // For a new form the button starts disabled when the text is empty after trimming; the
            // text watcher updates it afterwards.
            setCommitButton(mTaskContentView.getText().toString().trim().length() > 0);
        }
        // A deadline of 0 shows the no-deadline text in grey and hides the clear icon.
        if (mSelectedDeadline > 0) {
            mDeadlineView.setText(Helper.getTime(mSelectedDeadline, true, false, false));
            mDeadlineView.setTextColor(ContextCompat.getColor(this, R.color.color_black_111111));
        } else {
            mDeadlineView.setText("无");
            mDeadlineView.setTextColor(ContextCompat.getColor(this, R.color.color_ff999999));
        }
        mClearDeadlineView.setVisibility(mSelectedDeadline > 0 ? View.VISIBLE : View.GONE);


        // The voice panel starts at five twelfths of the screen height, e.g. 2400 px gives 1000
        // px; the layout listener later resizes it to the keyboard height.
        int inputPanelHeight = DensityUtils.getScreenHeight() * 5 / 12;
        Logger.info(TAG, "init inputPanelHeight=" + inputPanelHeight);
        setInputPanelHeight(inputPanelHeight);

        // Runs after the first layout so the measured frame has no keyboard in it, then moves
        // focus to the content container, off the text field.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                findView(R.id.root).getWindowVisibleDisplayFrame(r);
                mContentViewHeightWithoutKeyboard = r.bottom;
                mContentContainer.requestFocus();
            }
        }, 200);
    }

    /**
     * Stores the fetched list on mTask as well, which isAnythingChanged compares the adapter
     * against; the adapter is created only when the list is non-empty.
     */
    private void updateSubTask() {
        mTask.setSubTaskList(
                TasksManager.getInstance().getSubTasks(mTask.getId()));
        if (mTask.getSubTaskList().size() > 0) {
            initSubTaskAdapter();
            mTasksAdapter.clear();
            mTasksAdapter.getItems().addAll(mTask.getSubTaskList());
            mTasksAdapter.notifyDataSetChanged();
        }
        adjustSubTask();
    }

    /**
     * Builds the adapter once, with a single row type; later calls return without doing anything.
     */
    private void initSubTaskAdapter() {
        if (mTasksAdapter == null) {
            mTasksAdapter = new TasksAdapter(this, new ArrayList<>(),
                    new ViewHolderProvider() {
                        @Override
                        public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
                            return SubTaskViewHolder.class;
                        }

                        @Override
                        public boolean enabled(int position) {
                            return true;
                        }

                        @Override
                        public int getViewTypeCount() {
                            return 1;
                        }
                    });
            mTasksAdapter.setTaskListener((position, task, action) -> {
                // Action 0 deletes the row; from the detail view the removed task is also kept
                // with exist set to 2 for the next commit.
                if (action == 0) {
                    if (getIntent().getBooleanExtra("from_detail", false)) {
                        if (deletedSubTasks == null) {
                            deletedSubTasks = new ArrayList<>();
                        }
                        Task deletedTask = mTasksAdapter.getItem(position);
                        deletedTask.setExist(2);
                        deletedSubTasks.add(deletedTask);
                    }
                    mTasksAdapter.getItems().remove(position);
                    mTasksAdapter.notifyDataSetChanged();
                    ToastUtils.showToast(getString(R.string.sub_task_delete_tip));
                    adjustSubTask();
                }
            });
            mTasksAdapter.setClickTo(1);
            mSubTaskListView.setAdapter(mTasksAdapter);
            mSubTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Completed sub-tasks cannot be opened for editing.
                    if (mTasksAdapter.getItem(position).complete()) {
                        return;
                    }
                    editSubTaskPosition = position;
                    CommitTaskActivity.start(CommitTaskActivity.this, mTasksAdapter.getItem(position), true);
                }
            });
        }
    }

    private void setViewListeners() {
        mDeleteVoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the voice card to the empty state (status 0), which lets the touch
                // listener record again; the player is stopped and dropped so a new clip gets a
                // new one.
                mVoiceProgressView.setProgress(0);
                mVoiceTimeView.setText("");
                mTaskVoiceView.setVisibility(View.INVISIBLE);
                setCommitButton(false);
                mVoiceStatus = 0;
                mVoiceControlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.audio_icon, 0, 0);
                mVoiceControlButton.setText("按下说话");
                if (mAudioPlayer != null) {
                    mAudioPlayer.stop();
                    mAudioPlayer = null;
                }
                mAudioUrl = mLocalAudioUrl = null;
                mAudioLength = 0;
                mAudioSize = 0;
                voiceDeleted = true;
            }
        });
        // Tapping the content area brings back the input panel, and in text mode the keyboard.
        mContentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputMethodPanel.setVisibility(View.VISIBLE);
                if (!mVoiceInput) {
                    showKeyboard(true);
                }
            }
        });
        // Detects the soft keyboard by how far the visible frame's bottom has moved up from the
        // height measured at start.
        mTaskContentView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    private Rect rect = new Rect();

                    @Override
                    public void onGlobalLayout() {
                        if (mContentViewHeightWithoutKeyboard == 0) {
                            return;
                        }
                        rect.setEmpty();
                        findView(R.id.root).getWindowVisibleDisplayFrame(rect);
                        int heightDiff = (mContentViewHeightWithoutKeyboard - rect.bottom);
                        // Over a third counts as a keyboard: with a measured 2400 and a bottom of
                        // 1500, the difference 900 exceeds 800. With the remark focused the panel
                        // hides; with the task text focused the voice panel takes the keyboard's
                        // 900 px so switching modes keeps the same height.
                        if (heightDiff > mContentViewHeightWithoutKeyboard / 3) {
                            if (mTaskRemark != null && mTaskRemark == getCurrentFocus()) {
                                mInputMethodPanel.setVisibility(View.INVISIBLE);
                                return;
                            }
                            if (mTaskContentView == getCurrentFocus()) {
                                setInputPanelHeight(heightDiff);
                            }
                            mInputMethodPanel.setVisibility(View.VISIBLE);
                        } else {
                            // With no keyboard the panel hides in text mode but stays in voice
                            // mode, where it holds the record button.
                            if (!mVoiceInput) {
                                mInputMethodPanel.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
        );
        // Each input button switches only when the other mode is active.
        mTextInputBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mVoiceInput) {
                    return;
                }
                switchInput(false);
            }
        });
        mVoiceInputBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVoiceInput) {
                    return;
                }
                switchInput(true);
            }
        });
        mCommitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap counts only if the task has content and at least 2000 ms passed since the
                // last accepted tap; the button stays disabled until a failure or a server reply
                // re-enables it.
                if (isCommitEnabled) {
                    if (System.currentTimeMillis() - lastCommitTime > 2000) {
                        lastCommitTime = System.currentTimeMillis();
                        mCommitButton.setEnabled(false);
                        commitTask();
                    }
                } else {
                    ToastUtils.showToast("请填写待办内容");
                }
            }
        });
        mTaskContentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typed text drives the commit state only in text mode; in voice mode the clip
                // does.
                if (!mVoiceInput) {
                    setCommitButton(s.toString().trim().length() > 0);
                }
            }
        });
        mSetDeadlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeadlineDialog();
            }
        });
        mClearDeadlineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the deadline back to 0 and the grey no-deadline display.
                mSelectedDeadline = 0;
                mDeadlineView.setText("无");
                mDeadlineView.setTextColor(ContextCompat.getColor(CommitTaskActivity.this, R.color.color_ff999999));
                mClearDeadlineView.setVisibility(View.GONE);
            }
        });

        // The row titles differ between a new form and an edit, chosen from whether a task extra
        // was passed.
        mReceiverLayout.title(getIntent().getSerializableExtra("task") == null ? "分派给": "执行人").emptyText("请选择").action(UserSelector.Mode.Arrow)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addUserForTask(true);
                    }
                });
        mCopyererLayout.title(getIntent().getSerializableExtra("task") == null ? "抄送给" : "抄送人").emptyText("请选择").action(UserSelector.Mode.Arrow)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addUserForTask(false);
                    }
                });
        // Opens a sub-task form under code 8 with the current label, or 0 when none.
        mAddSubTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommitTaskActivity.start(CommitTaskActivity.this,
                        mSelectedLabel == null ? 0 : mSelectedLabel.getId(), true);
            }
        });
        mExpandSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard hide is posted 200 ms later, after the click and the inflation
                // below.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard(false);
                        mInputMethodPanel.setVisibility(View.INVISIBLE);
                    }
                }, 200);
                mExpandSettingButton.setVisibility(View.GONE);
                // A ViewStub can inflate only once; this handler is run once, by a click or by
                // initViews, and the button hides itself first.
                mMoreSetingContainer.inflate();
                setupUI(findView(R.id.expand_root));
                mAlarmView = (TextView) findViewById(R.id.alarm_view);
                mSetAlarmButton = (LinearLayout) findViewById(R.id.set_alarm_button);
                mSetAlarmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAlarmDialog();
                    }
                });
                mLayoutAlarmOthers = findView(R.id.layout_alarm_others);
                mSwitchCompat = findView(R.id.alarm_others_switch);
                mClearAlarm = (ImageView) findViewById(R.id.clear_alarm);
                mClearAlarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSelectedAlarm = 0;
                        mAlarmView.setText(AppState.getStringRes(R.string.auto_gen_stringid346));
                        mAlarmView.setTextColor(ContextCompat.getColor(CommitTaskActivity.this, R.color.color_ff999999));
                        mClearAlarm.setVisibility(View.GONE);
                        mLayoutAlarmOthers.setVisibility(View.GONE);
                        mSwitchCompat.setChecked(false);
                    }
                });
                mBtnSetLabel = findViewById(R.id.btn_set_label);
                // Sub-tasks have no label of their own, so the label row is hidden for them.
                if (getIntent().getBooleanExtra("is_sub_task", false)) {
                    mBtnSetLabel.setVisibility(View.GONE);
                } else {
                    mBtnSetLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LabelsListActivity.start(getContext(), mSelectedLabel);
                        }
                    });
                }
                mTaskLabel = findViewById(R.id.task_label);
                mTaskRemark = findViewById(R.id.task_remark);
                mTaskRemark.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(500)});
                mTaskRemark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mInputMethodPanel.setVisibility(View.INVISIBLE);
                    }
                });
                //是否需要初始化
                if (mTask != null) {
                    // The task's first label id is used, and only if the label manager still knows
                    // it; otherwise the preset label stays.
                    mSelectedAlarm = mTask.getAlarmTime();
                    if (mTask.getLabelIds() != null && mTask.getLabelIds().size() > 0) {
                        Label taskLabel = LabelsManager.getInstance().getLabel(
                                mTask.getLabelIds().get(0));
                        if (taskLabel != null) {
                            mSelectedLabel = taskLabel;
                        }
                    }
                    mTaskRemark.setText(mTask.getRemark());
                }
                // At this point mSelectedAlarm can be above 0 only if it came from mTask, so
                // formatting the task's alarm time shows the same value.
                if (mSelectedAlarm > 0) {
                    mAlarmView.setText(DateUtils.formatDateTime(mTask.getAlarmTime()));
                    mAlarmView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_black_111111));
                    mClearAlarm.setVisibility(View.VISIBLE);
                    mLayoutAlarmOthers.setVisibility(View.VISIBLE);
                    mSwitchCompat.setChecked(mTask.getWarnAll() == 1);
                }else{
                    mAlarmView.setText(AppState.getStringRes(R.string.auto_gen_stringid346));
                    mAlarmView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_black_ff999999));
                    mClearAlarm.setVisibility(View.GONE);
                    mLayoutAlarmOthers.setVisibility(View.GONE);
                    mSwitchCompat.setChecked(false);
                }
                // The label text turns grey when its name equals the auto_gen_stringid351 string,
                // black otherwise.
                mTaskLabel.setText(mSelectedLabel.getName());
                mTaskLabel.setTextColor(ContextCompat.getColor(CommitTaskActivity.this, AppState.getStringRes(R.string.auto_gen_stringid351).equals(mSelectedLabel.getName()) ? R.color.color_ff999999 : R.color.color_black_111111));

            }
        });
        // Press-and-hold recording: finger down starts, finger up or cancel ends, and sliding up
        // past the button toggles cancellation.
        mVoiceControlButton.setOnTouchListener(new View.OnTouchListener() {
            private boolean mHasAudioPermission;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!CallStartChecker.checkCanStart(false)) {
                    return true;
                }
                // Returning false when a clip exists lets the tap reach the click listener below,
                // which plays it.
                if (mVoiceStatus != 0) { // 播放过 或者 录制过
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // requestPermission returning false is taken as permission already held;
                    // otherwise this touch records nothing.
                    mHasAudioPermission = !PermissionUtils.requestPermission(getContext(), Manifest.permission.RECORD_AUDIO, 503);
                    if (mHasAudioPermission) {
                        touched = true;
                        initAudioRecord();
                        onStartAudioRecord();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    if (mHasAudioPermission) {
                        touched = false;
                        onEndAudioRecord(isCancelled(v, event));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (mHasAudioPermission) {
                        touched = false;
                        cancelAudioRecord(isCancelled(v, event));
                    }
                }
                return true;
            }
        });
        // Plays the clip, downloading it first when no local copy is known.
        mVoiceControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndDownloadAudioFile();
            }
        });


        setupUI(mScrollContentView);
    }

    /**
     * Voice mode hides the keyboard and text field and enables commit only when a clip exists.
     * Text mode shows the keyboard, enables commit on non-empty text and pauses any playing clip
     * back to status 1.
     */
    private void switchInput(boolean voiceInput) {
        mVoiceInput = voiceInput;
        mSetTextInputView.setChecked(!voiceInput);
        mSetVoiceInputView.setChecked(voiceInput);
        if (voiceInput) {
            showKeyboard(false);
            mTaskContentView.setVisibility(View.INVISIBLE);
            mTextIndicatorView.setVisibility(View.INVISIBLE);
            mVoiceIndicatorView.setVisibility(View.VISIBLE);
            if (mAudioUrl != null || mLocalAudioUrl != null) {
                mTaskVoiceView.setVisibility(View.VISIBLE);
            }
            mVoiceControlButton.setVisibility(View.VISIBLE);
            setCommitButton(!(mAudioUrl == null && mLocalAudioUrl == null));
        } else {
            mTextIndicatorView.setVisibility(View.VISIBLE);
            mTaskContentView.setVisibility(View.VISIBLE);
            mTaskContentView.requestFocus();
            showKeyboard(true);
            mVoiceIndicatorView.setVisibility(View.INVISIBLE);
            mTaskVoiceView.setVisibility(View.INVISIBLE);
            mVoiceControlButton.setVisibility(View.INVISIBLE);
            setCommitButton(mTaskContentView.getText().length() > 0);
            if (mVoiceStatus == 2) {
                if (mAudioPlayer != null) {
                    mAudioPlayer.pause();
                }
                mVoiceStatus = 1;
                mVoiceControlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_luyin_play, 0, 0);
                mVoiceControlButton.setText(AppState.getStringRes(R.string.auto_gen_stringid342));
            }
        }
    }

    /**
     * Opens the user selector for receivers (result code 3) or copy recipients (code 4).
     */
    private void addUserForTask(boolean receiver) {
        List<String> preselectedIds = null;
        boolean selfSelected = false;
        List<String> disabledIds = new ArrayList<>();
        if (mTask == null) {
            // For a new task, the current account is disabled if it is already in the other list;
            // the search stops at the first match.
            for (String selected : receiver ? mSelectedCopyers : mSelectedReceivers) {
                if (TextUtils.equals(selected, AppState.getAccount())) {
                    selfSelected = true;
                    disabledIds.add(selected);
                    break;
                }
            }
        } else {
            // For an edit, people already in the list being picked are preselected and those in
            // the other list are disabled, e.g. existing copy recipients cannot be picked as
            // receivers.
            preselectedIds = new ArrayList<>();
            if (mTask.getReceivers() != null) {
                for (Long id : mTask.getReceivers()) {
                    if (receiver) {
                        preselectedIds.add(id.toString());
                    } else {
                        disabledIds.add(id.toString());
                    }
                }
            }
            if (mTask.getReceiversDone() != null) {
                for (Long id : mTask.getReceiversDone()) {
                    if (receiver) {
                        preselectedIds.add(id.toString());
                    } else {
                        disabledIds.add(id.toString());
                    }
                }
            }
            if (mTask.getCopyers() != null) {
                for (Long id : mTask.getCopyers()) {
                    if (receiver) {
                        disabledIds.add(id.toString());
                    } else {
                        preselectedIds.add(id.toString());
                    }
                }
            }
        }
        SelectorOptions options = SelectorFactory.createMeetingSelector(receiver, receiver ? mSelectedReceivers : mSelectedCopyers, preselectedIds, disabledIds);
        options.isSelfSelected = selfSelected;
        SelectorFactory.launch(this, options, receiver ? 3 : 4);
    }

    /**
     * Without a known local path, the path is derived from a hash of the task's voice address in
     * audio storage; an existing file plays at once, otherwise it is downloaded and played on
     * success.
     */
    private void checkAndDownloadAudioFile() {
        if (TextUtils.isEmpty(mLocalAudioUrl)) {
            String localUrl = StorageManager.getFilePath(HashUtils.hash(mTask.getVoiceUrl()), FileType.TYPE_AUDIO);
            if (localUrl != null) {
                mLocalAudioUrl = localUrl;
                File file = new File(localUrl);
                if (file.exists()) {
                    startPlay();
                } else {
                    Downloader.getInstance().download(new DownloadModel() {
                                                          @Override
                                                          public String getRemoteUrl() {
                                                              return mTask.getVoiceUrl();
                                                          }

                                                          @Override
                                                          public String getLocalUrl() {
                                                              return mLocalAudioUrl;
                                                          }

                                                          @Override
                                                          public long getSize() {
                                                              return mTask.getVoiceSize();
                                                          }
                                                      }, new DownloadListener2<DownloadModel>() {
                                                          @Override
                                                          public void onStart(DownloadModel model) {
                                                              // The voice button is disabled during the download
                                                              // and enabled again on success or failure.
                                                              mVoiceControlButton.setEnabled(false);
                                                          }

                                                          @Override
                                                          public void onSuccess(DownloadModel model) {
                                                              mVoiceControlButton.setEnabled(true);
                                                              startPlay();
                                                          }

                                                          @Override
                                                          public void onFailed(String errorMessage) {
                                                              mVoiceControlButton.setEnabled(true);
                                                          }

                                                          @Override
                                                          public void onCancel() {
                                                          }
                                                      }
                    );
                }
            } else {
                ToastUtils.showToast(CommitTaskActivity.this, R.string.audio_download_error);
            }
        } else {
            startPlay();
        }
    }

    private void startPlay() {
        if (!CallStartChecker.checkCanStart(false)) {
            return;
        }
        // Status 1 starts or resumes playback and status 2 pauses; status 0 does nothing.
        if (mVoiceStatus == 1) {
            mVoiceStatus = 2;
            mVoiceControlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_luyin_stop, 0, 0);
            mVoiceControlButton.setText("暂停播放");
            if (mAudioPlayer == null) {
                // The player is created for the local path on first play and reused for resume
                // until the clip is deleted.
                mAudioPlayer = new SimplePlayer(mLocalAudioUrl);
                mAudioPlayer.setCallback(new AudioPlayerCallback() {
                    @Override
                    public void onPlayerInit(int duration) {
                        mVoiceProgressView.setMax(duration);
                    }

                    @Override
                    public void onPlayStop(int currentPosition, int duration) {
                        mVoiceProgressView.setProgress(currentPosition);
                        mVoiceStatus = 1;
                        mVoiceControlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_luyin_play, 0, 0);
                        mVoiceControlButton.setText(AppState.getStringRes(R.string.auto_gen_stringid342));
                    }

                    @Override
                    public void onPlaying(int currentPosition, int duration) {
                        mVoiceProgressView.setProgress(currentPosition);
                    }

                    @Override
                    public void onComplete(int duration) {
                        mVoiceProgressView.setProgress(0);
                        mVoiceStatus = 1;
                        mVoiceControlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_luyin_play, 0, 0);
                        mVoiceControlButton.setText(AppState.getStringRes(R.string.auto_gen_stringid342));
                    }

                    @Override
                    public void onPlayError() {
                        ToastUtils.showToast(CommitTaskActivity.this, getString(R.string.audio_play_error));
                        mVoiceStatus = 1;
                        mVoiceControlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_luyin_play, 0, 0);
                        mVoiceControlButton.setText(AppState.getStringRes(R.string.auto_gen_stringid342));
                    }

                    @Override
                    public void onPlayStart() {
                    }
                });
            }
            mAudioPlayer.play();
        } else if (mVoiceStatus == 2) {
            if (mAudioPlayer != null) {
                mAudioPlayer.pause();
            }
            mVoiceStatus = 1;
            mVoiceControlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_luyin_play, 0, 0);
            mVoiceControlButton.setText(AppState.getStringRes(R.string.auto_gen_stringid342));
        }
    }

    private void findViews() {
        // The commit button is a text button placed in the action bar, not in the layout.
        mCommitButton = ActionBarHelper.addTextButton(this, "完成", null);
        mTaskContentView = (EditText) findViewById(R.id.task_content_view);
        mScrollView = (ScrollListenScrollView) findViewById(R.id.scroll_view);
        mSetDeadlineButton = (LinearLayout) findViewById(R.id.set_deadline_button);
        mDeadlineView = (TextView) findViewById(R.id.deadline_view);
        mClearDeadlineView = (ImageView) findView(R.id.clear_deadline);
        mExpandSettingButton = findViewById(R.id.expand_setting_button);
        mMoreSetingContainer = (ViewStub) findViewById(R.id.more_seting_container);

        mAddSubTask = findViewById(R.id.add_sub_task);
        mSubTaskListView = findView(R.id.sub_task_list);
        mSubTaskHeader = findView(R.id.sub_task_header);
        mSubTaskLine = findView(R.id.sub_task_line);

        mInputMethodPanel = findViewById(R.id.input_method_panel);
        mSetTextInputView = (CheckedTextView) findViewById(R.id.set_text_input_view);
        mSetVoiceInputView = (CheckedTextView) findViewById(R.id.set_voice_input_view);
        mVoiceControlView = (FrameLayout) findViewById(R.id.voice_control_view);
        mVoiceControlButton = (TextView) findViewById(R.id.voice_control_button);
        mTextIndicatorView = findView(R.id.indicator_text);
        mVoiceIndicatorView = findView(R.id.indicator_voice);
        mTaskVoiceView = findView(R.id.task_voice_view);
        mPlayView = (ImageView) findView(R.id.icon_voice);
        mVoiceProgressView = (ProgressBar) findView(R.id.voice_progress_view);
        mVoiceTimeView = (TextView) findView(R.id.voice_time_view);
        mDeleteVoiceView = findView(R.id.delete_voice_button);
        mVoiceInputBtn = findView(R.id.voice_input_button);
        mTextInputBtn = findView(R.id.text_input_button);
        mContentContainer = findView(R.id.lay_content_container);
        audioAnimLayout = findViewById(R.id.layoutPlayAudio);
        mChronometer = findViewById(R.id.timer);
        mTimerTip = findViewById(R.id.timer_tip);
        mAudioCancelIcon = findViewById(R.id.cancel_send_icon);
        mScrollContentView = findView(R.id.scroll_content);

        mReceiverLayout = findViewById(R.id.receiver_layout);
        mCopyererLayout = findViewById(R.id.copyerer_layout);
        mPriorityTypes = findViewById(R.id.priority_types);
    }


    // 上滑取消录音判断
    private static boolean isCancelled(View view, MotionEvent event) {
        // True when the finger is more than 40 px above the top of the view on screen, e.g. top at
        // 1800 and a touch at raw y 1750 cancels.
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        if (event.getRawY() < location[1] - 40) {
            return true;
        }

        return false;
    }

    /**
     * Clears keep-screen-on and ends the recording, cancelled or kept; the recorder then calls the
     * callback below.
     */
    private void onEndAudioRecord(boolean cancel) {
        if (mAudioRecorder == null) {
            return;
        }
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mAudioRecorder.completeRecord(cancel);
        mVoiceControlButton.setText(R.string.record_audio);
        stopAudioRecordAnim();
    }

    private void onStartAudioRecord() {
        if (mAudioRecorder == null) {
            return;
        }
        // The screen stays on while recording; onEndAudioRecord clears the flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mAudioRecorder.startRecord();

        cancelled = false;
        started = true;
        // If the finger already lifted before recording began, the record UI is not shown.
        if (!touched) {
            return;
        }

        mVoiceControlButton.setText(R.string.record_audio_end);

        updateTimerTip(false);

        playAudioRecordAnim();
    }

    /**
     * The recorder is created once, for AAC with 59 as its maximum duration, and reused for later
     * recordings.
     */
    private void initAudioRecord() {
        if (mAudioRecorder == null) {
            mAudioRecorder = new AudioRecorder(CommitTaskActivity.this, RecordType.AAC,
                    59, new MyRecordCallback());
        }
    }

    private void cancelAudioRecord(boolean cancel) {
        if (!started) {
            return;
        }

        // Only a change in the cancel state refreshes the hint, so repeated moves in the same zone
        // do nothing.
        if (cancelled == cancel) {
            return;
        }

        cancelled = cancel;
        updateTimerTip(cancel);
    }

    private void updateTimerTip(boolean cancel) {
        // 语音倒计时提示/混动取消提示
        if (cancel) {
            // The cancel hint hides the timer and shows the cancel icon; the normal hint does the
            // reverse.
            mTimerTip.setText(R.string.recording_cancel_tip);
            mTimerTip.setBackgroundResource(R.drawable.nim_cancel_record_red_bg);

            // cancel, then hide chronometer
            mChronometer.setVisibility(View.INVISIBLE);

            // audio flag
            mAudioCancelIcon.setVisibility(View.VISIBLE);
        } else {
            mTimerTip.setText(R.string.recording_cancel);
            mTimerTip.setBackgroundResource(0);

            mChronometer.setVisibility(View.VISIBLE);

            mAudioCancelIcon.setVisibility(View.GONE);
        }
        mTimerTip.postInvalidate();
    }

    private void playAudioRecordAnim() {
        audioAnimLayout.setVisibility(View.VISIBLE);
        // The timer counts from the moment recording starts.
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.start();
    }

    private void stopAudioRecordAnim() {
        audioAnimLayout.setVisibility(View.GONE);
        mChronometer.stop();
        mChronometer.setBase(SystemClock.elapsedRealtime());
    }

    //////////////////////// AudioRecord Callback ////////////////////////
    private class MyRecordCallback implements IAudioRecordCallback {

        @Override
        public void onRecordReady() {
        }

        @Override
        public void onRecordStart(File audioFile, RecordType recordType) {
        }

        @Override
        public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
            // Clips under 1000 ms are dropped with a toast, leaving status 0 so the user can
            // record again; e.g. 4500 ms is kept and shown as 4".
            if (audioLength < 1000) {
                ToastUtils.showToast(CommitTaskActivity.this, R.string.audio_time_too_short);
                return;
            }
            // A kept clip sets status 1, shows the card with its whole seconds, and enables
            // commit.
            mLocalAudioUrl = audioFile.getPath();
            mAudioLength = audioLength;
            mAudioSize = audioFile.length();
            mVoiceStatus = 1;
            mVoiceControlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_luyin_play, 0, 0);
            mVoiceControlButton.setText(AppState.getStringRes(R.string.auto_gen_stringid342));
            mVoiceTimeView.setText((mAudioLength / 1000 + "\""));
            mTaskVoiceView.setVisibility(View.VISIBLE);
            setCommitButton(true);
        }

        @Override
        public void onRecordFail() {
        }

        @Override
        public void onRecordCancel() {

        }

        @Override
        public void onRecordReachedMaxTime(int maxTime) {
            // At the recorder's maximum time the recording is ended and kept rather than
            // cancelled.
            stopAudioRecordAnim();
            mAudioRecorder.handleEndRecord(true, maxTime);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to PermissionUtils, which handles the audio request made with code
        // 503.
        PermissionUtils.onRequestPermissionsResult(getContext(), requestCode, permissions, grantResults);
    }

    private void toggleInputMethod() {
        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Layout is requested only when the height actually changes.
     */
    private void setInputPanelHeight(int height) {
        ViewGroup.LayoutParams lp = mVoiceControlView.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            mVoiceControlView.setLayoutParams(lp);
            mVoiceControlView.requestLayout();
        }
    }

    /**
     * Walks the view tree and makes every view that is not an EditText hide the keyboard and input
     * panel when a touch ends. The listener returns false so the touch still reaches the view's
     * own handling.
     */
    private void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        showKeyboard(false);
                        mInputMethodPanel.setVisibility(View.INVISIBLE);
                    }
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                // The content container's subtree is skipped, keeping its own tap handler that
                // shows the panel.
                if (innerView != mContentContainer) {
                    setupUI(innerView);
                }
            }
        }
    }

    private void showAlarmDialog() {
        Calendar time = Calendar.getInstance(Locale.getDefault());
        if (mSelectedAlarm == 0) {
            // With no alarm set, the dialog opens 30 minutes ahead, with minutes raised to the
            // next multiple of 5 strictly above; e.g. 11:12 becomes 11:15, 11:15 becomes 11:20,
            // and 11:57 reaches 60 so the hour goes up and minutes become 0.
            time.setTimeInMillis(System.currentTimeMillis() + 30 * 60 * 1000);
            int minute = time.get(Calendar.MINUTE);
            do{
                minute++;
            } while(minute % 5 != 0);
            if (minute >= 60) {
                time.add(Calendar.HOUR_OF_DAY, 1);
                time.set(Calendar.MINUTE, minute - 60);
            }else{
                time.set(Calendar.MINUTE, minute);
            }
        } else {
            time.setTimeInMillis(mSelectedAlarm);
        }
        final Context              context       = new ContextThemeWrapper(this, R.style.DatePickerTheme);

        DatePickerDialog datePicker = new DatePickerDialog(context,
                AppState.getStringRes(R.string.auto_gen_stringid343), time,
                AppState.getStringRes(R.string.date_format10), new CalendarPickerDialog.CalendarSelectListener() {
            @Override
            public void onSelectDone(CalendarPickerDialog dialog, Calendar date) {
                // A null date clears the alarm and turns warn-all off; otherwise the year decides
                // which date format is shown.
                if (date != null) {
                    mSelectedAlarm = date.getTime().getTime();
                    boolean isThisYear = date.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
                    mAlarmView.setText(DateUtils.formatTime(mSelectedAlarm, AppState.getStringRes(isThisYear ? R.string.auto_gen_stringid344 : R.string.auto_gen_stringid345)));
                    mAlarmView.setTextColor(ContextCompat.getColor(context, R.color.color_black_111111));
                    mClearAlarm.setVisibility(View.VISIBLE);
                    mLayoutAlarmOthers.setVisibility(View.VISIBLE);
                } else {
                    mSelectedAlarm = 0;
                    mAlarmView.setText(AppState.getStringRes(R.string.auto_gen_stringid346));
                    mAlarmView.setTextColor(ContextCompat.getColor(context, R.color.color_ff999999));
                    mClearAlarm.setVisibility(View.GONE);
                    mLayoutAlarmOthers.setVisibility(View.GONE);
                    mSwitchCompat.setChecked(false);
                }
                dialog.dismiss();
            }

            @Override
            public void onCalendarChanged(CalendarPickerDialog dialog, Calendar date) {
            }
        });
        // The picker offers minutes in steps of 5, and choosing a value fires onSelectDone without
        // a confirm button.
        datePicker.setPickerListener(YXCanlendarPicker.MinuteInterval.MINUTE_INTERVAL_5);
        datePicker.show();
        datePicker.hideConfirmButton();
    }
    private void showDeadlineDialog() {
        Calendar time = Calendar.getInstance(Locale.getDefault());
        // Opens at the current deadline, or now when none is set.
        time.setTimeInMillis(mSelectedDeadline == 0 ? System.currentTimeMillis() : mSelectedDeadline);
        final Context              context       = new ContextThemeWrapper(this, R.style.DatePickerTheme);
        SingleWheelDatePickerDialog datePicker = new SingleWheelDatePickerDialog(context, getString(R.string.op_select_date), AppState.getStringRes(R.string.ok), AppState.getStringRes(R.string.clear_empty), true);
        datePicker.setDate(time, AppState.getStringRes(R.string.auto_gen_stringid347), new SingleWheelDatePickerDialog.SelectListener() {
            @Override
            public void onSelectDone(SingleWheelDatePickerDialog dialog, Calendar date) {
                // A date counts only if it is after today's 00:00:00, so any time today or later
                // passes; an earlier date shows a toast and leaves the dialog open.
                Calendar now = Calendar.getInstance();
                now.set(Calendar.HOUR_OF_DAY, 0);
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 0);
                if (date.after(now)) {
                    mSelectedDeadline = date.getTime().getTime();
                    mDeadlineView.setText(Helper.getDetailDate(mSelectedDeadline));
                    mDeadlineView.setTextColor(ContextCompat.getColor(CommitTaskActivity.this, R.color.color_black_111111));
                    mClearDeadlineView.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                } else {
                    ToastUtils.showToast(getContext(), AppState.getStringRes(R.string.auto_gen_stringid348));
                }
            }

            @Override
            public void onSelectClear(SingleWheelDatePickerDialog dialog) {


            }
        });
        datePicker.show();
        datePicker.hideNegativeButton();
    }

    private void commitTask() {
        // The loading dialog stays up until commitTaskAfterCheck returns the task locally, an
        // upload fails or the server reply arrives.
        LoadingDialog.show(this, false);
        // Edits change the passed task in place; new tasks start from an empty Task.
        Task task = mTask == null ? new Task() : mTask;
        if (mVoiceInput) {
            if (TextUtils.isEmpty(mAudioUrl)) {
                final File audioFile = new File(mLocalAudioUrl);
                // A clip with no remote address is uploaded first; the task is filled and
                // committed only in the success callback.
                NIMClient.getService(NosService.class).upload(audioFile, "audio/mp4a-latm").setCallback(new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String url) {
                        // Keeping the returned address means a later retry skips the upload.
                        mAudioUrl = url;
                        task.setContentType(2);
                        task.setVoiceUrl(mAudioUrl);
                        task.setVoiceTime(mAudioLength);
                        task.setVoiceSize(mAudioSize);
                        commitTaskAfterCheck(task);
                        UploadManager.traceUploadNos(audioFile, url);
                    }

                    @Override
                    public void onFailed(int code) {
                        // Upload failures dismiss the loading dialog and re-enable the commit
                        // button so the user can try again.
                        LoadingDialog.dismiss();
                        ToastUtils.showToast(CommitTaskActivity.this, AppState.getStringRes(R.string.auto_gen_stringid349));
                        setCommitButton(true);
                        mCommitButton.setEnabled(true);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        LoadingDialog.dismiss();
                        ToastUtils.showToast(CommitTaskActivity.this, AppState.getStringRes(R.string.auto_gen_stringid349));
                        setCommitButton(true);
                        mCommitButton.setEnabled(true);
                    }
                });
            } else {
                task.setContentType(2);
                task.setVoiceUrl(mAudioUrl);
                task.setVoiceTime(mAudioLength);
                task.setVoiceSize(mAudioSize);
                commitTaskAfterCheck(task);
            }
        } else {
            task.setContentType(1);
            task.setContent(mTaskContentView.getText().toString().trim());
            commitTaskAfterCheck(task);
        }
    }

    /**
     * Copies every field choice onto the task, then sends it or returns it. Each selected id must
     * parse as a long.
     */
    private void commitTaskAfterCheck(final Task task) {
        task.setDeadline(mSelectedDeadline);
        if (mPriorityTypes != null) {
            task.setPriority(mPriorityTypes.getSelection());
        }
        List<Long> receivers = new ArrayList<>(mSelectedReceivers.size());
        for (String selectedReceiver : mSelectedReceivers) {
            receivers.add(Long.parseLong(selectedReceiver));
        }
        task.setNewReceivers(receivers);
        // Removes receivers from mSelectedCopyers itself, so nobody is both receiver and copy
        // recipient, e.g. receivers {5} and copy {5, 7} leave copy {7}.
        mSelectedCopyers.removeAll(mSelectedReceivers);
        List<Long> copyers = new ArrayList<>(mSelectedCopyers.size());
        for (String selectedReceiver : mSelectedCopyers) {
            copyers.add(Long.parseLong(selectedReceiver));
        }
        task.setCopyers(copyers);
        task.setAlarmTime(mSelectedAlarm);
        task.setWarnAll(mSwitchCompat != null && mSwitchCompat.isChecked() ? 1 : 0);
        if (mSelectedLabel != null) {
            // A label is sent only if its id is nonzero and the label manager still knows it;
            // otherwise an empty list clears the task's labels.
            if (mSelectedLabel.getId() != 0 && LabelsManager.getInstance().getLabel(mSelectedLabel.getId()) != null) {
                List<Long> labels = new ArrayList<>(1);
                labels.add(mSelectedLabel.getId());
                task.setLabelIds(labels);
            } else {
                task.setLabelIds(new ArrayList<>(0));
            }
        }
        if (mTaskRemark != null) {
            task.setRemark(mTaskRemark.getText().toString().trim());
        }
        // From the detail view, with a parent id, or for any non-sub-task form the task goes to
        // the server; a sub-task composed inside a parent form is handed back to that form
        // instead.
        if (getIntent().getBooleanExtra("from_detail", false) ||
                getIntent().getLongExtra("parent_id", 0) != 0 ||
                !getIntent().getBooleanExtra("is_sub_task", false)) {
            if (mTasksAdapter != null) {
                List<Task> subTasks = new ArrayList<>();
                for (Task t : mTasksAdapter.getItems()) {
                    // Only open sub-tasks marked changed are sent, together with the deleted ones.
                    if (!t.complete() && t.isChanged()) {
                        subTasks.add(t);
                    }
                }
                if (deletedSubTasks != null && deletedSubTasks.size() > 0) {
                    subTasks.addAll(deletedSubTasks);
                }
                task.setSubTaskList(subTasks);
            }
            if (getIntent().getLongExtra("parent_id", 0) != 0) {
                task.setParentId(getIntent().getLongExtra("parent_id", 0));
            }
            mFNHttpsTrans = TasksRemote.addTasks(task);
        } else {
            // The local path sets the receivers directly and marks the task changed before
            // returning it, so the parent form's commit will include it.
            task.setReceivers(receivers);
            LoadingDialog.dismiss();
            ToastUtils.showToast(CommitTaskActivity.this, AppState.getStringRes(mTask == null ? R.string.add_success : R.string.save_succeed));
            Intent data = new Intent();
            task.setChanged(true);
            data.putExtra("task", task);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A clip that is playing is stopped, and a recording still running is cancelled, before
        // the screen goes away.
        if (mVoiceStatus == 2) {
            if (mAudioPlayer != null) {
                mAudioPlayer.stop();
            }
        }
        if (mAudioRecorder != null) {
            mAudioRecorder.completeRecord(true);
        }
        super.onDestroy();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        int action = remote.getAction();
        // Only action 2132 with a payload that is the same transaction as mFNHttpsTrans is
        // handled; other replies are ignored.
        if (action == 2132) {
            FNHttpsTrans trans = (FNHttpsTrans) remote.getPayload();
            if (trans.same(mFNHttpsTrans)) {
                LoadingDialog.dismiss();
                if (trans.isSuccess()) {
                    ToastUtils.showToast(CommitTaskActivity.this, AppState.getStringRes(mTask == null ? R.string.add_success : R.string.save_succeed));
                    // On success the task from the server reply is returned to the caller; on
                    // failure the error hint is shown and the screen stays open.
                    Task task = (Task) trans.getResData();
                    Intent data = new Intent();
                    data.putExtra("task", task);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    HttpResHintUtils.showHint(CommitTaskActivity.this, trans);
                }
                setCommitButton(true);
                mCommitButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Unsaved changes ask for confirmation before closing; the keyboard and input panel are
        // hidden behind the dialog.
        if (isAnythingChanged()) {
            ConfirmDialog.create(getContext(), "", AppState.getStringRes(R.string.auto_gen_stringid350), false, new ConfirmDialog.ConfirmListener() {
                @Override
                public void doOkAction() {
                    CommitTaskActivity.this.finish();
                }

                @Override
                public void doCancelAction() {

                }
            }).show();
            showKeyboard(false);
            mInputMethodPanel.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Compares every field with the task being edited, or with empty values for a new task, and
     * returns true at the first difference.
     */
    private boolean isAnythingChanged() {
        // Switching between text and voice against how the task was saved counts as a change; a
        // new form counts as a text task.
        if (mVoiceInput != isEditVoiceTask()) {
            return true;
        }
        if (mVoiceInput && voiceDeleted) {
            return true;
        }
        if (!mVoiceInput
                && !TextUtils.equals(mTaskContentView.getText().toString()
                .trim(), mTask == null ? "" : mTask.getContent())) {
            return true;
        }
        // Counts pending plus done receivers, e.g. 2 pending and 1 done give 3; a new task gives
        // 0, so any selection on a new form returns true here.
        int receivers = mTask == null ? 0 : (mTask.getReceivers() != null ? mTask.getReceivers().size() : 0)
                + (mTask.getReceiversDone() != null ? mTask.getReceiversDone().size() : 0);
        if (mTask == null && mSelectedReceivers.size() != receivers) {
            return true;
        }
        // Reached with selections only when editing, because a new form returned above. Each
        // selected id must be among the task's pending or done receivers.
        if (mSelectedReceivers.size() > 0) {
            List<Long> existingReceivers = new ArrayList<>();
            if (mTask.getReceivers() != null) {
                existingReceivers.addAll(mTask.getReceivers());
            }
            if (mTask.getReceiversDone() != null) {
                existingReceivers.addAll(mTask.getReceiversDone());
            }
            for (String selected : mSelectedReceivers) {
                boolean existing = false;
                for (Long existed : existingReceivers) {
                    if (Long.parseLong(selected) == existed.longValue()) {
                        existing = true;
                        break;
                    }
                }
                if (!existing) {
                    return true;
                }
            }
        }
        int copyers = mTask == null || mTask.getCopyers() == null ? 0 : mTask.getCopyers().size();
        // With no task or no existing copy recipients, any selection is a change; so the loop
        // below runs only when the task has copy recipients.
        if ((mTask == null || copyers == 0) && mSelectedCopyers.size() != copyers) {
            return true;
        }
        if (mSelectedCopyers.size() > 0) {
            for (String selected : mSelectedCopyers) {
                boolean existing = false;
                for (Long copyer : mTask.getCopyers()) {
                    if (Long.parseLong(selected) == copyer.longValue()) {
                        existing = true;
                        break;
                    }
                }
                if (!existing) {
                    return true;
                }
            }
        }
        if (mSelectedDeadline != (mTask == null ? 0 : mTask.getDeadline())) {
            return true;
        }
        if (mPriorityTypes.getSelection() != (mTask == null ? 0 : mTask.getPriority())) {
            return true;
        }
        if (mSelectedAlarm != (mTask == null ? 0 : mTask.getAlarmTime())) {
            return true;
        }
        boolean warnAll = mTask != null && mTask.getWarnAll() == 1;
        if ((mSwitchCompat != null && mSwitchCompat.isChecked()) != warnAll) {
            return true;
        }
        // Only the task's first label is compared with the selected label. A label the label
        // manager no longer knows counts as none, as on opening.
        Label taskLabel = mTask == null || mTask.getLabelIds() == null || mTask.getLabelIds().size() <= 0 ? null
                : LabelsManager.getInstance().getLabel(
                mTask.getLabelIds().get(0));
        // An unknown or missing first label is compared as id 0.
        long label = taskLabel == null ? 0 : taskLabel.getId();
        if (mSelectedLabel.getId() != label) {
            return true;
        }
        String remark = mTaskRemark == null ? "" : mTaskRemark.getText().toString()
                .trim();
        if (!TextUtils.equals(remark, mTask == null || mTask.getRemark() == null ? ""
                : mTask.getRemark())) {
            return true;
        }
        // Sub-tasks differ if the counts differ or any row has no equal task in the stored list; a
        // new form reaches the loop only with zero rows.
        int subTask = mTask == null || mTask.getSubTaskList() == null ? 0
                : mTask.getSubTaskList().size();
        int editTask = mTasksAdapter == null ? 0 : mTasksAdapter.getCount();
        if (editTask != subTask) {
            return true;
        }
        if (editTask > 0) {
            for (Task editTask2 : mTasksAdapter.getItems()) {
                boolean existing = false;
                for (Task subTask2 : mTask.getSubTaskList()) {
                    if (editTask2.equals(subTask2)) {
                        existing = true;
                        break;
                    }
                }
                if (!existing) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK are handled.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Code 1 carries a label in the label extra; the label row is refreshed from it.
                if (data != null) {
                    mSelectedLabel = (Label) data.getSerializableExtra("label");
                    mTaskLabel.setText(mSelectedLabel.getName());
                    mTaskLabel.setTextColor(ContextCompat.getColor(this,
                            AppState.getStringRes(R.string.auto_gen_stringid351).equals(mSelectedLabel.getName()) ? R.color.color_ff999999 : R.color.color_black_111111));
                }
                break;
            case 3:
                // Selections are rebuilt from the selector result, while the row also shows the
                // task's existing pending and done receivers.
                mSelectedReceivers.clear();
                List<Long> receivers = getSelectUsers(true);
                if (mTask != null) {
                    if (mTask.getReceivers() != null) {
                        receivers.addAll(mTask.getReceivers());
                    }
                    if (mTask.getReceiversDone() != null) {
                        receivers.addAll(mTask.getReceiversDone());
                    }
                }
                mReceiverLayout.update(receivers);
                break;
            case 4:
                mSelectedCopyers.clear();
                // Like code 3, but for copy recipients, adding the task's existing copy recipients
                // to the display.
                List<Long> copyers = getSelectUsers(false);
                if (mTask != null && mTask.getCopyers() != null) {
                    copyers.addAll(mTask.getCopyers());
                }
                mCopyererLayout.update(copyers);
                break;
            case 8:
                // Code 8 appends the sub-task returned by a child form, creating the adapter if
                // this is the first one.
                initSubTaskAdapter();
                Task addTask = (Task) data.getSerializableExtra("task");
                mTasksAdapter.add(addTask);
                mTasksAdapter.notifyDataSetChanged();
                adjustSubTask();
                break;
            case 9:
                // Code 9 comes from a list item click, so the adapter exists; the edited copy
                // replaces the item in the same slot.
                Task editTask = (Task) data.getSerializableExtra("task");
                mTasksAdapter.getItems().remove(editSubTaskPosition);
                mTasksAdapter.getItems().add(editSubTaskPosition, editTask);
                mTasksAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void adjustSubTask() {
        // Shows the header and divider only when there are sub-tasks, and sizes the list to 60 dp
        // per row, e.g. 3 rows give 180 dp.
        int size = mTasksAdapter == null ? 0 : mTasksAdapter.getCount();
        if (size > 0) {
            mSubTaskHeader.setVisibility(View.VISIBLE);
            mSubTaskLine.setVisibility(View.VISIBLE);
        } else {
            mSubTaskHeader.setVisibility(View.GONE);
            mSubTaskLine.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams subTaskParams = mSubTaskListView.getLayoutParams();
        subTaskParams.height = DensityUtils.dip2px(60f) * size;
        mSubTaskListView.setLayoutParams(subTaskParams);
    }

    private List<Long> getSelectUsers(boolean receiver) {
        Intent data = SelectorHelper.getCachedIntent();
        List<String> ids = SelectorHelper.getResultDataIds();
        List<Integer> types = SelectorHelper.getResultDataTypes();
        // If the first result has type 2, the first id is read as a team; its members are added
        // only when the cached member list is complete, skipping accounts with no contact.
        if (ids != null && ids.size() > 0 && types.get(0) == 2) {
            String teamId = ids.get(0);//单选情况
            Team t = TeamCache.getInstance().getTeam(teamId);
            List<TeamMember> members = TeamCache.getInstance().getMembersInTeam(teamId);
            if (t.getMemberCount() == members.size()) {
                for (TeamMember tm : members) {
                    Contact c = ContactsDataCache.getInstance().getContact(tm.getAccount());
                    if (c != null) {
                        if (receiver) {
                            mSelectedReceivers.add(c.getGuid());
                        } else {
                            mSelectedCopyers.add(c.getGuid());
                        }
                    }
                }
            }
        } else {
            // Otherwise the ids come from the guids extra of the cached selector intent.
            ArrayList<String> selected = data.getStringArrayListExtra("guids");
            if (selected != null) {
                if (receiver) {
                    mSelectedReceivers.addAll(selected);
                } else {
                    mSelectedCopyers.addAll(selected);
                }
            }
        }
        List<Long> receivers = new ArrayList<>();
        // Converts the chosen list to longs, skipping 0 and ids that do not parse.
        for (String selectedReceiver : receiver ? mSelectedReceivers : mSelectedCopyers) {
            try {
                long r = Long.parseLong(selectedReceiver);
                if (r != 0)
                    receivers.add(r);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return receivers;
    }

    private void setCommitButton(boolean canCommit) {
        // Updates the gate and the button colour only: green when committable, grey otherwise.
        this.isCommitEnabled = canCommit;
        mCommitButton.setTextColor(ContextCompat.getColor(this, canCommit ? R.color.main_green : R.color.color_grey_666666));
    }
}
