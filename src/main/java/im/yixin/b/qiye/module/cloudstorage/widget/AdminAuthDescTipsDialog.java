/*
 * Full-screen dialog with a transparent background that shows a zoomable description image on
 * demand. Clicking the description title reveals the image, tapping or clicking the image hides it
 * again, and the close button dismisses the dialog. All plain clicks go through the single onClick
 * switch, keyed by view id.
 */
package im.yixin.b.qiye.module.cloudstorage.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import im.yixin.qiye.R;

public class AdminAuthDescTipsDialog extends Dialog implements View.OnClickListener {
    private View mCloseBtn;
    private View mDescBtn;
    private ZoomImageView mDescImageView;
    protected Context mContext;
    private View mRootView;

    public AdminAuthDescTipsDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(true);
        setContentView(R.layout.dialog_clouddisk_admin_desc);
        // Color 0 is fully transparent, so only the inflated layout shows; the -1 width and height
        // on the next line are MATCH_PARENT, filling the screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(-1, -1);
        mCloseBtn = findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(this);

        mDescBtn = findViewById(R.id.auth_desc_title);

        mDescImageView = (ZoomImageView) findViewById(R.id.desc_image);
        mDescImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.cloud_admin_desc));
        // The zoom view reports taps through its own listener, which hides the image just as the
        // desc_image click case does.
        mDescImageView.setOnViewTapListener(new ZoomImageView.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                mDescImageView.setVisibility(View.GONE);
            }
        });

        mRootView = findViewById(R.id.rootView);

        mDescBtn.setOnClickListener(this);
        mDescImageView.setOnClickListener(this);
        // The root view also gets a listener, but its id matches no case, so its clicks fall to
        // default and do nothing.
        mRootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.auth_desc_title:
            mDescImageView.setVisibility(View.VISIBLE);
            break;
        case R.id.close_btn:
            if (isShowing()) {
                dismiss();
            }
            break;
        case R.id.desc_image:
            mDescImageView.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }
}
