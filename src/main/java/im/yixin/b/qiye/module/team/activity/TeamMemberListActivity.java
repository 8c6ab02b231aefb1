/*
 * Hosts a TeamMemberListFragment in the shared fragment-container layout. Back-key and action-bar
 * home presses go to the fragment first, so an open search closes before the screen is left. The
 * start helper puts the team id and a member into the intent, but the activity's own code does not
 * read them.
 */
package im.yixin.b.qiye.module.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.team.fragment.TeamMemberListFragment;
import im.yixin.qiye.R;

/**
 * [群]成员(列表)
 */
public class TeamMemberListActivity extends TActionBarActivity {

    private TeamMemberListFragment fragment;

    public static void start(Context context, String teamId, TeamMember updateMember) {
        Intent intent = new Intent(context, TeamMemberListActivity.class);
        intent.putExtra("EXTRA_ID", teamId);
        intent.putExtra("EXTRA_DATA", updateMember);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment_container);

        fragment = new TeamMemberListFragment();
        addFragment(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A true result from closeSearch means the press was used to close the search, so it
            // is consumed here. Otherwise the default back handling runs and leaves the screen.
            if (fragment != null && fragment.closeSearch()) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home follows the same rule as back: it first closes an open search, and only if none
            // was open does it fall through to the default handling.
            if (fragment != null && fragment.closeSearch()) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }
}
