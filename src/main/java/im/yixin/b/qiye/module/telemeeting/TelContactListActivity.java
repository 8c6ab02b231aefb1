/*
 * Shows a read-only list of meeting contacts passed in by the caller. start puts the list into the
 * intent as a serializable extra. onCreate reads it back in initData before initView, because
 * initList hands that list to a BaseListAdapter. The adapter gets its row holder type from this
 * activity, which acts as its ViewHolderProvider.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.telemeeting.adapter.TelContactListViewHolder;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.qiye.R;

import java.util.ArrayList;

public class TelContactListActivity extends TActionBarActivity implements ViewHolderProvider {


    public static final String ARG_TEL_CONTACTS = "arg_tel_contacts";
    private ArrayList<TelContact> telContacts;
    private BaseListAdapter<TelContact> adapter;
    private ListView contactListView;

    /**
     * The list must be serializable to travel as an intent extra; it is read back under
     * ARG_TEL_CONTACTS.
     */
    public static void start(Context context, ArrayList<TelContact> telContacts) {
        Intent intent = new Intent(context, TelContactListActivity.class);
        intent.putExtra(ARG_TEL_CONTACTS, telContacts);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_now_contacts);
        initData();
        initView();
    }

    private void initData() {
        // Unchecked cast of the extra written by start; the field is null if the activity was
        // started without it.
        telContacts = (ArrayList<TelContact>) getIntent().getSerializableExtra(ARG_TEL_CONTACTS);
    }

    private void initList() {
        contactListView = (ListView) findViewById(R.id.tel_contacts);
        // The adapter receives the list read in initData, so initData must run first.
        adapter = new BaseListAdapter<>(this, telContacts, this);
        contactListView.setAdapter(adapter);
    }


    private void initView() {
        initActionBar();
        initList();
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.arrow);
        }
    }

    @Override
    public void onReceiveRemote(final Remote r) {

    }

    /**
     * Every position uses the same holder class, which agrees with the view type count of 1.
     */
    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        return TelContactListViewHolder.class;
    }

    /**
     * Every position is reported as disabled.
     */
    @Override
    public boolean enabled(int position) {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
