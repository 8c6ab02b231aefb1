/*
 * Binds one FileEntry to a row of the file browser list. It shows the name, or "/" and ".." for
 * the two special entries, and picks a directory or file bitmap by checking the path on disk.
 */
package im.yixin.b.qiye.module.file.browser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

import java.io.File;

/**
 * 本地文件浏览器Item VIEW
 */
public class FileBrowserItemView extends BaseViewHolder {

    private ImageView iconView;
    private TextView nameView;
    private FileBrowserAdapter.FileEntry item;

    private Bitmap directoryBitmap;
    private Bitmap fileBitmap;

    @Override
    protected void inflate() {
        // Both bitmaps are decoded here, once for each holder instance, and not once for each
        // refresh.
        directoryBitmap = BitmapFactory.decodeResource(AppState.getContext().getApplicationContext().getResources(), R.drawable.directory);
        fileBitmap = BitmapFactory.decodeResource(AppState.getContext().getApplicationContext().getResources(), R.drawable.file);
        iconView = (ImageView) view.findViewById(R.id.file_image);
        nameView = (TextView) view.findViewById(R.id.file_name);
    }

    @Override
    protected void refresh(Object item) {
        this.item = (FileBrowserAdapter.FileEntry) item;
        // The File is used only for the ordinary entries below, to ask the file system whether the
        // path is a directory or a file.
        File f = new File(this.item.getPath());
        // "@1" and "@2" mark the root and parent directory entries
        if ("@1".equals(this.item.getName())) {
            nameView.setText("/");
            iconView.setImageBitmap(directoryBitmap);
        } else if ("@2".equals(this.item.getName())) {
            nameView.setText("..");
            iconView.setImageBitmap(directoryBitmap);
        } else {
            nameView.setText(this.item.getName());
            // A path that is neither a directory nor a file, for example one that does not exist,
            // leaves the icon unchanged. The row then keeps whatever image the reused view showed
            // before.
            if (f.isDirectory()) {
                iconView.setImageBitmap(directoryBitmap);
            } else if (f.isFile()) {
                iconView.setImageBitmap(fileBitmap);
            }
        }
    }

    @Override
    protected int getResId() {
        return R.layout.file_browser_list_item;
    }
}
