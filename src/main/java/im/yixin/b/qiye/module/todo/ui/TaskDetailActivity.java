/*
 * Shows one task in detail: it loads the task from TasksManager by the id in the launching intent,
 * fills a header (creator, text or voice content, deadline, priority, remark, people tabs, sub
 * tasks) above a pull-to-refresh list of comments, and sends each user action as a request through
 * FNHttpClient or TasksRemote. Each request's transaction is kept in mFNHttpsTrans, and
 * onReceiveRemote acts on a reply only when its transaction matches that field, so only the reply
 * to the latest stored request updates the screen. A TaskHandler registered with TasksManager
 * rereads the task on message 1 and redraws everything, closing the screen if the task has
 * vanished. Results from child screens arrive in onActivityResult and either reload sub tasks or
 * replace mTask and redraw.
 */
package im.yixin.b.qiye.module.todo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.tracking.Events;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.audiovideo.activity.AVChatActivity;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.b.qiye.module.sticker.model.StickerItem;
import im.yixin.b.qiye.module.teamsns.util.CommonInputHelper;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshBase;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.b.qiye.module.todo.Helper;
import im.yixin.b.qiye.module.todo.PriorityType;
import im.yixin.b.qiye.module.todo.adapter.CommentAdapter;
import im.yixin.b.qiye.module.todo.adapter.CommentViewHolder;
import im.yixin.b.qiye.module.todo.adapter.SubTaskViewHolder;
import im.yixin.b.qiye.module.todo.adapter.TasksAdapter;
import im.yixin.b.qiye.module.todo.data.Comment;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.module.todo.data.source.LabelsManager;
import im.yixin.b.qiye.module.todo.data.source.TasksManager;
import im.yixin.b.qiye.module.todo.data.source.TasksRemote;
import im.yixin.b.qiye.module.todo.widget.AlarmDialog;
import im.yixin.b.qiye.module.todo.widget.AudioPlayerView;
import im.yixin.b.qiye.module.todo.widget.TaskPeopleDialog;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.req.DeleteTaskCommentReqInfo;
import im.yixin.b.qiye.network.http.req.FetchTaskCommentReqInfo;
import im.yixin.b.qiye.network.http.req.SetTaskAlarmReqInfo;
import im.yixin.b.qiye.network.http.req.SetTaskLabelsReqInfo;
import im.yixin.b.qiye.network.http.req.SetTaskStatusReqInfo;
import im.yixin.b.qiye.network.http.res.FetchTaskCommentResInfo;
import im.yixin.b.qiye.network.http.trans.AddTaskCommentTrans;
import im.yixin.b.qiye.network.http.trans.DeleteTaskCommentTrans;
import im.yixin.b.qiye.network.http.trans.DeleteTaskTrans;
import im.yixin.b.qiye.network.http.trans.FetchTaskCommentTrans;
import im.yixin.b.qiye.network.http.trans.SetTaskAlarmTrans;
import im.yixin.b.qiye.network.http.trans.SetTaskLabelsTrans;
import im.yixin.b.qiye.network.http.trans.SetTaskStatusTrans;
import im.yixin.b.qiye.network.http.trans.UrgeTaskTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Also serves as the ViewHolderProvider for its own comment list, so every comment row is built
 * with CommentViewHolder.
 */
public class TaskDetailActivity extends TActionBarActivity implements ViewHolderProvider {

    /**
     * One hour in milliseconds (3600 × 1000 = 3,600,000). Urging is offered again only when more
     * than this has passed since the task's urge time.
     */
    private final long ONE_HOUR = 3600 * 1000;
    /**
     * Content whose estimated length exceeds this many lines is collapsed with an ellipsis and a
     * "more" toggle; the same value is restored when the user collapses it again.
     */
    private static final int MAX_CONTENT_LINE = 4;

    /**
     * Holds the task layout. It is inflated in onCreate only when the task is found locally, and
     * the views looked up in findViews exist only after that inflation.
     */
    private ViewStub mTaskContainerView;
    private View mTaskEmptyHintView;
    private PullToRefreshListView mListView;
    /**
     * Stays null when the id is not in TasksManager, in which case onCreate returns before any
     * view setup. It is later replaced by refreshTask and by tasks returned from child screens.
     */
    private Task mTask;
    /**
     * Transaction of the most recent stored request. Every branch of onReceiveRemote compares the
     * incoming payload with it through same, so starting a newer request makes the reply to an
     * older one be ignored.
     */
    private FNHttpsTrans mFNHttpsTrans;
    private View mBottomControlBar;
    private TextView mCommentButton;
    private CommentAdapter mCommentAdapter;
    private boolean mFromNotification;
    private TextView mAddSubTask;
    private TextView mStatusView;

    private TaskPeopleDialog taskPeopleDialog;

    /**
     * Orders comments newest first: a comment created at 200 sorts before one created at 100, and
     * equal times keep a zero result. fetchComments relies on this order, because it takes the
     * last item as the oldest loaded comment.
     */
    private Comparator<Comment> mComparator = new Comparator<Comment>() {
        @Override
        public int compare(Comment lhs, Comment rhs) {
            if (lhs.getCreateTime() > rhs.getCreateTime()) {
                return -1;
            } else if (lhs.getCreateTime() < rhs.getCreateTime()) {
                return 1;
            }
            return 0;
        }
    };
    /**
     * Created anew by initViews on each redraw; updateRightMenu decides whether it is shown and
     * what it opens.
     */
    private TextView rightMenu;
    /**
     * Created and registered in onCreate only when the task exists; onDestroy unregisters it.
     */
    private TaskHandler taskHandler;
    /**
     * Set just before a delete request so that, when TasksManager drops the task and refreshTask
     * finds it gone, no "missing task" toast and finish happen; the delete reply handles finishing
     * instead. It is reset if the delete fails.
     */
    private boolean deleteSelf;

    // views
    private TextView mCreatorView;
    private TextView mContentView;
    private TextView mAttachmentView;
    private TextView mDeadlineView;
    private TextView mPriorityView;
    private TextView mRemarkView;
    private TextView mCommentNumView;
    private TextView mContentLess;
    private TextView mContentMore;
    private TextView mSpeechToText;
    private TextView mSpeechText;
    private LinearLayout mContentContainer;
    private LinearLayout mVoiceContainer;
    private AudioPlayerView mAudioPlayerView;
    private CheckedTextView mStatusComplete;
    private CheckedTextView mStatusDoing;
    private CheckedTextView mStatusCopiers;
    private View mCompleteView;
    private LinearLayout mSubTaskContainer;
    private TextView mCompletePercent;
    private View mSubTaskFooter;
    private ListView mSubTaskListView;
    private TasksAdapter mTasksAdapter;
    private FrameLayout mLayoutAdd;
    private RecyclerView.Adapter mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private TextView mEmptyHint;
    private TextView mUrge;

    /**
     * Index of the sub task row last opened, or -1 when none. onActivityResult uses it under
     * request code 16 to tell a returning sub task from a returning parent detail, then resets it.
     */
    private int selectedSubTaskPosition = -1;

    /**
     * Plain launch without analytics tracking; delegates with needTrack false.
     */
    public static void start(Context context, long id) {
        start(context, id, false);
    }

    /**
     * Opens the detail for a result with request code 16, which onActivityResult handles. The
     * from_detail flag makes onBackPressed return the task as the result and hides the label item
     * in the menu. Calls from AVChatActivity are ignored so a call screen never opens a task.
     */
    public static void start(Activity activity, boolean isDetail, long id) {
        if (activity instanceof AVChatActivity) {
            return;
        }
        Intent intent = new Intent(activity, TaskDetailActivity.class);
        intent.putExtra("task", id);
        intent.putExtra("from_detail", isDetail);
        activity.startActivityForResult(intent, 16);
    }

    /**
     * Launch without waiting for a result. When needTrack is true, onCreate logs an EnterTodo
     * event. Calls from AVChatActivity are ignored.
     */
    public static void start(Context context, long id, boolean needTrack) {
        if (context instanceof AVChatActivity) {
            return;
        }
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra("task", id);
        intent.putExtra("add_track", needTrack);
        context.startActivity(intent);
    }

    /**
     * Rereads the task by id after TasksManager reports a change. If it is gone and this screen
     * did not delete it, a toast is shown and the screen closes; otherwise the whole screen is
     * redrawn through initViews, which also starts a fresh comment fetch.
     */
    private void refreshTask() {
        if (mTask != null) {
            mTask = TasksManager.getInstance().getTask(mTask.getId());

            // A null result after our own delete is expected, so nothing is done here and the
            // delete reply in onReceiveRemote closes the screen.
            if (mTask == null) {
                if (!deleteSelf) {
                    ToastUtils.showToast(AppState.getStringRes(R.string.auto_gen_stringid356));
                    finish();
                }

            } else {
                initViews();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_task_detail);
        mTaskContainerView = findViewById(R.id.task_container);
        mTaskEmptyHintView = findViewById(R.id.task_empty_hint);


        // A missing extra yields id 0, which normally finds no task and leads to the empty hint
        // below.
        long id = getIntent().getLongExtra("task", 0);
        mTask = TasksManager.getInstance().getTask(id);
        mFromNotification = getIntent().getBooleanExtra("from_notification", false);
        if (getIntent().getBooleanExtra("add_track", false)) {
            this.trackEvent(Events.EventType.EnterTodo, null);
        }
        // When the task is not cached, only the empty hint is shown and the stub stays uninflated.
        // The message is still marked read on the server, and the early return means no views are
        // bound and no handler is registered.
        if (mTask == null) {
            mTaskEmptyHintView.setVisibility(View.VISIBLE);
            mTaskContainerView.setVisibility(View.GONE);

            FNHttpClient.setTaskMsgRead(id, false, false, false);
            return;
        }
        // The stub must be inflated before findViews, since all looked-up views live in the
        // inflated layout; listeners are attached before initViews fills them with data.
        mTaskEmptyHintView.setVisibility(View.GONE);
        mTaskContainerView.inflate();
        findViews();
        setViewListeners();
        initViews();

        // Bound to the main looper so refreshTask always touches views on the UI thread. It is
        // registered only after the views are ready, since a change message redraws them.
        taskHandler = new TaskHandler(Looper.getMainLooper());
        TasksManager.getInstance().registerListener(taskHandler);
    }

    private void findViews() {
        mListView = (PullToRefreshListView) findViewById(R.id.list_view);
        // Only pulling up from the end is enabled, so comments are paged by pulling up to load
        // older ones.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mBottomControlBar = findViewById(R.id.bottom_control_bar);
        mCommentButton = (TextView) findViewById(R.id.comment_button);
        mAddSubTask = (TextView) findViewById(R.id.add_sub_task);
        mStatusView = (TextView) findViewById(R.id.status_view);

        // The task information is a list header, so it scrolls together with the comments beneath
        // it.
        View header = LayoutInflater.from(this).inflate(R.layout.header_task_detail, mListView.getRefreshableView(), false);
        mListView.getRefreshableView().addHeaderView(header);

        mCreatorView = (TextView) findViewById(R.id.creator_view);
        mContentView = (TextView) findViewById(R.id.content_view);
        mAttachmentView = (TextView) findViewById(R.id.attachment_view);
        mDeadlineView = (TextView) findViewById(R.id.deadline_view);
        mPriorityView = (TextView) findViewById(R.id.priority_view);
        mRemarkView = (TextView) findViewById(R.id.remark_view);
        mCommentNumView = (TextView) findViewById(R.id.comment_num_view);
        mAudioPlayerView = (AudioPlayerView) findViewById(R.id.audio_player_view);
        // mInputHelper is created at field declaration, so it already exists when this binds it to
        // the post layout.
        mInputHelper.init(findViewById(R.id.post_layout), this);

        mContentContainer = findView(R.id.content_container);
        mVoiceContainer = findView(R.id.voice_container);
        mContentMore = findView(R.id.content_more);
        mContentLess = findView(R.id.content_less);
        mSpeechToText = findView(R.id.speech_to_text);
        mSpeechText = findView(R.id.speech_text);
        mStatusComplete = findView(R.id.status_complete);
        mStatusDoing = findView(R.id.status_doing);
        mStatusCopiers = findView(R.id.status_copiers);
        mCompleteView = findView(R.id.complete_view);
        mSubTaskContainer = findView(R.id.sub_task_container);
        mSubTaskListView = findView(R.id.sub_task_list);
        mCompletePercent = findView(R.id.complete_percent);
        mRecyclerView = findView(R.id.recycler_view);
        mEmptyHint = findView(R.id.empty_hint);
        mUrge = findView(R.id.urge_txt);
        mLayoutAdd = findView(R.id.layout_add);
    }

    private void initViews() {
        // Compares the signed-in account with the sender id as strings, so the sender id is
        // converted with String.valueOf first.
        boolean isSender = TextUtils.equals(AppState.getAccount(), String.valueOf(mTask.getSender()));
        rightMenu = ActionBarHelper.addTextMenu(this, AppState.getStringRes(R.string.wv_bar_more));
        updateRightMenu();
        String name;
        if (isSender) {
            name = AppState.getStringRes(R.string.auto_gen_stringid920);
        } else {
            Contact contact = ContactsDataCache.getInstance().getContact(String.valueOf(mTask.getSender()));
            if (contact != null) {
                name = contact.getName();
            } else {
                name = "";
            }
        }
        // Creation time formatted by Helper with the three flags fixed as shown; the same time is
        // reused if the text must be rebuilt below.
        String time = Helper.getTime(mTask.getCreateTime(), false, true, true);
        String creatorText = AppState.getFormattedString(R.string.auto_gen_stringid357, name, time);

        // Available width is the screen width minus 36dp. For example, on a 1080px screen at
        // density 3, 36dp is 108px and the limit is 972px.
        int mMaxNameWidth = DensityUtils.screenWidth - DensityUtils.dip2px(36);
        float length = Layout.getDesiredWidth(creatorText, mCreatorView.getPaint());
        // Measures the whole creator line with the view's paint; only when it would not fit is the
        // name shortened.
        if (length > mMaxNameWidth) {
            // Keeps at most the first 10 characters and appends "..."; a 25-character name becomes
            // 10 characters plus dots, while a name of 10 or fewer characters stays whole but
            // still gets the dots.
            name = name.substring(0, Math.min(name.length(), 10)) + "...";
            creatorText = AppState.getFormattedString(R.string.auto_gen_stringid357, name, time);
        }

        mCreatorView.setText(creatorText);
        if (TextUtils.isEmpty(mTask.getAttachment())) {
            mAttachmentView.setVisibility(View.GONE);
        } else {
            mAttachmentView.setVisibility(View.VISIBLE);
        }
        updateTask();
        updateCommentCount(mTask.getCommentCount());

        // A fresh empty adapter is set on each call, so a redraw drops loaded comments and
        // fetchComments(false) starts again from the newest page with cursor 0.
        mCommentAdapter = new CommentAdapter(this, new ArrayList<Comment>(), this);
        mListView.setAdapter(mCommentAdapter);

        mInputHelper.hideView();

        // For a task still in status 0 the status is moved to 1; otherwise only the message is
        // marked read. The returned transaction is not kept in mFNHttpsTrans, so no branch of
        // onReceiveRemote treats its reply as the current request.
        if (mTask.getStatus() == 0) {
            FNHttpClient.setTaskStatus(mTask.getId(), 1); //设为已读
        } else {
            FNHttpClient.setTaskMsgRead(mTask.getId(), false, false, false);
        }
        fetchComments(false);

        // Adding sub tasks is offered only when the task type is not 4 and the task is not
        // complete.
        mAddSubTask.setVisibility((mTask.getType() != 4 && !mTask.complete()) ? View.VISIBLE : View.GONE);
    }

    private void updateTask() {
        //content
        if (mTask.getContentType() == 2) {
            mContentContainer.setVisibility(View.GONE);
            mVoiceContainer.setVisibility(View.VISIBLE);
            mAudioPlayerView.setPlayer(mTask.getId(), mTask.getVoiceUrl(), mTask.getVoiceTime(), mTask.getVoiceSize());
            // When the audio listener fires, the transcription is revealed once; an empty content
            // string shows a fallback resource string instead of blank text.
            mAudioPlayerView.setAudioListener(() -> {
                if (mSpeechText.getVisibility() == View.GONE) {
                    mSpeechText.setVisibility(View.VISIBLE);
                    String content = mTask.getContent();
                    mSpeechText.setText(TextUtils.isEmpty(content) ? AppState.getStringRes(R.string.auto_gen_stringid358) : content);
                }
            });
            // The transcription starts hidden on each redraw; the speech-to-text button or the
            // audio listener reveals it.
            mSpeechText.setVisibility(View.GONE);
        } else {
            mVoiceContainer.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
            mContentView.setText(mTask.getContent());
        }

        // Estimates wrapping by measuring the content as one line and comparing it with four
        // usable line widths. With a 972px width and no padding the limit is 3888px, so text
        // measuring 4000px is collapsed and text measuring 3000px is shown in full.
        int mMaxContentWidth = DensityUtils.screenWidth - DensityUtils.dip2px(36);
        float a = mContentView.getPaint().measureText(mTask.getContent());
        float b = (MAX_CONTENT_LINE * (mMaxContentWidth - mContentView.getPaddingLeft() - mContentView.getPaddingRight()));
        // When collapsed, the content click listener in setViewListeners swaps the more and less
        // markers and the line limit.
        boolean needShowMore = a > b;
        if (needShowMore) {
            mContentView.setMaxLines(MAX_CONTENT_LINE);
            mContentView.setEllipsize(TextUtils.TruncateAt.END);
            mContentMore.setVisibility(View.VISIBLE);
        }else {
            mContentView.setMaxLines(Integer.MAX_VALUE);
            mContentMore.setVisibility(View.GONE);
            mContentLess.setVisibility(View.GONE);
        }

        // A deadline of 0 means none, so its row is hidden.
        if (mTask.getDeadline() == 0) {
            findView(R.id.container_deadline).setVisibility(View.GONE);
        } else {
            findView(R.id.container_deadline).setVisibility(View.VISIBLE);
            mDeadlineView.setText(Helper.getTime(mTask.getDeadline(), true, false, true));
        }

        // A task with the NoPriority value hides the priority row; any other value shows the title
        // PriorityType.get returns.
        if (mTask.getPriority() == PriorityType.NoPriority.prio) {
            findView(R.id.container_priority).setVisibility(View.GONE);
        } else {
            findView(R.id.container_priority).setVisibility(View.VISIBLE);
            mPriorityView.setText(PriorityType.get(mTask.getPriority()).title);
        }

        //remark
        if (TextUtils.isEmpty(mTask.getRemark())) {
            // An empty or null remark hides the whole remark row rather than showing an empty
            // label.
            findView(R.id.container_remark).setVisibility(View.GONE);
        } else {
            findView(R.id.container_remark).setVisibility(View.VISIBLE);
            mRemarkView.setText(mTask.getRemark());
        }
        // People counts are set before initComplete so the tab labels are ready when a tab is
        // selected; sub tasks are reloaded and collapsed on every header update.
        updateReceivers();
        updateCopyers();
        initComplete();
        updateTaskStatus();
        updateSubTasks(true, true);
    }

    /**
     * For a completed task of type 3 or 4 the menu is hidden; otherwise it is shown in grey and
     * opens the action sheet built in showTaskDetailMenu.
     */
    private void updateRightMenu() {
        if (mTask.complete() && (mTask.getType() == 3 || mTask.getType() == 4)) {
            rightMenu.setVisibility(View.GONE);
        } else {
            rightMenu.setTextColor(ContextCompat.getColor(this, R.color.color_black_ff666666));
            rightMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTaskDetailMenu();
                }
            });
        }
    }

    /**
     * reload rereads the sub tasks from TasksManager; collapse limits the list to three rows when
     * there are four or more. The adapter is cleared first so rows never accumulate across calls,
     * and adjustSubTask runs last to size the list to its rows.
     */
    private void updateSubTasks(boolean reload, boolean collapse) {
        if (reload) {
            mTask.setSubTaskList(TasksManager.getInstance().getSubTasks(mTask.getId()));
        }
        if (mTasksAdapter != null) {
            mTasksAdapter.clear();
            mTasksAdapter.notifyDataSetChanged();
        }
        // With at least one sub task the "add" placeholder is hidden because the list itself is
        // shown.
        if (mTask.getSubTaskList().size() > 0) {
            mLayoutAdd.setVisibility(View.GONE);

            initSubTaskAdapter();
            // Fewer than four sub tasks are always shown in full and any footer is removed, since
            // there is nothing to expand.
            if (mTask.getSubTaskList().size() < 4) {
                mTasksAdapter.getItems().addAll(mTask.getSubTaskList());
                if (mSubTaskFooter != null) {
                    mSubTaskListView.removeFooterView(mSubTaskFooter);
                }
            } else {
                // Four or more: collapsed shows the first three (subList 0 to 3), expanded shows
                // all. For example, five sub tasks collapsed give three rows plus the footer.
                if (collapse) {
                    mTasksAdapter.getItems().addAll(mTask.getSubTaskList().subList(0, 3));
                } else {
                    mTasksAdapter.getItems().addAll(mTask.getSubTaskList());
                }
                addSubTaskFooter();

            }
            mTasksAdapter.notifyDataSetChanged();
            int count = 0;
            for (Task task : mTask.getSubTaskList()) {
                if (task.complete()) {
                    count++;
                }
            }
            // Progress counts completed sub tasks. Two done out of five shows the formatted
            // progress in dark grey; five of five shows a separate string in a lighter grey.
            if (count != mTask.getSubTaskList().size()) {
                mCompletePercent.setText(String.format(AppState.getStringRes(R.string.auto_gen_stringid359), count, mTask.getSubTaskList().size()));
                mCompletePercent.setTextColor(Color.parseColor("#666666"));
            } else {
                mCompletePercent.setText(AppState.getStringRes(R.string.auto_gen_stringid360));
                mCompletePercent.setTextColor(Color.parseColor("#CCCCCC"));
            }
        } else {
            // Without sub tasks the progress text is cleared; a completed task hides the section
            // entirely, and an open task shows the add placeholder.
            mCompletePercent.setText("");
            if (mTask.complete()) {
                mSubTaskContainer.setVisibility(View.GONE);
            }else {
                mSubTaskContainer.setVisibility(View.VISIBLE);
                mLayoutAdd.setVisibility(View.VISIBLE);
            }
        }
        adjustSubTask();
    }

    /**
     * The footer is built once and reused. Its expanded state is held only in its label text: if
     * the label currently reads "show all", a click switches it to the collapse label with an up
     * arrow and reloads the list expanded, and the other way round.
     */
    private void addSubTaskFooter() {
        if (mSubTaskFooter == null) {
            mSubTaskFooter = View.inflate(this, R.layout.list_footer_more, null);
            final TextView moreText = (TextView) mSubTaskFooter.findViewById(R.id.more_less);

            mSubTaskFooter.setOnClickListener(v -> {
                // Matching against the show-all string means a "show all" label is treated as the
                // collapsed state, so the click expands.
                boolean isExpanded = TextUtils.equals(AppState.getStringRes(R.string.teamsns_show_all_comment), moreText.getText());
                moreText.setText(AppState.getStringRes(isExpanded ? R.string.byx_teamsns_text_collpase_all : R.string.teamsns_show_all_comment));
                Drawable drawable = ContextCompat.getDrawable(this, isExpanded ? R.drawable.arrow_up_grey : R.drawable.arrow_down_grey);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                moreText.setCompoundDrawables(null, null, drawable, null);
                updateSubTasks(true, !isExpanded);
            });
        }
        // Added only when the list has no footer yet, so repeated updates never stack footers.
        if (mSubTaskListView.getFooterViewsCount() == 0) {
            mSubTaskListView.addFooterView(mSubTaskFooter);
        }
    }

    /**
     * Built once on first use. Each sub task row uses SubTaskViewHolder with a single view type.
     */
    private void initSubTaskAdapter() {
        if (mTasksAdapter == null) {
            mTasksAdapter = new TasksAdapter(this, new ArrayList<>(), new ViewHolderProvider() {
                @Override
                public Class<? extends BaseViewHolder> viewHolderAtPosition(int i) {
                    return SubTaskViewHolder.class;
                }

                @Override
                public boolean enabled(int i) {
                    return true;
                }

                @Override
                public int getViewTypeCount() {
                    return 1;
                }
            });
            // Sets the adapter's click mode to 2 before attaching the adapter.
            mTasksAdapter.setClickTo(2);
            mSubTaskListView.setAdapter(mTasksAdapter);
            // the footer row is not a sub task
            mSubTaskListView.setOnItemClickListener((parent, view, position, id) -> {
                // With a footer present, the last position is the footer and is ignored. Any other
                // row records its position and opens that sub task's detail for a result under
                // request code 16.
                if (mSubTaskListView.getFooterViewsCount() == 0 || position != parent.getCount() - 1) {
                    selectedSubTaskPosition = position;
                    TaskDetailActivity.start(this, true, mTasksAdapter.getItem(position).getId());
                }
            });
        }
    }

    /**
     * Fixes the list height to 60dp per row, footer included, so the list shows all its rows
     * inside the header. For example, three rows plus a footer at density 3 give 4 × 180 = 720px;
     * before an adapter exists the height is 0.
     */
    private void adjustSubTask() {
        int count = mTasksAdapter == null ? 0 : mTasksAdapter.getCount() + mSubTaskListView.getFooterViewsCount();
        ViewGroup.LayoutParams layoutParams = mSubTaskListView.getLayoutParams();
        layoutParams.height = DensityUtils.dip2px(60) * count;
        mSubTaskListView.setLayoutParams(layoutParams);
    }

    /**
     * A count of 0 hides the label. Any other count shows a fixed resource string, so the number
     * itself is not part of the text.
     */
    private void updateCommentCount(long count) {
        if (count == 0) {
            mCommentNumView.setVisibility(View.GONE);
        } else {
            mCommentNumView.setText(AppState.getStringRes(R.string.auto_gen_stringid336));
            mCommentNumView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null copier list counts as 0 for the formatted tab label.
     */
    private void updateCopyers() {
        int copyers = 0;
        copyers = mTask.getCopyers() != null ? mTask.getCopyers().size() : 0;
        mStatusCopiers.setText(String.format(AppState.getStringRes(R.string.auto_gen_stringid361), copyers));
    }

    /**
     * Doing counts the remaining receivers and done counts the finished ones; each null list
     * counts as 0.
     */
    private void updateReceivers() {
        int doing = 0, done = 0;
        List<Long> all = new ArrayList<>();
        if (mTask.getReceivers() != null) {
            doing = mTask.getReceivers().size();
            all.addAll(mTask.getReceivers());
        }

        if (mTask.getReceiversDone() != null) {
            done = mTask.getReceiversDone().size();
            all.addAll(mTask.getReceiversDone());
        }
        mStatusComplete.setText(String.format(AppState.getStringRes(R.string.auto_gen_stringid362), done));
        mStatusDoing.setText(String.format(AppState.getStringRes(R.string.auto_gen_stringid363), doing));
    }

    /**
     * Backs the horizontal people strip and is refilled by setPeople. Entries may be null when a
     * contact is not cached; the adapter shows a default head for those.
     */
    private List<Contact> contactList = new ArrayList<>();

    /**
     * Sets up the people strip as a horizontal list and picks the starting tab from who is
     * involved in the task.
     */
    private void initComplete() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mRecyclerAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(TaskDetailActivity.this).inflate(R.layout.item_people, parent, false);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Each item takes one sixth of the screen width, so six tiles fill one row.
                layoutParams.width = DensityUtils.getScreenWidth() / 6;
                view.setLayoutParams(layoutParams);
                return new MyHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
                MyHolder holder = (MyHolder) holder1;
                if (position == (6 - 1)) {
                    holder.headImageView.setImageResource(R.drawable.icon_avatar_more);
                    holder.name.setText(AppState.getStringRes(R.string.wv_bar_more));
                    holder.itemView.setOnClickListener(v ->
                            TodoCompleteActivity.start(TaskDetailActivity.this, mTask.getId(), (Integer) mRecyclerView.getTag()));
                } else {
                    Contact itemList = contactList.get(position);
                    // A contact missing from the cache, or one with user id "0", shows the default
                    // head and an empty name.
                    if (itemList == null || "0".equals(itemList.getUserId())) {
                        holder.headImageView.setImageResource(R.drawable.default_card_head);
                        holder.name.setText("");
                    } else {
                        holder.headImageView.loadAvatar(itemList.getUserId());
                        holder.name.setText(itemList.getName());
                    }

                }
            }

            @Override
            public int getItemCount() {
                // Caps the strip at six items, matching the "more" tile at the sixth position.
                return contactList.size() < 6 ? contactList.size() : 6;
            }

            class MyHolder extends RecyclerView.ViewHolder {
                HeadImageView headImageView;
                TextView name;

                MyHolder(View itemView) {
                    super(itemView);
                    headImageView = itemView.findViewById(R.id.head_view);
                    name = itemView.findViewById(R.id.name_view);
                }
            }
        });

        // The doing and done tabs are shown when there is a receiver other than the user alone, or
        // anyone who has finished. For example, receivers [me] with no finished list goes to the
        // else branch; receivers [me, colleague] shows the tabs and selects the doing tab.
        if ((mTask.getReceivers() != null && mTask.getReceivers().size() != 0
                && !(mTask.getReceivers() != null && mTask.getReceivers().size() == 1
                && mTask.getReceivers().get(0).toString().equals(AppState.getAccount())))
                || (mTask.getReceiversDone() != null && mTask.getReceiversDone().size() != 0)) {

            mStatusDoing.setVisibility(View.VISIBLE);
            mStatusComplete.setVisibility(View.VISIBLE);
            mStatusCopiers.setVisibility(View.VISIBLE);

            mEmptyHint.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);

            mUrge.setVisibility(View.VISIBLE);
            updateComplete(0);
        } else {
            mStatusDoing.setVisibility(View.GONE);
            mStatusComplete.setVisibility(View.GONE);

            // Without receivers to show, the copier tab is selected when copiers exist; otherwise
            // the copier tab, the hint and the urge row are all hidden.
            if ((mTask.getCopyers() != null && mTask.getCopyers().size() != 0)) {
                updateComplete(2);
            }else {
                mStatusCopiers.setVisibility(View.GONE);
                mEmptyHint.setVisibility(View.GONE);
                findView(R.id.urge_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * index selects the tab: 0 doing, 1 done, 2 copiers. Exactly one tab is checked, the strip is
     * filled from that list, and the index is stored in the recycler tag for the "more" tile,
     * request code 1000, and the status and urge replies.
     */
    private void updateComplete(int index) {
        mStatusDoing.setChecked(index == 0);
        mStatusComplete.setChecked(index == 1);
        mStatusCopiers.setChecked(index == 2);
        switch (index) {
            case 0:
                setPeople(mTask.getReceivers(), AppState.getStringRes(R.string.auto_gen_stringid360));
                break;
            case 1:
                setPeople(mTask.getReceiversDone(), "无已完成人员");
                break;
            case 2:
                setPeople(mTask.getCopyers(), "无抄送人员");
                break;
        }
        // The tag is the only record of the selected tab; other methods cast it back to Integer.
        mRecyclerView.setTag(index);

        // Only the doing tab can show the urge control; the other tabs hide it.
        if (index == 0) {
            boolean doingOnlyMe = mTask.getType() == 2 && mTask.getReceivers() != null && mTask.getReceivers().size() > 0;
            mUrge.setVisibility(doingOnlyMe ? View.VISIBLE : View.GONE);
            if (doingOnlyMe) {
                // Urging is enabled only when more than ONE_HOUR has passed since the task's urge
                // time: urged 30 minutes ago stays disabled, 61 minutes ago is enabled again. An
                // urge time of 0 always gives a difference far above one hour.
                if (Long.valueOf(System.currentTimeMillis() - mTask.getUrgeTime()) > ONE_HOUR) {
                    mUrge.setEnabled(true);
                    mUrge.setText("催一下");
                    findView(R.id.urge_layout).setEnabled(true);
                    // The click disables the row and label at once so no second request is sent
                    // before the reply; the urge reply calls updateComplete, which enables or
                    // disables it again.
                    findView(R.id.urge_layout).setOnClickListener(v -> {
                        v.setEnabled(false);
                        mUrge.setEnabled(false);
                        mUrge.setText("请稍候...");
                        mFNHttpsTrans = FNHttpClient.urgeTask(mTask.getId());
                    });
                } else {
                    mUrge.setEnabled(false);
                    mUrge.setText("已催办");
                    findView(R.id.urge_layout).setEnabled(false);
                }
            }

        } else {
            mUrge.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty list hides the strip and shows the hint. Otherwise contactList is rebuilt in
     * list order from the contact cache, so uncached ids become null entries.
     */
    private void setPeople(List<Long> list, String hint) {
        if (list == null || list.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyHint.setVisibility(View.VISIBLE);
            mEmptyHint.setText(hint);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyHint.setVisibility(View.GONE);

            // Clearing first makes the strip show only the selected tab's people, never a mix with
            // the previous tab.
            contactList.clear();
            for (Long id : list) {
                Contact contact = ContactsDataCache.getInstance().getContact(id.toString());
                contactList.add(contact);
            }

            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    private void setViewListeners() {
        // A touch on the list first closes an open input panel and consumes that touch; with the
        // panel closed the touch proceeds as usual.
        mListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (hideInputPanel()) {
                    return true;
                }
                return false;
            }
        });
        // Only pulling up from the end does something: it loads older comments.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down refreshes are completed at once because only pulling up loads
                // anything.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    fetchComments(true);
                } else {
                    refreshView.onRefreshComplete();
                }
            }
        });
        // Header rows occupy the first positions, so only positions at or after the header count
        // are comments. A long press on a comment offers a delete that is handled in the 2142
        // branch of onReceiveRemote.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= (mListView.getRefreshableView().getHeaderViewsCount())) {
                    final long commentId = ((Comment) parent.getItemAtPosition(position)).getId();
                    ActionSheetDialog dialog = new ActionSheetDialog(parent.getContext());
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setTitle(AppState.getStringRes(R.string.auto_gen_stringid364));
                    dialog.addItem(AppState.getStringRes(R.string.delete_has_blank), new ActionSheetDialog.ActionItemListener() {
                        @Override
                        public void onClick() {
                            LoadingDialog.showLoading(TaskDetailActivity.this);
                            mFNHttpsTrans = FNHttpClient.deleteTaskComment(mTask.getId(), commentId);
                        }
                    });
                    dialog.addItem(AppState.getStringRes(R.string.cancel), null);
                    dialog.show();
                }

                // The long press is consumed even on header rows, so they never trigger a normal
                // click afterwards.
                return true;
            }
        });

        mCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputPanel();
            }
        });

        mStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkReceivers();
            }
        });

        // Toggles between the collapsed and full content. When neither marker is visible, meaning
        // the content fitted in updateTask, a click changes nothing.
        mContentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContentMore.getVisibility() == View.VISIBLE) {
                    mContentMore.setVisibility(View.GONE);
                    mContentLess.setVisibility(View.VISIBLE);
                    mContentView.setMaxLines(Integer.MAX_VALUE);
                } else if (mContentLess.getVisibility() == View.VISIBLE) {
                    mContentLess.setVisibility(View.GONE);
                    mContentMore.setVisibility(View.VISIBLE);
                    mContentView.setMaxLines(MAX_CONTENT_LINE);
                }
            }
        });

        // Shows or hides the voice transcription, with the same fallback text for empty content as
        // the audio listener.
        mSpeechToText.setOnClickListener(v -> {
            if (mSpeechText.getVisibility() == View.GONE) {
                mSpeechText.setVisibility(View.VISIBLE);
                String content = mTask.getContent();
                mSpeechText.setText(TextUtils.isEmpty(content) ? AppState.getStringRes(R.string.auto_gen_stringid358) : content);
            } else {
                mSpeechText.setVisibility(View.GONE);
            }
        });

        // Each of these three tabs selects its index in updateComplete.
        mStatusDoing.setOnClickListener(v -> updateComplete(0));

        mStatusComplete.setOnClickListener(v -> updateComplete(1));

        mStatusCopiers.setOnClickListener(v -> updateComplete(2));

        // The button and the placeholder both open CommitTaskActivity with this task's id to add a
        // sub task.
        mAddSubTask.setOnClickListener(v -> CommitTaskActivity.start(this, 0, mTask.getId(), true));

        mLayoutAdd.setOnClickListener(v -> CommitTaskActivity.start(this, 0, mTask.getId(), true));
    }

    /**
     * Builds a people dialog for the given type and links its urge action to urgeListener.
     */
    private void showTaskPeopleDialog(int type) {
        taskPeopleDialog = new TaskPeopleDialog(this, mTask, type);
        taskPeopleDialog.setUrgeListener(urgeListener);
        taskPeopleDialog.show();
    }

    /**
     * Stores the urge transaction so the 2178 reply is treated as the current request.
     */
    private TaskPeopleDialog.UrgeListener urgeListener = new TaskPeopleDialog.UrgeListener() {
        @Override
        public void onUrge() {
            mFNHttpsTrans = FNHttpClient.urgeTask(mTask.getId());
        }
    };

    /**
     * Type 2 tasks move to status 3: directly when there are no receivers or only the user,
     * otherwise after a confirm dialog. Every other type moves to status 2 without confirmation.
     * The loading dialog is dismissed by the 2138 reply.
     */
    private void checkReceivers() {
        if (mTask.getType() == 2) {
            // A receiver list of exactly [me] counts as having no other receivers, so no
            // confirmation is asked.
            if (mTask.getReceivers() == null || mTask.getReceivers().size() <= 0 || (mTask.getReceivers().size() == 1 && mTask.getReceivers().get(0).toString().equals(AppState.getAccount()))) {
                LoadingDialog.showLoading(getContext());
                mFNHttpsTrans = FNHttpClient.setTaskStatus(mTask.getId(), 3);
            } else {
                ConfirmDialog.createDialog(getContext(), "", AppState.getStringRes(R.string.auto_gen_stringid337), false, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void doOkAction() {
                        LoadingDialog.showLoading(getContext());
                        mFNHttpsTrans = FNHttpClient.setTaskStatus(mTask.getId(), 3);
                    }

                    @Override
                    public void doCancelAction() {
                    }
                }).show();
            }
        } else {
            LoadingDialog.showLoading(getContext());
            mFNHttpsTrans = FNHttpClient.setTaskStatus(mTask.getId(), 2);
        }
    }

    /**
     * Uses the create time of the oldest loaded comment as the paging cursor, or 0 when none are
     * loaded. For example, loaded times 500, 400 and 300 send 300 with isPullUp true to fetch
     * older comments.
     */
    private void fetchComments(boolean isPullUp) {
        LoadingDialog.showLoading(this);
        List<Comment> comments = mCommentAdapter.getItems();
        // The comparator keeps the list newest first, so the last item holds the smallest create
        // time.
        long createTime = comments.size() > 0 ? comments.get(comments.size() - 1).getCreateTime() : 0;
        mFNHttpsTrans = FNHttpClient.fetchTaskComments(mTask.getId(), createTime, isPullUp);
    }

    @Override
    public void onBackPressed() {
        // An open input panel is closed first and the back press stops there. The null check
        // matters because without a task the input views were never bound.
        if (mTask != null && hideInputPanel()) {
            return;
        }
        // When opened from another detail screen, the current task, with any status or people
        // changes made here, is returned so the parent can redraw it under request code 16.
        if (getIntent().getBooleanExtra("from_detail", false)) {
            final Intent intent = new Intent();
            intent.putExtra("task", mTask);
            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    /**
     * Always restores the bottom bar; the return value tells callers whether a panel was actually
     * open and has now been hidden.
     */
    private boolean hideInputPanel() {
        mBottomControlBar.setVisibility(View.VISIBLE);
        if (mInputHelper.isViewShow()) {
            mInputHelper.hideView();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and every branch below reads from data only after this
        // check.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request code 1 carries the picked label. It is compared with the task's first label,
            // or an empty label when there are none, and a request is sent only on a change.
            case 1:
                Label label = (Label) data.getSerializableExtra("label");
                Label oldLabel = mTask.getLabelIds() != null && mTask.getLabelIds().size() > 0 ? LabelsManager.getInstance().getLabel(mTask.getLabelIds().get(0)) : Label.createEmptyLabel();
                if (!oldLabel.equals(label)) {
                    LoadingDialog.showLoading(this);
                    mFNHttpsTrans = FNHttpClient.setTaskLabel(mTask.getId(), label.getId());
                }
                break;
            // Request codes 5, 6 and 7 return an edited task that replaces mTask; updateTask
            // redraws the header without reloading comments.
            case 5:
            case 6:
            case 7:
                mTask = (Task) data.getSerializableExtra("task");
                updateTask();
                break;
            // Request code 8 rereads the sub tasks and shows them collapsed.
            case 8:
                updateSubTasks(true, true);
                break;
            // Request code 1000 comes back from the people screen; the stored tab is refreshed.
            case 1000:
                updateComplete((Integer) mRecyclerView.getTag());
                break;
            case 16:
                // A sub task row was opened, so only the sub task list is reloaded. Otherwise the
                // returned task replaces mTask and the whole screen is rebuilt, including a new
                // comment fetch.
                if (selectedSubTaskPosition != -1) {
                    updateSubTasks(true, true);
                    selectedSubTaskPosition = -1;
                } else {
                    mTask = (Task) data.getSerializableExtra("task");
                    initViews();
                }
                break;
        }
    }

    /**
     * Builds the action sheet from task state: edit for open tasks of type 1 or 2, the alarm item
     * for open tasks, labels for open tasks not opened from another detail, delete for types 1 and
     * 2, and a cancel item in every case.
     */
    private void showTaskDetailMenu() {

        ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.setCancelable(true);
        dialog.setTitle("");

        // Editing opens CommitTaskActivity with the task itself; the edited task is expected back
        // through onActivityResult.
        if ((mTask.getType() == 1 || mTask.getType() == 2) && !mTask.complete()) {
            dialog.addItem(AppState.getStringRes(R.string.edit), () -> CommitTaskActivity.start(getContext(), true, mTask));
        }

        if (!mTask.complete()) {
            dialog.addItem(AppState.getStringRes(R.string.auto_gen_stringid365), new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    new AlarmDialog(TaskDetailActivity.this, mTask) {
                        @Override
                        public void onPositionBtnClicked(long time, int priority) {
                            super.onPositionBtnClicked(time, priority);
                            LoadingDialog.showLoading(TaskDetailActivity.this);
                            // The chosen time and priority are sent, and the flag argument is true
                            // exactly when the chosen time is 0. The 2137 reply stores the alarm
                            // on the task.
                            mFNHttpsTrans = FNHttpClient.setTaskAlarm(mTask.getId(), time, time == 0, priority);
                        }
                    }.show();
                }
            });
        }


        // Labels are not offered when this screen was opened from another detail screen.
        if (!getIntent().getBooleanExtra("from_detail", false) && !mTask.complete()) {
            dialog.addItem(AppState.getStringRes(R.string.auto_gen_stringid366), new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    Label label = mTask.getLabelIds() != null && mTask.getLabelIds().size() > 0 ? LabelsManager.getInstance().getLabel(mTask.getLabelIds().get(0)) : Label.createEmptyLabel();
                    LabelsListActivity.start(getContext(), label);
                }
            });
        }

        // Deletion is offered only for types 1 and 2, behind a confirm dialog.
        if (mTask.getType() == 1 || mTask.getType() == 2) {
            dialog.addItem(AppState.getStringRes(R.string.delete_has_blank), new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    ConfirmDialog.createDialog(TaskDetailActivity.this, TaskDetailActivity.this.getString(R.string.task_delete_confirm_title), TaskDetailActivity.this.getString(R.string.task_delete_confirm_msg), false, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void doOkAction() {
                            // Set before the request so the TasksManager change that follows the
                            // delete does not trigger the missing-task toast in refreshTask.
                            deleteSelf = true;
                            LoadingDialog.showLoading(TaskDetailActivity.this);
                            mFNHttpsTrans = TasksRemote.deleteTask(mTask.getId());
                        }

                        @Override
                        public void doCancelAction() {
                        }
                    }).show();
                }
            });
        }

        dialog.addItem(AppState.getStringRes(R.string.cancel), new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {

            }
        });
        dialog.show();
    }

    /**
     * Each branch casts the payload to the transaction type for its action code and acts only when
     * that transaction is the one stored in mFNHttpsTrans.
     */
    @Override
    public void onReceiveRemote(Remote remote) {
        // Without a task no views were bound, so all replies are ignored.
        if (mTask == null) {
            return;
        }
        switch (remote.getAction()) {
            case 2140:
                FetchTaskCommentTrans trans = (FetchTaskCommentTrans) remote.getPayload();
                // Loading and the pull indicator are stopped only for the matching transaction, so
                // a reply to an older request leaves them running.
                if (trans.same(mFNHttpsTrans)) {
                    LoadingDialog.dismissLoading();
                    mListView.onRefreshComplete();
                    if (trans.isSuccess()) {
                        FetchTaskCommentResInfo resData = (FetchTaskCommentResInfo) trans.getResData();
                        if (mCommentAdapter != null) {
                            // New comments are appended, the whole list is resorted newest first,
                            // and the count label is updated. Comments are not checked for
                            // duplicates before they are added.
                            if (resData.getComments() != null && resData.getComments().size() > 0) {
                                mCommentAdapter.getItems().addAll(resData.getComments());
                                Collections.sort(mCommentAdapter.getItems(), mComparator);
                                mCommentAdapter.notifyDataSetChanged();
                                updateCommentCount(mCommentAdapter.getCount());
                            } else {
                                // An empty page shows a toast only for a pull-up; an empty first
                                // load stays silent.
                                FetchTaskCommentReqInfo reqInfo = (FetchTaskCommentReqInfo) trans.getReqData();
                                if (reqInfo.isPullUp()) {
                                    ToastUtils.showToast(getContext(), AppState.getStringRes(R.string.auto_gen_stringid367));
                                }
                            }
                        }
                    }
                }
                break;
            case 2141:
                AddTaskCommentTrans addTrans = (AddTaskCommentTrans) remote.getPayload();
                // The input panel closes whether or not posting succeeded; the text in it is
                // cleared only when showInputPanel runs next.
                if (addTrans.same(mFNHttpsTrans)) {
                    LoadingDialog.dismissLoading();
                    hideInputPanel();
                    if (addTrans.isSuccess()) {
                        Comment comment = (Comment) addTrans.getResData();
                        if (mCommentAdapter != null && comment != null) {
                            // A new comment goes to the top, which matches the newest-first order
                            // without resorting.
                            mCommentAdapter.getItems().add(0, comment);
                            mCommentAdapter.notifyDataSetChanged();
                            updateCommentCount(mCommentAdapter.getCount());
                        }
                    } else {
                        HttpResHintUtils.showHint(this, addTrans);
                    }
                }
                break;
            case 2142:
                DeleteTaskCommentTrans deleteTransTrans = (DeleteTaskCommentTrans) remote.getPayload();
                if (deleteTransTrans.same(mFNHttpsTrans)) {
                    LoadingDialog.dismissLoading();
                    if (deleteTransTrans.isSuccess()) {
                        // The comment id is taken from the request, since the reply is matched
                        // only by transaction.
                        DeleteTaskCommentReqInfo reqInfo = (DeleteTaskCommentReqInfo) deleteTransTrans.getReqData();
                        if (mCommentAdapter != null) {
                            for (Iterator<Comment> iterator = mCommentAdapter.getItems().iterator(); iterator.hasNext(); ) {
                                Comment comment = iterator.next();
                                // Only the first comment with that id is removed, then the loop
                                // stops.
                                if (comment.getId() == reqInfo.getCommentId()) {
                                    iterator.remove();
                                    break;
                                }
                            }
                            mCommentAdapter.notifyDataSetChanged();
                            updateCommentCount(mCommentAdapter.getCount());
                        }
                    } else {
                        HttpResHintUtils.showHint(this, deleteTransTrans);
                    }
                }
                break;
            case 2138:
                SetTaskStatusTrans setTaskStatusTrans = (SetTaskStatusTrans) remote.getPayload();
                if (setTaskStatusTrans.same(mFNHttpsTrans)) {
                    LoadingDialog.dismissLoading();
                    // On success the requested status is applied locally and the status button
                    // redrawn, with no refetch of the task.
                    if (setTaskStatusTrans.isSuccess()) {
                        SetTaskStatusReqInfo reqData = (SetTaskStatusReqInfo) setTaskStatusTrans.getReqData();
                        mTask.setStatus(reqData.getStatus());
                        updateTaskStatus();
                        // When a non-sender finishes the task, the user moves from the receivers
                        // to the finished list so counts and tabs change at once.
                        if (mTask.getStatus() == 2 && !TextUtils.equals(AppState.getAccount(), String.valueOf(mTask.getSender()))) {
                            // Boxing with Long.valueOf makes remove match the element equal to the
                            // account id instead of treating the value as an index.
                            mTask.getReceivers().remove(Long.valueOf(Long.parseLong(AppState.getAccount())));
                            if (mTask.getReceiversDone() == null) {
                                mTask.setReceiversDone(new ArrayList<>());
                            }
                            mTask.getReceiversDone().add(Long.parseLong(AppState.getAccount()));
                            updateReceivers();
                            // The strip is refreshed only when a tab other than copiers is
                            // selected, since the copier list does not change here.
                            if (mRecyclerView.getTag() != null && ((Integer) mRecyclerView.getTag()).intValue() != 2) {
                                updateComplete((Integer) mRecyclerView.getTag());
                            }
                            updateRightMenu();
                        }
                    } else {
                        HttpResHintUtils.showHint(this, setTaskStatusTrans);
                    }
                }
                break;
            case 2139:
                SetTaskLabelsTrans trans1 = (SetTaskLabelsTrans)remote.getPayload();
                // On success the label ids from the request are stored on the task and a
                // confirmation toast appears.
                if (trans1.same(mFNHttpsTrans)) {
                    LoadingDialog.dismissLoading();
                    if (trans1.isSuccess()) {
                        SetTaskLabelsReqInfo info = (SetTaskLabelsReqInfo)trans1.getReqData();
                        mTask.setLabelIds(info.getLabelIds());
                        ToastUtils.showToast(getContext(), AppState.getStringRes(R.string.auto_gen_stringid370));
                    } else {
                        HttpResHintUtils.showHint(this, trans1);
                    }
                }
                break;
            case 2137:
                SetTaskAlarmTrans alarmTrans = (SetTaskAlarmTrans) remote.getPayload();
                if (alarmTrans.same(mFNHttpsTrans)) {
                    LoadingDialog.dismissLoading();
                    if (alarmTrans.isSuccess()) {
                        // The alarm time and warn-all flag from the request are stored; the toast
                        // shows one message when a time was set and another when the time is 0.
                        SetTaskAlarmReqInfo info = (SetTaskAlarmReqInfo) alarmTrans.getReqData();
                        mTask.setAlarmTime(info.getTimetag());
                        mTask.setWarnAll(info.getWarnAll());
                        // This toast is chosen only from whether the stored alarm time is
                        // non-zero.
                        String hint = AppState.getStringRes(mTask.getAlarmTime() != 0 ? R.string.auto_gen_stringid368 : R.string.auto_gen_stringid369);
                        ToastUtils.showToast(getContext(), hint);
                    } else {
                        HttpResHintUtils.showHint(this, alarmTrans);
                    }
                }
                break;
            case 2133:
                DeleteTaskTrans deleteTask = (DeleteTaskTrans) remote.getPayload();
                if (deleteTask.same(mFNHttpsTrans)) {
                    LoadingDialog.dismissLoading();
                    // A successful delete closes the screen here, which is why refreshTask skips
                    // its own finish when deleteSelf is set.
                    if (deleteTask.isSuccess()) {
                        ToastUtils.showToast(this, AppState.getStringRes(R.string.teamsns_remove_feed_success));
                        finish();
                    } else {
                        // Cleared so a later disappearance of the task is again reported and
                        // closes the screen.
                        deleteSelf = false;
                        HttpResHintUtils.showHint(this, deleteTask);
                    }
                }
                break;
            case 2178:
                // Urging shows no loading dialog. Success records the current time as the urge
                // time, which disables the control for the next hour.
                UrgeTaskTrans urgeTrans = (UrgeTaskTrans) remote.getPayload();
                if (urgeTrans.same(mFNHttpsTrans)) {
                    if (urgeTrans.isSuccess()) {
                        mTask.setUrgeTime(System.currentTimeMillis());
                        ToastUtils.showToast(this, AppState.getStringRes(R.string.auto_gen_stringid371));
                    } else {
                        HttpResHintUtils.showHint(this, urgeTrans);
                    }
                    // Runs on both outcomes so the control set to "please wait" by the click is
                    // enabled or disabled again from the urge time.
                    updateComplete((Integer) mRecyclerView.getTag());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picks the status label from complete, disables the status button and then hides it, leaving
     * only the comment button in the bottom bar.
     */
    private void onTaskCompelte(boolean complete) {
        if (complete) {
            mStatusView.setText(AppState.getStringRes(R.string.auto_gen_stringid372));
            mStatusView.setEnabled(false);
        } else {
            mStatusView.setText(AppState.getStringRes(R.string.auto_gen_stringid373));
            mStatusView.setEnabled(false);

        }
        // Hidden after its text is set, so the label text does not show on screen.
        mStatusView.setVisibility(View.GONE);
        mCommentButton.setVisibility(View.VISIBLE);
    }

    /**
     * Status 3 and status 2 each use onTaskCompelte, while every other status goes through the
     * default branch. There the sender gets one label, a pending receiver gets an enabled action
     * label, and anyone else sees a disabled running label.
     */
    private void updateTaskStatus() {
        mCommentButton.setVisibility(View.VISIBLE);

        switch (mTask.getStatus()) {
            default:
                mStatusView.setEnabled(true);
                if (TextUtils.equals(AppState.getAccount(), String.valueOf(mTask.getSender()))) {
                    // 判断是否是我的发起的
                    mStatusView.setText(AppState.getStringRes(R.string.auto_gen_stringid374));
                } else {
                    // The account is parsed as a long to match the receiver ids, so membership is
                    // checked by value.
                    boolean isReceiver = mTask.getReceivers() != null && mTask.getReceivers().contains(Long.parseLong(AppState.getAccount()));
                    if (isReceiver) {
                        mStatusView.setText(AppState.getStringRes(R.string.auto_gen_stringid375));
                    } else { // 都不是
                        mStatusView.setText(AppState.getStringRes(R.string.tel_next_hint_running));
                        mStatusView.setEnabled(false);
                    }
                }
                break;
            case 3:
                onTaskCompelte(true);

                break;
            case 2:
                onTaskCompelte(false);
                break;
        }
    }

    private void showInputPanel() {
        // INVISIBLE keeps the bar's space in the layout while the input panel is shown;
        // hideInputPanel makes it visible again.
        mBottomControlBar.setVisibility(View.INVISIBLE);
        mInputHelper.clearInput(false, -1);
        mInputHelper.showView(0, null);
    }

    @Override
    protected void onDestroy() {
        // Only voice tasks configured the audio player in updateTask, so only they release it.
        if (mTask != null && mTask.getContentType() == 2) {
            mAudioPlayerView.destroy();
        }
        TasksManager.getInstance().unregisterListener(taskHandler);
        super.onDestroy();
    }

    /**
     * Posting sends the text as a new comment and returns true. The 2141 reply closes the panel
     * and inserts the comment. The sticker callbacks do nothing here.
     */
    private CommonInputHelper mInputHelper = new CommonInputHelper() {
        @Override
        protected boolean onSend(String text) {
            LoadingDialog.showLoading(TaskDetailActivity.this);
            mFNHttpsTrans = FNHttpClient.addTaskComment(mTask.getId(), text);
            return true;
        }

        @Override
        public void onStickerSelected(StickerItem item) {

        }

        @Override
        public void onCustomStickerSelected(StickerCollectionItem item) {

        }
    };

    /**
     * The comment list has a single row type with every row enabled.
     */
    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        return CommentViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Receives TasksManager change notifications on the main looper.
     */
    private final class TaskHandler extends Handler {
        TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 1 triggers a reread and redraw; other messages are ignored.
            if (msg.what == 1) {
                refreshTask();
            }
        }
    }
}
