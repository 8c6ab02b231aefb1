/*
 * Shows the people involved in one task, split into three tabs: getReceivers (doing),
 * getReceiversDone (complete) and getCopyers (copiers). onCreate loads the task from TasksManager
 * by the id in the launch intent, writes each tab's count into its label, builds the people list
 * and selects the starting tab. updateComplete then redraws the list and the urge button for the
 * chosen tab. A reply to an urge sent from that button is matched in onReceiveRemote, which
 * records the urge time on success and redraws the current tab from the index kept in the
 * RecyclerView tag.
 */
package im.yixin.b.qiye.module.todo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.module.todo.data.source.TasksManager;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.UrgeTaskTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class TodoCompleteActivity extends TActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.todo_complete);
        // A missing extra falls back to id 0. Every later method reads mTask, so the task has to
        // be present in TasksManager for this id.
        final long taskId = getIntent().getLongExtra("task", 0);
        mTask = TasksManager.getInstance().getTask(taskId);

        mRecyclerView = (RecyclerView) findView(R.id.recycler_view);
        mEmptyHint = (TextView) findView(R.id.empty_hint);
        mUrge = (TextView) findView(R.id.urge);

        mStatusComplete = (CheckedTextView) findView(R.id.complete);
        mStatusDoing = (CheckedTextView) findView(R.id.doing);
        mStatusCopiers = (CheckedTextView) findView(R.id.copies);

        // Tab indexes are 0 doing, 1 complete and 2 copiers. updateComplete stores the same index
        // in the list's tag.
        mStatusDoing.setOnClickListener(view -> updateComplete(0));
        mStatusComplete.setOnClickListener(view -> updateComplete(1));
        mStatusCopiers.setOnClickListener(view -> updateComplete(2));

        // Counts are written once here and are not refreshed on tab switches or after an urge.
        updateReceivers();
        updateCopyers();

        initComplete();

    }

    /**
     * The complete label shows the size of getReceiversDone and the doing label the size of
     * getReceivers, with null lists counted as 0. For example, 3 receivers and 2 done receivers
     * show 2 on complete and 3 on doing.
     */
    private void updateReceivers() {
        List<Long> receivers = new ArrayList<>();
        int count1 = 0;
        if (mTask.getReceivers() != null) {
            count1 = mTask.getReceivers().size();
            receivers.addAll(mTask.getReceivers());
        }

        int count2 = 0;
        if (mTask.getReceiversDone() != null) {
            count2 = mTask.getReceiversDone().size();
            receivers.addAll(mTask.getReceiversDone());
        }

        mStatusComplete.setText(String.format(AppState.getStringRes(R.string.auto_gen_stringid362), count2));
        mStatusDoing.setText(String.format(AppState.getStringRes(R.string.auto_gen_stringid363), count1));
    }

    private void updateCopyers() {
        int count = 0;
        if (mTask.getCopyers() != null) {
            count = mTask.getCopyers().size();
        }
        mStatusCopiers.setText(String.format(AppState.getStringRes(R.string.auto_gen_stringid361), count));
    }

    /**
     * Builds the RecyclerView over contactList. It must run after the tab views are found, because
     * it ends by selecting the tab given by the intent's INIT_POSITION, which defaults to 0.
     */
    private void initComplete() {

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mRecyclerAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new MyHolder(LayoutInflater.from(TodoCompleteActivity.this).inflate(R.layout.item_people_h, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                MyHolder h = (MyHolder) holder;
                Contact contact = contactList.get(position);
                // A cache miss (null) or user id "0" gets the default avatar and a blank name, so
                // a recycled row never shows a stale person.
                if (contact != null && !"0".equals(contact.getUserId())) {
                    h.headImageView.loadAvatar(contact.getUserId());
                    h.name.setText(contact.getName());
                } else {
                    h.headImageView.setImageResource(R.drawable.default_card_head);
                    h.name.setText("");
                }
            }

            @Override
            public int getItemCount() {
                return contactList.size();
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

        updateComplete(getIntent().getIntExtra(INIT_POSITION, 0));
    }

    /**
     * Checks only the selected tab and fills the list from that tab's id list with its own empty
     * hint. It stores select in the RecyclerView tag so onReceiveRemote can redraw the same tab.
     */
    private void updateComplete(int select) {
        mStatusDoing.setChecked(select == 0);
        mStatusComplete.setChecked(select == 1);
        mStatusCopiers.setChecked(select == 2);
        switch (select) {
            case 0:
                setPeople(mTask.getReceivers(), AppState.getStringRes(R.string.auto_gen_stringid360));
                break;
            case 1:
                setPeople(mTask.getReceiversDone(), AppState.getStringRes(R.string.auto_gen_stringid376));
                break;
            case 2:
                setPeople(mTask.getCopyers(), AppState.getStringRes(R.string.auto_gen_stringid377));
                break;
        }

        mRecyclerView.setTag(select);

        if (select == 0) {
            // urging is offered only for unfinished tasks of type 2
            boolean showUrge = mTask.getType() == 2 && !mTask.complete();
            mUrge.setVisibility(showUrge ? View.VISIBLE : View.GONE);
            if (showUrge) {
                // Urging reopens one hour after the last urge. With urgeTime 0, the current clock
                // is far past 3,600,000 ms, so the button is enabled; an urge sent ten minutes ago
                // leaves it disabled with the waiting text.
                if (Long.valueOf(System.currentTimeMillis() - mTask.getUrgeTime()) > ONE_HOUR) {
                    mUrge.setEnabled(true);
                    mUrge.setText(AppState.getStringRes(R.string.auto_gen_stringid378));
                    findView(R.id.urge_layout).setOnClickListener(v -> {
                        // The listener stays on the layout after the button is disabled, so this
                        // check stops later taps from sending another urge.
                        if (!mUrge.isEnabled()) {
                            return;
                        }
                        // Disabled before the request goes out, so a double tap sends only one
                        // urge. The redraw in onReceiveRemote enables it again after a failure.
                        mUrge.setEnabled(false);
                        mUrge.setText(AppState.getStringRes(R.string.auto_gen_stringid379));
                        mFNHttpsTrans = FNHttpClient.urgeTask(mTask.getId());
                    });
                } else {
                    mUrge.setEnabled(false);
                    mUrge.setText(AppState.getStringRes(R.string.auto_gen_stringid380));
                    findView(R.id.urge_layout).setEnabled(false);
                }
            }
        } else {
            mUrge.setVisibility(View.GONE);
        }
    }

    /**
     * Each id is looked up in ContactsDataCache by its string form. The entry is added even when
     * the lookup returns null, so the list length always equals the id count.
     */
    private void setPeople(List<Long> contacts, String empty) {
        if (contacts != null && contacts.size() != 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyHint.setVisibility(View.GONE);

            contactList.clear();
            for (Long c : contacts) {
                Contact contact = ContactsDataCache.getInstance().getContact(c.toString());
                contactList.add(contact);
            }
            mRecyclerAdapter.notifyDataSetChanged();
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyHint.setVisibility(View.VISIBLE);
            mEmptyHint.setText(empty);
        }
    }

    private TextView mUrge;

    private TextView mEmptyHint;
    private CheckedTextView mStatusComplete;
    private CheckedTextView mStatusDoing;
    private CheckedTextView mStatusCopiers;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mRecyclerAdapter;
    private List<Contact> contactList = new ArrayList<>();
    private Task mTask;
    /**
     * Milliseconds in an hour: 60 * 60 * 1000 = 3,600,000.
     */
    private final long ONE_HOUR = 60 * 60 * 1000;

    public static final int REQCODE_ME = 1000;
    public static final String INIT_POSITION = "initPosition";

    /**
     * Launches for a result under REQCODE_ME. initPosition is the tab index (0, 1 or 2) to open
     * on.
     */
    public static void start(Activity context, long id, int initPosition) {
        Intent intent = new Intent(context, TodoCompleteActivity.class);
        intent.putExtra("task", id);
        intent.putExtra(INIT_POSITION, initPosition);
        context.startActivityForResult(intent, REQCODE_ME);
    }


    /**
     * Reacts only to the urge reply that matches the stored request. On success the current time
     * becomes the urge time, so the redraw shows the one-hour wait. On failure the time is left
     * unchanged, so the redraw enables the button again once an hour has passed since the last
     * urge.
     */
    @Override
    public void onReceiveRemote(Remote r) {
        if (r.getAction() == 2178) { // urge task
            UrgeTaskTrans trans = (UrgeTaskTrans) r.getPayload();
            if (trans.same(mFNHttpsTrans)) {
                if (trans.isSuccess()) {
                    mTask.setUrgeTime(System.currentTimeMillis());
                    ToastUtils.showToast(TodoCompleteActivity.this, AppState.getStringRes(R.string.auto_gen_stringid371));

                } else {
                    HttpResHintUtils.showHint(TodoCompleteActivity.this, trans);
                }
                updateComplete((Integer) mRecyclerView.getTag());
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK, so the caller gets OK even when nothing changed.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Last urge request sent; only a reply that matches it is handled.
     */
    private FNHttpsTrans mFNHttpsTrans;
}
