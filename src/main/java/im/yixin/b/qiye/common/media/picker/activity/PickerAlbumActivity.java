package im.yixin.b.qiye.common.media.picker.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import im.yixin.app.qiye.common.media.picker.model.PickedMedia;
import im.yixin.app.qiye.common.media.picker.model.PickerContract;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util2.ToastUtils;

/**
 * The album: the device's pictures (and videos when "select_video"), newest first, in a grid. One
 * is picked with a tap; in multi-select mode ("muti_select_mode") up to "muti_select_size_limit"
 * are ticked and confirmed with the button ("confirm_name"), optionally as originals
 * ("support_original"). The picks come back through PickerContract.
 */
public class PickerAlbumActivity extends TActionBarActivity {
    private static final int COLUMNS = 4;

    private final List<PickedMedia> media = new ArrayList<>();
    private final List<PickedMedia> selected = new ArrayList<>();
    private boolean multiSelect;
    private int sizeLimit;
    private Button confirmButton;
    private CheckBox originalBox;
    private BaseAdapter adapter;

    public static void start(Activity activity, Intent extras, int requestCode) {
        Intent intent = new Intent(activity, PickerAlbumActivity.class);
        if (extras != null && extras.getExtras() != null) {
            intent.putExtras(extras.getExtras());
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        multiSelect = getIntent().getBooleanExtra("muti_select_mode", false);
        sizeLimit = getIntent().getIntExtra("muti_select_size_limit", 9);
        boolean selectVideo = getIntent().getBooleanExtra("select_video", false);
        boolean supportOriginal = getIntent().getBooleanExtra("support_original", false);
        String confirmName = getIntent().getStringExtra("confirm_name");

        load(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (selectVideo) {
            load(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        int spacing = DensityUtils.dpToPx(2);
        grid.setHorizontalSpacing(spacing);
        grid.setVerticalSpacing(spacing);
        adapter = new MediaAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onPicked(media.get(position)));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        if (multiSelect) {
            LinearLayout bar = new LinearLayout(this);
            bar.setOrientation(LinearLayout.HORIZONTAL);
            if (supportOriginal) {
                originalBox = new CheckBox(this);
                originalBox.setText(R.string.picker_album_original);
                bar.addView(originalBox, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            } else {
                bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1f));
            }
            confirmButton = new Button(this);
            confirmButton.setText(TextUtils.isEmpty(confirmName) ? getString(R.string.picker_album_confirm) : confirmName);
            confirmButton.setOnClickListener(v -> finishWithSelection());
            bar.addView(confirmButton);
            root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            updateConfirm();
        }
        setContentView(root);
    }

    private void load(android.net.Uri uri) {
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                PickedMedia item = new PickedMedia();
                item.setAbsolutePath(path);
                item.setFilePath(path);
                item.setWidth(cursor.getInt(1));
                item.setHeight(cursor.getInt(2));
                media.add(item);
            }
        } catch (RuntimeException e) {
            ToastUtils.showToast(this, R.string.picker_image_error);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void onPicked(PickedMedia item) {
        if (!multiSelect) {
            selected.clear();
            selected.add(item);
            finishWithSelection();
            return;
        }
        if (selected.contains(item)) {
            selected.remove(item);
        } else if (selected.size() >= sizeLimit) {
            ToastUtils.showToast(this, getString(R.string.picker_album_limit, sizeLimit));
            return;
        } else {
            selected.add(item);
        }
        adapter.notifyDataSetChanged();
        updateConfirm();
    }

    private void updateConfirm() {
        if (confirmButton != null) {
            confirmButton.setEnabled(!selected.isEmpty());
        }
    }

    private void finishWithSelection() {
        if (selected.isEmpty()) {
            return;
        }
        boolean original = originalBox != null && originalBox.isChecked();
        setResult(Activity.RESULT_OK, PickerContract.buildResultIntent(new ArrayList<>(selected), original));
        finish();
    }

    /** This screen follows no app-wide events. */
    @Override
    public void onReceiveRemote(Remote remote) {
    }

    private class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return media.size();
        }

        @Override
        public Object getItem(int position) {
            return media.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(PickerAlbumActivity.this);
                int size = DensityUtils.screenWidth / COLUMNS;
                cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
                ImageView image = new ImageView(PickerAlbumActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setBackgroundColor(Color.LTGRAY);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                CheckBox check = new CheckBox(PickerAlbumActivity.this);
                check.setClickable(false);
                check.setFocusable(false);
                cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.END | android.view.Gravity.TOP));
            }
            PickedMedia item = media.get(position);
            ImageView image = (ImageView) cell.getChildAt(0);
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage("file://" + item.getAbsolutePath(), image);
            }
            CheckBox check = (CheckBox) cell.getChildAt(1);
            check.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
            check.setChecked(selected.contains(item));
            return cell;
        }
    }
}
