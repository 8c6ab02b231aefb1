/*
 * Shows a preview of the picked image and, on confirm, writes a sticker file to the destination
 * path and asks StickerHelper to upload it. The result comes back later through onReceiveRemote.
 * Crop parameters arrive in the argument bundle built by newInstance and are read in onCreate, so
 * every later step assumes cropParams is set. GIFs are previewed by their first frame and
 * submitted as a copy of the source file. Other images are downsampled, rotated by BitmapRotator,
 * shrunk to fit the crop size and recompressed. A successful upload ends the activity with
 * RESULT_OK and EXTRA_CROP_COMPLETE set to true.
 */
package im.yixin.app.qiye.common.media.picker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.media.picker.model.CropParams;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.qiye.common.bitmap.BitmapRotator;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.module.sticker.helper.StickerHelper;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.trans.AddCollectStickerTrans;
import im.yixin.qiye.R;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;

/**
 * 自定义表情裁剪
 */
public class CropImageForStickerFragment extends TFragment implements View.OnClickListener {

    private ImageView previewView;

    private CropParams cropParams;

    @Override
    public void onReceiveRemote(Remote remote) {
        // Only remotes with action 2077 are handled. Their payload is cast to
        // AddCollectStickerTrans, and the loading dialog is dismissed whether the upload succeeded
        // or not.
        if (remote.getAction() == 2077) {
            LoadingDialog.dismiss();
            AddCollectStickerTrans trans = (AddCollectStickerTrans) remote.getPayload();
            if (trans.isSuccess()) {
                finishWithResult();
            } else {
                Activity context = getActivity();
                // Result code -106 always gets the fixed network hint. Other codes use
                // FNHttpResCodeUtil's message and fall back to the same hint when it is empty. On
                // failure the activity stays open, so OK can be tapped again.
                if (trans.getResCode() == -106) {
                    String error = context.getString(R.string.add_failed_and_check_network);
                    ToastUtils.showToast(context, error);
                } else {
                    String error = FNHttpResCodeUtil.getHint(trans.getAction(), trans.getResCode(), trans.getResMsg());
                    if (TextUtils.isEmpty(error)) {
                        error = context.getString(R.string.add_failed_and_check_network);
                    }
                    ToastUtils.showToast(context, error);
                }
            }
        }
    }

    /**
     * Stores the params as a Serializable under ARG_PARAM, the key that onCreate reads back.
     */
    public static CropImageForStickerFragment newInstance(CropParams cropParams) {
        CropImageForStickerFragment fragment = new CropImageForStickerFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_PARAM", cropParams);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cropParams = (CropParams) getArguments().getSerializable("ARG_PARAM");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop_sticker_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initViews() {
        previewView = findView(R.id.image);
        findView(R.id.btn_ok).setOnClickListener(this);

        // Decoding is handed to postRunnable instead of running inline in initViews. Whenever a
        // branch ends with no bitmap, it calls error(), which shows a toast and finishes the
        // activity.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                Bitmap thumbBitmap = null;
                if (cropParams.isGif()) {
                    try {
                        GifDrawable gifFromFile = new GifDrawableBuilder().from(cropParams.getSrcPath()).build();
                        if (gifFromFile != null) {
                            // Only frame 0 is shown, as a still preview, and the drawable is
                            // recycled once that frame has been taken.
                            thumbBitmap = gifFromFile.seekToFrameAndGet(0);
                            gifFromFile.recycle();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (thumbBitmap == null) {
                        error();
                    } else {
                        previewView.setImageBitmap(thumbBitmap);
                    }
                    return;
                }
                // Non-GIF images are decoded to about the preview dimensions and then rotated by
                // BitmapRotator using the source path. A null bitmap after rotation ends in
                // error().
                int width = getResources().getDimensionPixelSize(R.dimen.width_preview_sticker);
                int height = getResources().getDimensionPixelSize(R.dimen.height_preview_sticker);
                Bitmap bitmap = decodeScaled(width, height);
                bitmap = BitmapRotator.rotate(cropParams.getSrcPath(), bitmap);
                if (bitmap == null) {
                    error();
                } else {
                    previewView.setImageBitmap(bitmap);
                }
            }
        });
    }

    private void error() {
        ToastUtils.showToast(getActivity(), R.string.decode_failed);
        getActivity().finish();
    }

    /**
     * Decodes the source twice: first bounds only, to read its size, then the pixels with a
     * whole-number inSampleSize that reduces the image by a whole factor. Returns null when either
     * target size is not positive or the decode runs out of memory.
     */
    private Bitmap decodeScaled(int width, int height) {
        Bitmap bitmap = null;
        if (width > 0 && height > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            String path = cropParams.getSrcPath();
            BitmapFactory.decodeFile(path, options);

            int originWidth = options.outWidth;
            int originHeight = options.outHeight;
            // Example: a 1000x600 source with a 200x200 target gives max(5, 3) = 5. A 100x100
            // source gives 0, which is raised to 1 below, so a small image is decoded at full
            // size.
            int ratio = Math.max(originWidth / width, originHeight / height);

            options.inJustDecodeBounds = false;
            ratio = ratio > 0 ? ratio : 1;
            options.inSampleSize = ratio;
            try {
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError e) {
                Logger.e("CropImageForStickerFragment", "decodeFile() called " + e.getMessage());
            }
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                submitSticker();
                break;
        }
    }

    /**
     * GIFs are copied as they are to the destination path; other images go through scaleBitmap and
     * saveBitmap. If either step fails, the method returns before the upload request, so
     * onReceiveRemote never fires. A failed GIF copy shows no message.
     */
    private void submitSticker() {
        if (cropParams.isGif()) {
            long copy = FileUtils.copyFile(cropParams.getSrcPath(), cropParams.getDstPath());
            if (copy <= 0) {
                return;
            }
        } else {
            Bitmap processImage = scaleBitmap(cropParams.getCropWidth(), cropParams.getCropHeight());
            if (!saveBitmap(processImage)) {
                return;
            }
        }

        StickerHelper.addCustomSticerRequest(getActivity(), cropParams.getDstPath());
    }

    /**
     * Picks the compression format from the source file's extension, writes the bitmap to the
     * destination path and shows a notice dialog on failure. The bitmap is recycled in every case,
     * so callers must not use it afterwards. A null bitmap counts as a failure.
     */
    private boolean saveBitmap(Bitmap processImage) {
        boolean success = false;
        if (processImage != null) {
            String srcPath = cropParams.getSrcPath();
            File srcFile = new File(srcPath);
            String ext = FileUtil.getFileExtension(srcFile.getName());
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

            // Only all-lowercase or all-uppercase png and webp match. Any other extension,
            // including mixed case such as Png, keeps JPEG.
            switch (ext) {
                case "png":
                case "PNG":
                    format = Bitmap.CompressFormat.PNG;
                    break;
                case "webp":
                case "WEBP":
                    format = Bitmap.CompressFormat.WEBP;
                    break;
            }
            success = FileUtils.compressAndSave(processImage, this.cropParams.getDstPath(), false, format);
        }

        if (!success) {
            ConfirmDialog.showNotice(getActivity(), getString(R.string.add_failed_and_retry), getString(R.string.i_know));
        }
        if (null != processImage && !processImage.isRecycled()) {
            processImage.recycle();
        }
        return success;
    }

    /**
     * Decodes and rotates as for the preview, then shrinks the image in proportion so both sides
     * fit within width x height. Images already inside that box are returned unscaled.
     */
    private Bitmap scaleBitmap(int width, int height) {
        Bitmap bitmap = decodeScaled(width, height);
        bitmap = BitmapRotator.rotate(cropParams.getSrcPath(), bitmap);
        if (bitmap != null) {
            int processWidth = bitmap.getWidth();
            int processHeight = bitmap.getHeight();
            // Example: a 400x300 bitmap with a 240x240 crop gives max(1.25, 1.67) = 1.67, so it is
            // scaled to about 240x180. A ratio of 1.0 or less leaves the bitmap as it is.
            float ratio = Math.max(processHeight / (float) height, processWidth / (float) width);
            if (ratio > 1.0f) {
                int w = (int) (processWidth / ratio);
                int h = (int) (processHeight / ratio);
                try {
                    // On out-of-memory the method returns null, which saveBitmap turns into the
                    // failure notice.
                    bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
                } catch (OutOfMemoryError e) {
                    Logger.e("CropImageForStickerFragment", "getProcessImage() called " + e.getMessage());
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }

    /**
     * Runs only after a successful upload. EXTRA_CROP_COMPLETE lets the caller tell a completed
     * crop apart from a plain finish.
     */
    private void finishWithResult() {
        Intent result = new Intent();
        result.putExtra("EXTRA_CROP_COMPLETE", true);
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }
}
