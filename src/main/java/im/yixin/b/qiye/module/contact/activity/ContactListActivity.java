/*
 * Shows the contact list by hosting a ContactListFragment created in onCreate, and sends the
 * hardware back key and the action bar home button to that fragment first, so it can leave search
 * mode before the activity handles them. On creation it also asks the server for
 * visible-permission data when no update time tag is stored and VisiblePermissionHelper holds
 * nothing.
 */
package im.yixin.b.qiye.module.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.contact.ContactListFragment;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.qiye.R;

public class ContactListActivity extends TActionBarActivity {

    public static final String EXTRA_DEP_ID = "EXTRA_DEP_ID";
    private ContactListFragment fragment;

    public static void start(Context context) {
        // The no-argument start passes "0" as the department id extra.
        start(context, "0");
    }

    public static void start(Context context, String deptId) {
        Intent intent = new Intent(context, ContactListActivity.class);
        intent.putExtra(EXTRA_DEP_ID, deptId);
        context.startActivity(intent);
    }

    @Override
    public void onReceiveRemote(Remote r) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        addContactListFragment();
        // The request fires only when the stored time tag is 0 and the in-memory info is null; if
        // either is present, nothing is fetched here.
        if (AccountPrefs.getUpdateVisibleTimetag() == 0 && VisiblePermissionHelper.visibleInfo == null) {
            FNHttpClient.getVisiblePermission();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key press (ACTION_DOWN) is offered to the fragment; when onBackKeyDown
        // returns false, the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (fragment != null && fragment.onBackKeyDown()) {
                // 退出搜索模式
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // actionbar回退键
        if (item.getItemId() == android.R.id.home) {
            // 退出搜索状态
            if (fragment != null && fragment.onCloseSearch()) {
                return true;
            }
        }

        // Reached for other menu items, and for home when the fragment had no search to close, so
        // home then falls back to the default behaviour.
        return super.onOptionsItemSelected(item);
    }

    // 添加联系人列表fragment
    private void addContactListFragment() {
        fragment = new ContactListFragment();
        // The container id is set before addFragment, and the field keeps the instance for the key
        // and menu handlers.
        fragment.setContainerId(R.id.container_contact_list);
        addFragment(fragment);
    }
}
