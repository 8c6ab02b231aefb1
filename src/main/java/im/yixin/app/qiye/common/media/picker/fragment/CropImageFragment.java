/*
 * Lets the user choose a crop region over the source image and hands the result to the calling
 * activity, either as bytes in the result intent or as a file at the destination path, as
 * CropParams' return type selects. Params arrive through newInstance's argument bundle. initViews
 * sets the output size on CropImageView before giving it the decoded, rotated bitmap, and
 * onDestroyView releases the view.
 */
package im.yixin.app.qiye.common.media.picker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.media.picker.model.CropParams;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.app.qiye.common.ui.views.imageview.CropImageView;
import im.yixin.qiye.common.bitmap.BitmapBounds;
import im.yixin.qiye.common.bitmap.BitmapRotator;
import im.yixin.qiye.R;

/**
 * 裁剪主页
 */
public class CropImageFragment extends TFragment implements View.OnClickListener {

    private CropImageView cropView;

    private CropParams cropParams;


    @Override
    public void onReceiveRemote(Remote remote) {
    }

    public static CropImageFragment newInstance(CropParams cropParams) {
        CropImageFragment fragment = new CropImageFragment();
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
        return inflater.inflate(R.layout.fragment_crop_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        cropView = findView(R.id.cropable_image_view);
        findView(R.id.cancel_btn).setOnClickListener(this);
        findView(R.id.ok_btn).setOnClickListener(this);
        cropView.setOutputSize(cropParams.getCropWidth(), cropParams.getCropHeight());

        postRunnable(new Runnable() {
            @Override
            public void run() {
                // Decoding is handed to postRunnable rather than run inline. BitmapRotator rotates
                // the bitmap using the same source path before the view receives it.
                Bitmap bitmap = BitmapBounds.decodeBitmap(cropParams.getSrcPath());
                bitmap = BitmapRotator.rotate(cropParams.getSrcPath(), bitmap);
                cropView.setSourceBitmap(bitmap);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the crop view when the view hierarchy goes away; the view is only usable
        // between initViews and this point.
        cropView.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                getActivity().finish();
                break;
            case R.id.ok_btn:
                finishWithResult();
                break;
        }
    }

    /**
     * Each branch sets RESULT_OK with EXTRA_CROP_COMPLETE only when cropping produced data or the
     * file was saved. Otherwise the activity still finishes, but no result is set here, which for
     * an Activity means RESULT_CANCELED by default.
     */
    private void finishWithResult() {
        switch (cropParams.getReturnType()) {
            case ByteData:
                // In ByteData mode no file is written. The cropped bytes travel inside the result
                // intent under the key data.
                byte[] byteData = cropView.getCroppedData();
                if (byteData != null) {
                    Intent data = new Intent();
                    data.putExtra("data", byteData);
                    data.putExtra("EXTRA_CROP_COMPLETE", true);
                    getActivity().setResult(Activity.RESULT_OK, data);
                }
                getActivity().finish();
                break;
            case FilePath:
                // In FilePath mode the caller receives only the completion flag and reads the
                // image from the destination path it supplied in CropParams.
                boolean success = cropView.saveCroppedImage(this.cropParams.getDstPath());
                if (success) {
                    Intent result = new Intent();
                    result.putExtra("EXTRA_CROP_COMPLETE", true);
                    getActivity().setResult(Activity.RESULT_OK, result);
                }

                getActivity().finish();
                break;
        }
    }
}
