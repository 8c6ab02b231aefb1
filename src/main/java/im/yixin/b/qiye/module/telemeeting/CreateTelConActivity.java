/*
 * Hosts the tele-conference screens as fragments in one container. start launches it with a type,
 * conference info and a time, and on a fresh start initView adds either the create fragment or the
 * detail fragment for the given info. Later screens replace the current fragment. Only the invite
 * screen tagged "other" goes on the back stack, so a menu item pops it and activity results are
 * forwarded to it. fragmentManager must be assigned before any replace or lookup.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.module.telemeeting.fragment.CreateFragment;
import im.yixin.b.qiye.module.telemeeting.fragment.DetailFragment;
import im.yixin.b.qiye.module.telemeeting.fragment.MessageOtherFragment;
import im.yixin.b.qiye.module.telemeeting.fragment.SuccessFragment;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;

/**
 * 创建预定电话会议
 */
public class CreateTelConActivity extends TActionBarActivity {
    /**
     * Intent extra keys; getBundle stores only the type and the info under the same keys.
     */
    public static final String TYPE = "type";
    public static final String VALUE = "value";
    public static final String TIME = "time";

    // 创建预约
    public static final int CREATOR = 0;
    // 会议详情
    public static final int DETAIL = 1;

    /**
     * This is assigned in addFragment, or in onCreate when saved state is restored.
     * replaceFragment, showMessageOtherFragment, onOptionsItemSelected and onActivityResult all
     * expect it to be assigned first.
     */
    private FragmentManager fragmentManager;
    private CreateFragment createFragment;
    private SuccessFragment successFragment;

    public static void start(Context context, int type,
                             TelBookConferenceResInfo info,long time) {
        Intent intent = new Intent(context, CreateTelConActivity.class);
        intent.putExtra(TYPE, type);
        intent.putExtra(VALUE, info);
        intent.putExtra(TIME,time);
        context.startActivity(intent);
    }

    public static Bundle getBundle(int type, TelBookConferenceResInfo info) {
        Bundle bundle = new Bundle();
        bundle.putInt(CreateTelConActivity.TYPE, type);
        bundle.putSerializable(CreateTelConActivity.VALUE, info);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment_container);

        // On recreation the FragmentManager restores the fragments itself, so adding them again
        // would stack duplicates; only the manager reference is fetched here.
        if (savedInstanceState == null) {
            initView();
        } else {
            fragmentManager = getSupportFragmentManager();
        }
    }

    private void initView() {
        Intent intent = getIntent();
        // A missing type defaults to CREATOR; any value other than CREATOR or DETAIL adds no
        // fragment.
        int type = intent.getIntExtra(TYPE, CREATOR);
        switch (type) {
            case CREATOR:
                addCreateFragment();
                break;
            case DETAIL:
                TelBookConferenceResInfo info = (TelBookConferenceResInfo) intent.getSerializableExtra(VALUE);
                addDetailFragment(info);
                break;
        }
    }

    @Override
    public void onReceiveRemote(Remote r) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            hideKeyboard();
        }

        // While the invite fragment is visible, any menu item pops it back to the previous screen
        // and is consumed instead of reaching the superclass.
        Fragment f = fragmentManager.findFragmentByTag("other");
        if (f != null && f.isVisible()) {
            fragmentManager.popBackStackImmediate();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    protected void hideKeyboard() {
        View v = findViewById(R.id.tel_con_theme);
        if (v != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * The first add fetches the manager lazily; later replace and lookup calls depend on that.
     */
    private void addFragment(TFragment f,String tag) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, f, tag);
        transaction.commit();
    }

    /**
     * Replaced fragments are not put on the back stack, so back navigation does not return to
     * them.
     */
    private void replaceFragment(TFragment f,String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, f, tag);
        transaction.commit();
    }

    /**
     * 显示创建预定电话会议 fragment
     */
    private void addCreateFragment() {
        createFragment = new CreateFragment();
        addFragment(createFragment,"create");
    }

    private void addDetailFragment(TelBookConferenceResInfo info) {
        // Nothing is added once the activity is finishing.
        if (!isFinishing()) {
            addFragment(DetailFragment.newInstance(info),"detail");
        }
    }
    /**
     * 会议详情
     */
    public void showDetailFragment(TelBookConferenceResInfo info) {
        if (!isFinishing()) {
            replaceFragment(DetailFragment.newInstance(info),"detail");
        }
    }

    /**
     * 创建会议成功后展示参数
     */
    public void showSuccessFragment(TelBookConferenceResInfo result) {

        successFragment = SuccessFragment.newInstance(result);

        replaceFragment(successFragment,"success");
    }

    /**
     * 邀请成员
     */
    public void showMessageOtherFragment(TelBookConferenceResInfo info) {
        MessageOtherFragment f = MessageOtherFragment.newInstance(info);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, f,"other");
        // The back-stack entry lets popBackStackImmediate in onOptionsItemSelected restore the
        // screen shown before the invite fragment.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed only to the invite fragment, found by its tag; when it is absent,
        // nothing is done with them.
        Fragment f = fragmentManager.findFragmentByTag("other");
        if(f != null){
            f.onActivityResult(requestCode, resultCode, data);
        }
    }
}
