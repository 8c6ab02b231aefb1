package im.yixin.b.qiye.module.me.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.me.fragment.MyCardInfoFragment;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;

/**
 * The signed-in user's own card info, field by field; the page body is MyCardInfoFragment.
 */
public class MyCardInfoActivity extends TActionBarActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, MyCardInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card_info);

        setDisplayHomeAsUpEnabled(true);

        addFragment(new MyCardInfoFragment());
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}
