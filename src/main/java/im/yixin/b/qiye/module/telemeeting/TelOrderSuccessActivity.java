/*
 * Confirmation screen shown after a booking succeeds. It reads the booking result from a
 * serializable extra and offers two actions on it. Forwarding opens the invitation screen and
 * keeps this one on the back stack. Viewing the details opens the detail screen and finishes this
 * one.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;

/**
 * 预定成功的界面
 */

public class TelOrderSuccessActivity extends TActionBarActivity implements View.OnClickListener {
    /**
     * Set once in onCreate from the extra that start() puts in, then passed unchanged to both next
     * screens.
     */
    private TelBookConferenceResInfo mConference;

    public static final String VALUE = "value";

    public static void start(Context context, TelBookConferenceResInfo conference) {
        Intent intent = new Intent(context, TelOrderSuccessActivity.class);
        intent.putExtra(VALUE, conference);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_order_success);
        mConference = (TelBookConferenceResInfo) getIntent().getSerializableExtra(VALUE);
        init();
    }

    private void init() {
        initActionBar();
        findViewById(R.id.tel_forward).setOnClickListener(this);
        findViewById(R.id.tel_detail).setOnClickListener(this);
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.title_closed_normal);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tel_forward:
                TelTellOtherActivity.start(this, mConference);
                break;
            case R.id.tel_detail: {
                TelDetailActivity.start(this, mConference);
                this.finish();
            }
            default:
                break;
        }
    }
}
