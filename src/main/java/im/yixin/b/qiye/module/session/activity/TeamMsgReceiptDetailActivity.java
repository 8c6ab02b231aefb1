/*
 * Shows who has and has not read one team message, in two pager tabs with a count label above
 * each. start passes the message as the "_immessage" extra; onCreate reads it, builds the views,
 * fetches the receipt detail from TeamService and registers receiptObserver, and onDestroy
 * unregisters it. Each fetch writes both counts and pushes the unread and read account lists into
 * two ReceiptDetailListFragment instances. TabPagerAdapter replaces those fragment fields with the
 * instances the pager actually attaches, so later updates reach the lists on screen.
 */
package im.yixin.b.qiye.module.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;
import com.netease.nimlib.sdk.msg.model.TeamMsgAckInfo;
import com.netease.nimlib.sdk.team.TeamService;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class TeamMsgReceiptDetailActivity extends TActionBarActivity {
    /**
     * Read from the intent in onCreate. While it is null, loadReceiptDetail and the observer do
     * nothing.
     */
    private IMMessage message;

    private View leftTabUnderline;
    private View rightTabUnderline;
    private TextView unackCountText;
    private TextView ackCountText;
    private ViewPager viewPager;

    /**
     * Created in initViews, then replaced in TabPagerAdapter.instantiateItem by the instances the
     * pager attached.
     */
    private ReceiptDetailListFragment unackListFragment;
    private ReceiptDetailListFragment ackListFragment;

    /**
     * A batch that holds any receipt for this message's uuid triggers one full reload, and the
     * return stops further reloads from the same batch. Empty batches, null batches and a null
     * message are ignored.
     */
    private Observer<List<TeamMessageReceipt>> receiptObserver = new Observer<List<TeamMessageReceipt>>() {
        @Override
        public void onEvent(List<TeamMessageReceipt> receipts) {
            if (receipts == null || receipts.size() == 0 || message == null) {
                return;
            }

            for (TeamMessageReceipt receipt : receipts) {
                if (receipt.getMsgId().equals(message.getUuid())) {
                    loadReceiptDetail();
                    return;
                }
            }
        }
    };

    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent();
        intent.setClass(context, TeamMsgReceiptDetailActivity.class);
        // The message is passed as a serializable extra and cast back in onCreate.
        intent.putExtra("_immessage", message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_unack);

        message = (IMMessage) getIntent().getSerializableExtra("_immessage");
        installToolbar();
        setTitle(R.string.team_msg_receipt_title);

        initViews();
        // The first fetch happens before the observer is registered; later receipts for this
        // message fetch the detail again.
        loadReceiptDetail();
        observeReceipts(true);
    }

    private void loadReceiptDetail() {
        if (message == null) {
            return;
        }

        // Both counts are cleared before the request, so stale numbers are not shown while it is
        // in progress.
        ackCountText.setText(null);
        unackCountText.setText(null);

        NIMClient.getService(TeamService.class)
                .fetchTeamMessageReceiptDetail(message)
                .setCallback(new RequestCallback<TeamMsgAckInfo>() {
                    @Override
                    public void onSuccess(TeamMsgAckInfo info) {
                        // Each count is turned into a string and placed into its format resource.
                        unackCountText.setText(getString(R.string.unack_count, String.valueOf(info.getUnAckCount())));
                        ackCountText.setText(getString(R.string.ack_count, String.valueOf(info.getAckCount())));

                        // Both lists are replaced in full on every fetch, not merged with the old
                        // entries.
                        if (unackListFragment != null) {
                            unackListFragment.updateAccounts(info.getUnAckAccountList());
                        }

                        if (ackListFragment != null) {
                            ackListFragment.updateAccounts(info.getAckAccountList());
                        }
                    }

                    @Override
                    public void onFailed(int i) {
                        // On a failure or exception the counts stay empty and a toast reports the
                        // failed query.
                        ackCountText.setText(null);
                        unackCountText.setText(null);

                        ToastUtils.showToast(getContext(), "查询失败");
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        ackCountText.setText(null);
                        unackCountText.setText(null);

                        ToastUtils.showToast(getContext(), "查询失败");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the observer registered in onCreate. Without this, the SDK would keep
        // calling an activity that is gone.
        observeReceipts(false);
        super.onDestroy();
    }

    private void initViews() {
        leftTabUnderline = findViewById(R.id.left_tab_under_line);
        rightTabUnderline = findViewById(R.id.right_tab_under_line);
        viewPager = (ViewPager) findViewById(R.id.view_tab);
        // With only two pages, a limit of 3 keeps both fragments and their views alive, so either
        // list can be updated while the other tab is showing.
        viewPager.setOffscreenPageLimit(3);
        // Type 0 is the unread list and type 1 is the read list; each fragment reads its type from
        // its arguments.
        unackListFragment = ReceiptDetailListFragment.newInstance(0);
        ackListFragment = ReceiptDetailListFragment.newInstance(1);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        unackCountText = (TextView) findViewById(R.id.unack_count_text);
        ackCountText = (TextView) findViewById(R.id.ack_count_text);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 underlines the unread tab and colours its count green. Any other page
                // does the same for the read tab.
                if (position == 0) {
                    leftTabUnderline.setVisibility(View.VISIBLE);
                    rightTabUnderline.setVisibility(View.INVISIBLE);
                    unackCountText.setTextColor(getResources().getColor(R.color.fn_green));
                    ackCountText.setTextColor(getResources().getColor(R.color.color_black_111111));
                } else {
                    leftTabUnderline.setVisibility(View.INVISIBLE);
                    rightTabUnderline.setVisibility(View.VISIBLE);
                    unackCountText.setTextColor(getResources().getColor(R.color.color_black_111111));
                    ackCountText.setTextColor(getResources().getColor(R.color.fn_green));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Tapping a count label only switches pages; the page listener then updates the underline
        // and colours.
        unackCountText.setOnClickListener(view -> showUnackTab(view));
        ackCountText.setOnClickListener(view -> showAckTab(view));
    }

    private void showUnackTab(View view) {
        viewPager.setCurrentItem(0);
    }

    private void showAckTab(View view) {
        viewPager.setCurrentItem(1);
    }

    private void observeReceipts(boolean start) {
        // true registers the observer and false unregisters it, with the same instance used for
        // both calls.
        NIMClient.getService(MsgServiceObserve.class).observeTeamMessageReceipt(receiptObserver, start);
    }

    /**
     * This screen does not react to remote events.
     */
    @Override
    public void onReceiveRemote(Remote msg) {
    }

    /**
     * Holds its own copy of account ids. The copy can be filled before the view exists, because
     * the adapter reads it only once it is attached.
     */
    public static final class ReceiptDetailListFragment extends Fragment {
        // 0：未读列表，1：已读列表（倒序显示）
        private int listType;
        private List<String> accounts = new ArrayList<String>(8);

        private RecyclerView recyclerView;

        public static ReceiptDetailListFragment newInstance(int type) {
            ReceiptDetailListFragment fragment = new ReceiptDetailListFragment();
            Bundle args = new Bundle();
            args.putInt("_type", type);
            fragment.setArguments(args);

            return fragment;
        }

        /**
         * The type is read from the arguments here too, so the call works before onActivityCreated
         * has run. For the read list the order is reversed, so [a, b, c] becomes [c, b, a]. The
         * adapter is notified only if one is attached already; otherwise it picks the data up when
         * it is created.
         */
        public void updateAccounts(List<String> newAccounts) {
            accounts.clear();
            listType = getArguments().getInt("_type", 0);

            if (listType == 1) {
                for (int i = newAccounts.size() - 1; i >= 0; i--) {
                    accounts.add(newAccounts.get(i));
                }
            } else {
                accounts.addAll(newAccounts);
            }

            if (recyclerView != null && recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A bare RecyclerView built here is the fragment's whole view.
            recyclerView = new RecyclerView(container.getContext());
            return recyclerView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            listType = getArguments().getInt("_type", 0);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            // getItemCount reads the fragment's accounts list, so data stored before this point
            // shows up at once.
            recyclerView.setAdapter(new AccountAdapter(getActivity()));
        }

        private class AccountAdapter extends RecyclerView.Adapter {
            private LayoutInflater inflater;

            public AccountAdapter(Context context) {
                inflater = LayoutInflater.from(context);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createItemHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindItemHolder((ItemHolder) holder, position);
            }

            @Override
            public int getItemCount() {
                return accounts.size();
            }

            public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
                View itemView = inflater.inflate(R.layout.item_team_receipt, parent, false);
                return new ItemHolder(itemView);
            }

            public void bindItemHolder(ItemHolder holder, int pos) {
                // The listener is cleared first because holders are recycled; without this, an
                // unknown user's row could keep a click that opens a previous account.
                holder.itemContainer.setOnClickListener(null);

                String account = accounts.get(pos);
                holder.avatar.loadAccount(account);
                // An account with no cached contact shows the placeholder name and has no click
                // action.
                if (ContactsDataCache.getInstance().getContact(account) == null) {
                    holder.nameText.setText("未知用户");
                } else {
                    holder.nameText.setText(ContactsDataCache.getInstance().getContactName(account));
                    // A known contact opens its profile card when tapped.
                    holder.itemContainer.setOnClickListener(view -> AccountAdapter.this.onItemClick(account, view));
                }
            }

            private void onItemClick(String account, View view) {
                ProfileCardActivity.start(getActivity(), account);
            }
        }

        private class ItemHolder extends RecyclerView.ViewHolder {
            View itemContainer;
            HeadImageView avatar;
            TextView nameText;

            public ItemHolder(View itemView) {
                super(itemView);
                itemContainer = itemView.findViewById(R.id.item_view);
                avatar = (HeadImageView) itemView.findViewById(R.id.contact_avatar);
                nameText = (TextView) itemView.findViewById(R.id.contact_name_text);
            }
        }
    }

    private final class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the current field values. These are the initViews instances until
            // instantiateItem replaces them.
            return position == 0 ? unackListFragment : ackListFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment that the manager already holds or has restored, not the
            // one from getItem. Storing it keeps loadReceiptDetail updating the fragment that is
            // actually shown.
            ReceiptDetailListFragment fragment = (ReceiptDetailListFragment) super.instantiateItem(container, position);
            if (position == 0) {
                unackListFragment = fragment;
            } else {
                ackListFragment = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Two pages: position 0 is unread and position 1 is read.
            return 2;
        }
    }
}
