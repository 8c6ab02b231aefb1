/*
 * Lists the kinds of personal data the app collects and opens InfoCollectionDetailsActivity for
 * the one tapped. initList builds the list once: a header, a section titled with basic user info,
 * then one item for each entry of itemTypes with a title from getItemTitle. A click reads the item
 * at the clicked position from the adapter and passes its value as the info type.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.util.StatusBarUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.settings.adapter.PrivacyItem;
import im.yixin.b.qiye.module.settings.adapter.PrivacyListAdapter;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class InfoCollectionListActivity extends TActionBarActivity {
    /**
     * Info types listed in this order. Each one needs a title in getItemTitle and a case in the
     * details screen's updateView; otherwise its title is empty and its details stay unfilled.
     */
    private int[] itemTypes = new int[] {1, 2, 3, 4, 5, 6, 7, 8};
    private RecyclerView recyclerView;

    public static void start(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, InfoCollectionListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_collection_list);

        initViews();
    }

    private void initViews() {
        StatusBarUtils.applyStatusBarPadding(this, findViewById(R.id.titlebar));
        StatusBarUtils.setLightStatusBar(this, true);

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoCollectionListActivity.this.onBackPressed();
            }
        });

        initList();
    }

    private void initList() {
        recyclerView = findViewById(R.id.recyclerView);

        List<PrivacyItem> items = new ArrayList<>();
        items.add(PrivacyItem.createHeader());
        items.add(PrivacyItem.createSection(AppState.getStringRes(R.string.basic_user_info)));
        for (int i = 0; i < itemTypes.length; i++) {
            int type = itemTypes[i];
            items.add(PrivacyItem.createItem(type, getItemTitle(type)));
        }

        PrivacyListAdapter adapter = new PrivacyListAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        adapter.setItems(items);
        // Positions also count the header and section rows, so the item is read back from the
        // adapter instead of being indexed into itemTypes.
        adapter.setOnItemClickListener(new PrivacyListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PrivacyItem item = adapter.getItem(position);
                // The item's value is the type it was created with in the loop above, and it
                // becomes the details screen's infoType.
                InfoCollectionDetailsActivity.start(InfoCollectionListActivity.this, item.getValue());
            }
        });
    }

    /**
     * Uses the same string resources as the details screen titles, so the list label and the
     * details title match; an unknown type gets an empty string.
     */
    private String getItemTitle(int type) {
        String title = "";
        switch (type) {
            case 1:
                title = AppState.getStringRes(R.string.name);
                break;
            case 2:
                title = AppState.getStringRes(R.string.modify_pf_ed_mobile_hint0);
                break;
            case 3:
                title = AppState.getStringRes(R.string.email);
                break;
            case 4:
                title = AppState.getStringRes(R.string.avatar);
                break;
            case 5:
                title = AppState.getStringRes(R.string.gender);
                break;
            case 6:
                title = AppState.getStringRes(R.string.location0);
                break;
            case 7:
                title = AppState.getStringRes(R.string.main_tab_contact);
                break;
            case 8:
                title = AppState.getStringRes(R.string.unique_device_id);
                break;
        }
        return title;
    }

    /**
     * No remote event changes this list, so the callback does nothing.
     */
    @Override
    public void onReceiveRemote(Remote r) {

    }
}
