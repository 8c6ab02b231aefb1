/*
 * Shows the picture of an image favorite scaled to fit the screen width minus margins, and opens a
 * full-screen preview on tap. Setup runs 200 ms after the activity is created; initImage then
 * sizes the view, loads the image through the GIF helper for GIF extensions or otherwise through
 * the image loader with memory and disk caching, and sets the click handler, which uses the same
 * extension test to pick the GIF preview or the URL preview.
 */
package im.yixin.b.qiye.module.favor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.media.picker.activity.PreviewGifActivity;
import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.app.qiye.common.media.picker.model.PickedMedia;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.qiye.R;

import java.util.ArrayList;

public class ImageFragment extends TFragment {

    public static ImageFragment newInstance(FavorModel favor) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_FAVOR", favor);
        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ImageView ivImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_favor, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ivImage = (ImageView) findView(R.id.image);
        // All of initImage, including the click listener, runs only after this 200 ms delay; taps
        // before then do nothing.
        ivImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                initImage();
            }
        }, 200);
    }

    private void initImage() {
        final ImageAttachment attach = (ImageAttachment) FavorHelper.getAttach((FavorModel) getArguments().getSerializable("EXTRA_FAVOR"));
        // calc size
        int maxSize = DensityUtils.screenWidth - DensityUtils.dpToPx(18.0F) * 2;
        int imageWidth = Math.min(maxSize, attach.getWidth());
        int imageHeight = attach.getHeight();
        if (attach.getWidth() > maxSize) {
            imageHeight = attach.getHeight() * maxSize / attach.getWidth();
        }

        boolean waitSize = false;
        // A zero dimension means the size is unknown, so the layout params are left as inflated
        // and waitSize is passed to ImageLoaderHelper.display; the GIF branch does not use the
        // flag.
        if (imageWidth == 0 || imageHeight == 0) {
            waitSize = true;
        } else {
            // set image size
            ViewGroup.LayoutParams layoutParams = ivImage.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            ivImage.setLayoutParams(layoutParams);
        }

        if (FileUtil.isGifFile(attach.getExtension())) {
            ImageLoaderHelper.displayGifImage(attach.getUrl(), ivImage, R.drawable.pic_load_default, R.color.color_e5e5e5);
        } else {
            // Decodes with an integer downsampling factor, shows a plain color while loading and
            // the default picture on failure.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .showImageOnLoading(R.color.color_e5e5e5)
                    .showImageOnFail(R.drawable.pic_load_default)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
            ImageLoaderHelper.display(attach.getUrl(), ivImage, waitSize, options, null);
        }

        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileUtil.isGifFile(attach.getExtension())) {
                    PickedMedia media = new PickedMedia();
                    media.setImageUrl(attach.getUrl());
                    media.setWidth(attach.getWidth());
                    media.setHeight(attach.getHeight());
                    PreviewGifActivity.start(getActivity(), media);
                } else {
                    // A single-entry list, previewed starting at index 0.
                    ArrayList<String> urls = new ArrayList<String>(1);
                    urls.add(attach.getUrl());
                    PreviewUrlOrFileActivity.startPreviewSimple(getActivity(), urls, 0);
                }
            }
        });
    }


    @Override
    public void onReceiveRemote(Remote data) {

    }
}
