/*
 * Hosts the crop fragment chosen by the CropParams mode passed in the start Intent. start
 * serializes the params into "EXTRAS_INFO"; onCreate reads them back and shows either the normal
 * crop fragment or the sticker preview fragment in R.id.container.
 */
package im.yixin.b.qiye.common.media.picker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import im.yixin.app.qiye.common.media.picker.model.CropParams;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.app.qiye.common.media.picker.fragment.CropImageForStickerFragment;
import im.yixin.app.qiye.common.media.picker.fragment.CropImageFragment;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;

public class CropImageActivity extends TActionBarActivity {

    public static void start(Context context, CropParams params, int requestCode) {
        Intent intent = new Intent(context, CropImageActivity.class);
        // With null params no extra is written, and getData later reads a null CropParams.
        if (params != null) {
            intent.putExtra("EXTRAS_INFO", params);
        }
        // Only an Activity can receive the crop result; any other context just starts the screen,
        // and no result is delivered.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_crop_image_activity);
        setupViews();
        // A non-null saved state means the activity is being recreated, so getData skips building
        // and adding a fragment.
        getData(savedInstanceState != null);
    }

    private void getData(boolean restore) {
        Intent intent = getIntent();
        CropParams data = (CropParams) intent.getSerializableExtra("EXTRAS_INFO");

        TFragment fragment = null;
        if (!restore) {
            // Normal mode clears the title; Sticker mode shows the preview title on a gray action
            // bar.
            switch (data.getCropMode()) {
                case Normal:
                    setTitle("");
                    fragment = CropImageFragment.newInstance(data);
                    break;
                case Sticker:
                    setTitle(R.string.picker_image_preview);
                    getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.bg_primary_gray));
                    fragment = CropImageForStickerFragment.newInstance(data);
                    break;
            }
            fragment.setContainerId(R.id.container);
            switchContent(fragment);
        }
    }

    private void setupViews() {
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}
