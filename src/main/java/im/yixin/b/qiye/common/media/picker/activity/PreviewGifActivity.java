/*
 * Previews one picked GIF and offers to share it or save it to the device. The media comes in
 * through the launching intent, the GIF view is sized to its pixel dimensions, and the image
 * loader displays it. Both menu actions need the image to be in the loader's disk cache already.
 * Saving needs write-storage permission: request code 1012 sends the permission result back to
 * retry the save. Sharing opens a selector with request code 100, and onActivityResult then
 * forwards a media message built from the cached file to the chosen targets.
 */
package im.yixin.b.qiye.common.media.picker.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.media.picker.model.PickedMedia;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MenuDialog;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.b.qiye.common.util.hash.HashUtils;
import im.yixin.qiye.common.storage.StorageManager;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.qiye.module.session.helper.ForwardMessageHelper;
import im.yixin.qiye.module.session.helper.IMMessageHelper;
import im.yixin.b.qiye.module.webview.TransferProxy;
import im.yixin.qiye.R;

import java.io.File;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class PreviewGifActivity extends TActionBarActivity {
    private GifImageView gifImageView;
    private ImageView    menuButton;

    private PickedMedia media;


    /**
     * The media goes under the "PHOTO" key, which onCreate reads back with getSerializableExtra,
     * so it must round-trip as Serializable.
     */
    public static void start(Context context, PickedMedia media) {
        Intent intent = new Intent(context, PreviewGifActivity.class);
        intent.putExtra("PHOTO", media);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview_gif);

        findViews();
        // Only one item is ever shown, so the position title is fixed.
        setTitle("1/1");

        // showImage and every menu action dereference media, so it must be read before showImage
        // runs.
        media = (PickedMedia) (getIntent().getSerializableExtra("PHOTO"));
        showImage();
    }

    private void showImage() {
        int w = media.getWidth();
        int h = media.getHeight();
        // A zero width or height keeps the layout size from the XML. Otherwise the view takes
        // exact pixel sizes: a 320x240 GIF gets a 320 by 240 px view.
        if (w != 0 && h != 0) {
            ViewGroup.LayoutParams parmas = gifImageView.getLayoutParams();
            parmas.width = w;
            parmas.height = h;
            gifImageView.setLayoutParams(parmas);
        }
        ImageLoaderHelper.displayWithFailIcon(media.getImageUrl(), gifImageView, R.drawable.pic_load_default);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
    }

    private void findViews() {
        gifImageView = (GifImageView) findViewById(R.id.gif);
        menuButton = (ImageView) findViewById(R.id.btnMenu);
    }

    /**
     * This screen ignores remote events.
     */
    @Override
    public void onReceiveRemote(Remote remote) {

    }

    private void showMenu() {
        ArrayList<String> menuList = new ArrayList<>(2);
        menuList.add(getString(R.string.send_to_others));
        menuList.add(getString(R.string.save_to_device));
        MenuDialog menuDialog = new MenuDialog(PreviewGifActivity.this, menuList, new MenuDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int position, String name) {
                // Actions are matched by label text, not by position, so the menu order only
                // matters for display.
                if (TextUtils.equals(name, getString(R.string.send_to_others))) {
                    sendToOthers();
                } else if (TextUtils.equals(name, getString(R.string.save_to_device))) {
                    // When permission is missing, the save stops here. It runs again from
                    // onRequestPermissionsResult under code 1012 once the user grants it.
                    if (ActivityCompat.checkSelfPermission(PreviewGifActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(PreviewGifActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1012);
                        return;
                    }

                    saveToDevice();
                }
            }
        });
        menuDialog.show();
    }

    private void sendToOthers() {
        // A null cached file means the GIF has not finished downloading, so the user is asked to
        // retry. The selector's result comes back under code 100.
        File f = ImageLoaderHelper.getCachedFile(media.getImageUrl());
        if (f != null) {
            SelectorFactory.launch(PreviewGifActivity.this, SelectorFactory.createShareSelector((Object) ""), 100);
        } else {
            ToastUtils.showToast(this, R.string.try_again_after_image_loaded);
        }
    }

    private void saveToDevice() {
        File f = ImageLoaderHelper.getCachedFile(media.getImageUrl());
        if (f != null) {
            // The name comes from a hash of the cached file's path, so saving the same cached file
            // twice gives the same name. An existing file counts as already saved, and the copy is
            // skipped.
            String saveFileName = StorageManager.getWorkDir() + HashUtils.hash(f.getAbsolutePath()) + ".gif";
            File saveFile = new File(saveFileName);
            if (saveFile.exists()) {
                ToastUtils.showToast(this, R.string.picture_save_to);
            } else if (FileUtils.copyFile(f.getAbsolutePath(), saveFileName) > 0) {
                ToastUtils.showToast(this, R.string.picture_save_to);
                //刷新媒体库
                try {
                    // Adds the saved GIF to the media store so gallery apps can list it. Any
                    // failure is ignored, so the save still shows as successful.
                    ContentValues values = new ContentValues(2);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
                    values.put(MediaStore.Images.Media.DATA, saveFileName);
                    this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } catch (Exception e) {
                }
            } else {
                ToastUtils.showToast(this, R.string.picture_save_fail);
            }
        } else {
            ToastUtils.showToast(this, R.string.picture_save_fail);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1012) {
            // An empty result array counts as a denial and shows the permission explanation
            // dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveToDevice();
            } else {
                ConfirmDialog.show(PreviewGifActivity.this, R.string.permission_dialog_title, R.string.open_ablum_permission, R.string.login_kickout_ok, true, null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // This checks that the disk-cache file still exists, because it may have been evicted
            // since the menu check.
            File file = ImageLoader.getInstance().getDiskCache().get(media.getImageUrl());
            if (file != null && file.exists()) {
                IMMessage message = IMMessageHelper.createMediaMessageWithSize(null, null, file, file.getName(), true);
                FileAttachment attachment = (FileAttachment) message.getAttachment();
                // The attachment is tagged as gif whatever the cache file is named.
                attachment.setExtension("gif");
                // data carries the targets picked in the selector. The proxy passed here overrides
                // nothing.
                ForwardMessageHelper.forwardToTargets(this, data, message, new TransferProxy() {});
            }
        }
    }
}
