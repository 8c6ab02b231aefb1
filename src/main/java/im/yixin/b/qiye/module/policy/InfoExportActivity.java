/*
 * Runs a two-page ViewPager2 flow for requesting an export of employee information: page 0
 * collects an email and page 1 shows the result. Both fragments are created in onCreate and
 * returned by the adapter. Swiping is disabled, so showResult is the only way forward: it hands
 * the result string to the attached result fragment and moves to page 1. Remote events are
 * ignored.
 */
package im.yixin.b.qiye.module.policy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.policy.frag.ExportInfoInputEmailFragment;
import im.yixin.b.qiye.module.policy.frag.ExportInfoResultFragment;
import im.yixin.qiye.R;

/**
 * 申请导出员工信息
 */
public class InfoExportActivity extends TActionBarActivity{

    // ui related
    private ViewPager2 viewPager;
    /**
     * Both pages are built in onCreate and handed out by the adapter; showResult looks up the
     * attached result page, which may be a restored instance.
     */
    private ExportInfoInputEmailFragment emailFragment;
    private ExportInfoResultFragment resultFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, InfoExportActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_export_info);

        setupToolbar();

        viewPager = findViewById(R.id.main_view_pager);
        viewPager.setUserInputEnabled(true); // 允许用户输入
        emailFragment = ExportInfoInputEmailFragment.newInstance();
        resultFragment = ExportInfoResultFragment.newInstance();

        // A limit of 2 keeps both pages created, so the result fragment is attached and findable
        // by showResult before page 1 is ever shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new ExportPagerAdapter(this));
        // This overrides the earlier true, so pages change only through setCurrentItem.
        viewPager.setUserInputEnabled(false); // 取消用户滑动功能
    }

    public void showResult(String result){
        // After recreation the attached result page can be a restored instance rather than the one
        // in the field, so it is looked up. If none is attached, the instance from onCreate is
        // used.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof ExportInfoResultFragment) {
                resultFragment = (ExportInfoResultFragment) f;
            }
        }
        resultFragment.setResultEmail(result);
        viewPager.setCurrentItem(1);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.left_arrow);
        setTitle("");
    }

    private final class ExportPagerAdapter extends FragmentStateAdapter {

        public ExportPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int i) {
            // Any position other than 0 gets the result page, and getItemCount limits positions to
            // 0 and 1.
            if (i==0){
                return emailFragment;
            }else {
                return resultFragment;
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }
}
