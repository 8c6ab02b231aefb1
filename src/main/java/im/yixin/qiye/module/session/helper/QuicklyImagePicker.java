/*
 * Offers the newest gallery photo as a small popup thumbnail for quick sending. show cancels any
 * earlier load and starts LoadLatestPhotoTask. In the background, the task picks the latest photo,
 * skips ones already offered or stored in the app's work directory, loads a mini thumbnail and
 * stores the photo under the lock. onPostExecute then shows the popup above the anchor. Tapping
 * the popup passes the stored photo to the listener. Any dismissal (a tap, hide or a 10-second
 * timer) saves the photo id to preferences so it is not offered again, and recycles the thumbnail.
 */
package im.yixin.qiye.module.session.helper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.app.ActivityCompat;

import im.yixin.app.qiye.common.media.picker.model.PickedMedia;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.qiye.R;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.bitmap.BitmapRotator;
import im.yixin.qiye.common.storage.StorageManager;

import java.util.concurrent.locks.ReentrantLock;

public class QuicklyImagePicker {

    /**
     * Id of the last photo the loader accepted; the next load skips that photo even if the
     * preference was never written.
     */
    private long lastPhotoId = -1L;

    /**
     * Guards selectedIntent and selectedPhoto between the background loader and the click handler.
     */
    private ReentrantLock lock = new ReentrantLock();

    private Intent selectedIntent = null;

    private PickedMedia selectedPhoto = null;

    private View contentView;

    private View anchorView;

    private Context context;

    private Handler handler;

    private PopupWindow popupWindow;

    private ImageView thumbnailView;

    private OnImageSelectedListener listener;

    private AsyncTask<Void, Void, Bitmap> loadTask;

    public QuicklyImagePicker(Context context, Handler handler, View anchorView, OnImageSelectedListener listener) {
        this.context = context;
        this.handler = handler;
        this.anchorView = anchorView;
        this.listener = listener;
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.quickly_image_picker_layout, null);
        thumbnailView = (ImageView) contentView.findViewById(R.id.qucikly_image_picker_thumbnail);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.anim.popwindow_animation_in);
        // Dismissing first runs the dismiss listener, which saves the photo id and recycles the
        // thumbnail, before the listener gets the photo; selectedPhoto is null if no load has
        // stored one.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null) {
                    lock.lock();
                    listener.onImageSelected(selectedPhoto);
                    lock.unlock();
                }
            }
        });
    }

    /**
     * Each call replaces the previous load. The view given here supplies the on-screen position,
     * while the root height and popup parent come from the constructor's anchor view.
     */
    public void show(View anchorView) {
        if (anchorView == null) {
            return;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadLatestPhotoTask(anchorView);
        loadTask.execute();
    }


    /**
     * Returns true only when it dismissed a showing popup; otherwise it cancels a pending load and
     * returns false. The lock is released first if this thread holds it.
     */
    public boolean hide() {
        if(lock.isHeldByCurrentThread()){
            lock.unlock();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
            return false;
        }
        return false;
    }

    public interface OnImageSelectedListener {
        public void onImageSelected(PickedMedia picture);
    }

    public class LoadLatestPhotoTask extends AsyncTask<Void, Void, Bitmap> {
        private View anchorView;

        public LoadLatestPhotoTask(View anchorView) {
            this.anchorView = anchorView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loadLatestPhoto(params);
        }

        protected Bitmap loadLatestPhoto(Void... params) {

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                return null;
            }
            Intent intent = BitmapRotator.getLatestPhoto(context, 30000L);
            if (intent == null) {
                return null;
            }

            PickedMedia picture = new PickedMedia();
            picture.setFilePath(intent.getStringExtra("file_path"));
            picture.setAbsolutePath(intent.getStringExtra("file_path"));
            try {
                long photoId = Long.parseLong(intent.getStringExtra("photo_id"));
                // A photo is skipped if it matches the last one accepted here or the id saved on
                // an earlier dismissal; a missing or non-numeric id also ends the load.
                if (lastPhotoId == photoId || photoId == FNPreferences.QUICK_SEND_PHOTO.getLong(0L)) {
                    return null;
                }
                // Recorded before the work-directory and thumbnail checks, so a photo rejected by
                // them is also skipped on later loads.
                lastPhotoId = photoId;
            } catch (Exception e) {
                return null;
            }
            String filePath = intent.getStringExtra("file_path");
            if (StringUtils.isEmpty(filePath) || filePath.contains(StorageManager.getWorkDir())) {
                return null;
            }

            final Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), lastPhotoId, MediaStore.Images.Thumbnails.MINI_KIND, null);
            if (thumbnail == null) {
                return null;
            }
            // Set anew on each load; it cancels the pending auto-dismiss and recycles this load's
            // thumbnail.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    FNPreferences.QUICK_SEND_PHOTO.put(lastPhotoId);
                    handler.removeCallbacks(dismissRunnable);
                    if (thumbnail != null && !thumbnail.isRecycled()) {
                        thumbnail.recycle();
                    }
                }
            });

            handler.postDelayed(dismissRunnable, 10000L);

            lock.lock();

            selectedIntent = intent;
            selectedPhoto = picture;

            lock.unlock();

            return thumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showThumbnail(bitmap);
        }

        protected void showThumbnail(Bitmap bitmap) {
            if (bitmap != null) {
                thumbnailView.setImageBitmap(bitmap);
                int location[] = new int[2];
                anchorView.getLocationInWindow(location);

                // A window location of (0, 0) is taken as an anchor that isn't laid out, and
                // nothing is shown.
                if (location[0] == 0 && location[1] == 0) {
                    return;
                }

                // Distance from the anchor's top to the window bottom: with root height 1920 and
                // anchor y 1800 this is 120, so the popup's bottom sits at 130, which is 10 pixels
                // above the anchor and 10 in from the right.
                int bottom = QuicklyImagePicker.this.anchorView.getRootView().getHeight() - location[1];
                popupWindow.showAtLocation(QuicklyImagePicker.this.anchorView, Gravity.BOTTOM | Gravity.RIGHT, 10, 10 + bottom);
            }
        }
    }

    /**
     * Posted by the loader for the 10-second auto-dismiss; the dismiss listener removes it so an
     * old timer can't close a later popup.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            popupWindow.dismiss();
        }
    };
}
