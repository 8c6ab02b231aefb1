/*
 * Lists user ids supplied by the caller, with a hint text chosen by the caller that appears when
 * the list is empty. onCreateView inflates the layout, binds the list and hint view, and wraps the
 * fragment's own mUsers list in a UserAdapter. update() then refills mUsers in place and notifies
 * the adapter, so the fragment and adapter share that one list. Every row uses UserViewHolder, and
 * remote events are ignored.
 */
package im.yixin.b.qiye.module.todo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.module.todo.adapter.UserAdapter;
import im.yixin.b.qiye.module.todo.adapter.UserViewHolder;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class UsersFragment extends TFragment implements ViewHolderProvider {


    private ListView mListView;

    private UserAdapter mAdapter;

    /**
     * Created once and never replaced, because the adapter holds this exact list and sees each
     * refill through it.
     */
    private List<Long> mUsers = new ArrayList<>();

    private TextView mEmptyView;

    public static UsersFragment newInstance() {
        Bundle args = new Bundle();
        UsersFragment fragment = new UsersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_user_list, container, false);
        mListView = (ListView) view.findViewById(R.id.list_view);
        mEmptyView = (TextView) view.findViewById(R.id.empty_hint_view);

        mListView.setEmptyView(mEmptyView);
        // mUsers itself is handed over, not a copy of its contents, which is how update() reaches
        // the adapter.
        mAdapter = new UserAdapter(container.getContext(), mUsers, this);
        mListView.setAdapter(mAdapter);
        return view;
    }

    public void update(List<Long> userIds, String emptyHint) {
        // Calls made before onCreateView are dropped, and neither the ids nor the hint are kept
        // for later. Callers must update after the view exists.
        if (mAdapter == null) {
            return;
        }
        mEmptyView.setText(emptyHint);
        mUsers.clear();

        // Null ids leave the list empty, so the list then shows the hint text.
        if (userIds != null) {
            mUsers.addAll(userIds);
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        return UserViewHolder.class;
    }

    @Override
    public int getContainerId() {
        return R.id.container_users;
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
