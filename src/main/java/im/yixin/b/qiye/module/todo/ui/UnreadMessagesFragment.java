/*
 * Shows the messages of one type from MessageManager in a list and opens the task detail screen
 * when a row is tapped. The type is stored in the arguments Bundle by newInstance and read back in
 * onCreate. onActivityCreated then binds the views, attaches the click listener and builds the
 * adapter before the first fill. update() replaces the adapter's rows with the manager's current
 * list, and runs again when onReceiveRemote gets a successful transaction for action 2143 or 2144.
 * As ViewHolderProvider the fragment gives every row MessageViewHolder, with one view type and all
 * rows enabled.
 */
package im.yixin.b.qiye.module.todo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.module.todo.adapter.MessageAdapter;
import im.yixin.b.qiye.module.todo.adapter.MessageViewHolder;
import im.yixin.b.qiye.module.todo.data.Message;
import im.yixin.b.qiye.module.todo.data.source.MessageManager;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class UnreadMessagesFragment extends TFragment implements ViewHolderProvider {


    private static final String TAG = "UnreadMessagesFragment";

    private static final String EXTRA_TYPE = "message_type";

    private ListView mListView;

    private TextView mEmptyView;

    private MessageAdapter mAdapter;

    private int mMessageType;

    /**
     * The type goes into the arguments Bundle rather than a constructor parameter, so Android
     * restores it when it recreates the fragment.
     */
    public static UnreadMessagesFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, type);
        UnreadMessagesFragment fragment = new UnreadMessagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // This needs the fragment to have been built by newInstance; if the key is absent, getInt
        // yields 0.
        mMessageType = args.getInt(EXTRA_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_unread_messages, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must run first, because the listener and adapter setup use mListView. This
        // callback comes after onCreateView, so getView() already returns the inflated layout.
        findViews();
        setViewListeners();
        initViews();
    }

    private void setViewListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's adapter item is cast to Message, and its task id selects the task that
                // TaskDetailActivity opens.
                Message message = (Message) parent.getItemAtPosition(position);
                TaskDetailActivity.start(parent.getContext(), message.getTaskId());
            }
        });
    }

    private void initViews() {
        mListView.setEmptyView(mEmptyView);
        // The adapter starts empty and is filled at once by update() through getItems().
        mAdapter = new MessageAdapter(getActivity(), new ArrayList<Message>(), this);
        mListView.setAdapter(mAdapter);

        update();
    }

    private void update() {
        // Drops a refresh from onReceiveRemote that arrives before initViews has built the
        // adapter.
        if (mAdapter == null) {
            return;
        }

        int type = mMessageType;
        List<Message> list = MessageManager.getInstance().getMessage(type);
        // A null list keeps the current rows. An empty list clears them, and the list then shows
        // mEmptyView.
        if (list == null) {
            return;
        }
        mAdapter.getItems().clear();
        mAdapter.getItems().addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    private void findViews() {
        mListView = (ListView) getView().findViewById(R.id.list_view);
        mEmptyView = (TextView) getView().findViewById(R.id.empty_View);
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        return MessageViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        int action = remote.getAction();
        switch (action) {
            case 2143:
            case 2144: {
                // Both actions expect an FNHttpsTrans payload, and a failed transaction leaves the
                // list as it is.
                FNHttpsTrans httpsTrans = (FNHttpsTrans) remote.getPayload();
                if (httpsTrans.isSuccess()) {
                    update();
                }
            } break;
        }
    }
}
