/*
 * Shows a picture picked in the chat input at a reduced size and returns the same PickedMedia on
 * send, together with the state of the "original" checkbox. decode reads the image bounds first
 * and then decodes at a power-of-two sample size. Leaving without send sets no result, so the
 * caller receives the default RESULT_CANCELED.
 */
package im.yixin.b.qiye.module.session.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import im.yixin.app.qiye.common.media.picker.model.PickedMedia;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;

/**
 * Full-screen preview of a picture picked from the quick picker of the chat input. Send returns
 * the picture ("photo_info") and whether the original is to be sent ("photo_is_origin").
 */
public class PreviewImageQuickSendActivity extends TActionBarActivity {
    /**
     * Longest side of the preview bitmap, so a large photo is not decoded at full size.
     */
    private static final int PREVIEW_SIZE = 1280;

    private PickedMedia media;
    private CheckBox originCheck;

    public static void start(Activity activity, PickedMedia media) {
        Intent intent = new Intent();
        intent.setClass(activity, PreviewImageQuickSendActivity.class);
        intent.putExtra("photo_info", media);
        // The request code is fixed, so the caller has to match 1002 in onActivityResult.
        activity.startActivityForResult(intent, 1002);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_image_quick_send_activity);
        installToolbar();
        setTitle(R.string.picker_image_preview);

        media = (PickedMedia) getIntent().getSerializableExtra("photo_info");
        // Without the picked media there is nothing to show; return keeps the rest of onCreate
        // from using null.
        if (media == null) {
            finish();
            return;
        }
        ImageView imageView = findViewById(R.id.preview_image);
        imageView.setImageBitmap(decode(media.getAbsolutePath()));
        originCheck = findViewById(R.id.origin_image_checkbox);
        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("photo_info", media);
                // The checkbox is read at the moment of sending, not when the screen opens.
                data.putExtra("photo_is_origin", originCheck.isChecked());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * The first pass reads only the dimensions. The sample then doubles until the longest side,
     * divided by it, is at most 1280. For a 4000x3000 photo: 4000 and then 2000 are still too
     * large, 1000 is not, so the sample is 4 and the bitmap is about 1000x750. An unreadable file
     * reports -1 sizes, keeps the sample at 1, and decodes to null.
     */
    private static Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > PREVIEW_SIZE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}
