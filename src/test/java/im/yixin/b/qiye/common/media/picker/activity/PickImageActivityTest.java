/*
 * Drives the image picker through Robolectric: a camera shot cropped to an asked size with its
 * path handed back, a sticker crop of a photo that EXIF marks as turned, a camera pick without a
 * target path, and a cancelled album pick. Robolectric does not run activities started for a
 * result, so each test builds the next screen itself or feeds results back with receiveResult.
 */
package im.yixin.b.qiye.common.media.picker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;
import android.provider.MediaStore;

import im.yixin.app.qiye.common.media.picker.model.CropParams;
import im.yixin.b.qiye.network.http.RecordedRequests;
import im.yixin.qiye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PickImageActivityTest {

    /**
     * Writes a filled PNG of the given size; BitmapFactory reads the format from the bytes, so the
     * .jpg name used by the caller does not matter.
     */
    private static void writePicture(File file, int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void cameraShotIsCroppedToTheAskedSizeAndItsPathReturned() throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        // from 2 is expected to start the camera, and need-crop with outputX and outputY asks for
        // a 40 by 40 crop afterwards.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PickImageActivity.class)
                .putExtra("from", 2)
                .putExtra("file_path", photo.getAbsolutePath())
                .putExtra("need-crop", true)
                .putExtra("outputX", 40)
                .putExtra("outputY", 40);
        PickImageActivity picker = Robolectric.buildActivity(PickImageActivity.class, start).setup().get();

        // the camera is asked to write the shot to the given path
        ShadowActivity shadowPicker = shadowOf(picker);
        ShadowActivity.IntentForResult camera = shadowPicker.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The shot is written only now, as the camera would write it, at 200 by 120 so that the
        // crop must change both size and ratio.
        writePicture(photo, 200, 120);
        // The result carries no data; the picker has to find the shot at the path it gave the
        // camera.
        shadowPicker.receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        // then the crop screen, with the shot as source and destination
        ShadowActivity.IntentForResult crop = shadowPicker.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropParams params = (CropParams) crop.intent.getSerializableExtra("EXTRAS_INFO");
        // Source and destination are the same path, so the crop writes over the shot.
        assertEquals(photo.getAbsolutePath(), params.getSrcPath());
        assertEquals(photo.getAbsolutePath(), params.getDstPath());

        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // Runs whatever the crop screen posted to the main looper during setup, so it is ready
        // before OK is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting the shot here means the decode below can only find the file the crop screen
        // writes, not the 200 by 120 original.
        photo.delete();
        cropper.findViewById(R.id.ok_btn).performClick();
        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getAbsolutePath(), size);
        assertEquals(40, size.outWidth);
        assertEquals(40, size.outHeight);

        // Hands the crop screen's own result intent back to the picker, which then finishes with
        // RESULT_OK and the shot's path.
        shadowPicker.receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowPicker.getResultCode());
        assertEquals(photo.getAbsolutePath(), shadowPicker.getResultIntent().getStringExtra("file_path"));
    }

    @Test
    public void aStickerFromAPhotoTakenSidewaysIsSavedUpright() throws IOException {
        // Stopped in the finally block so that it ends even when an assertion fails.
        RecordedRequests requests = new RecordedRequests();
        try {
            // a 60x30 shot whose camera stored it a quarter turn off, as EXIF says
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ExifInterface exif = new ExifInterface(photo.getPath());
            // ROTATE_90 says the stored 60 by 30 pixels show upright only after a quarter turn.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
            exif.saveAttributes();
            CropParams params = new CropParams();
            params.setCropMode(CropParams.CropMode.Sticker);
            params.setSrcPath(photo.getPath());
            params.setDstPath(new File(photo.getParent(), "sticker.gif").getPath());
            // The crop size of 330 is larger than the photo, yet the expected output keeps the
            // photo's own pixel count.
            params.setCropWidth(330);
            params.setCropHeight(330);
            CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class).putExtra("EXTRAS_INFO", params))
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            cropper.findViewById(R.id.btn_ok).performClick();

            // the sticker sent is upright, as its preview was
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(params.getDstPath(), size);
            // Upright, the 60 by 30 shot becomes 30 wide and 60 high, which is what the saved
            // sticker must measure.
            assertEquals(30, size.outWidth);
            assertEquals(60, size.outHeight);
        } finally {
            requests.stop();
        }
    }

    @Test
    public void cameraWithoutATargetPathEndsAndCancelPassesBack() {
        PickImageActivity noPath = Robolectric.buildActivity(PickImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PickImageActivity.class).putExtra("from", 2))
                .setup().get();
        // Without file_path the camera pick finishes during setup and starts nothing.
        assertTrue(noPath.isFinishing());
        assertEquals(null, shadowOf(noPath).getNextStartedActivityForResult());

        // the album is the default; cancelling it cancels the pick
        PickImageActivity album = Robolectric.buildActivity(PickImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PickImageActivity.class)).setup().get();
        ShadowActivity.IntentForResult albumIntent = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(PickerAlbumActivity.class.getName(), albumIntent.intent.getComponent().getClassName());
        // Cancelling passes null data, and the picker must finish with RESULT_CANCELED.
        shadowOf(album).receiveResult(albumIntent.intent, Activity.RESULT_CANCELED, null);
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(album).getResultCode());
    }
}
