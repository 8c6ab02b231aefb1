/*
 * Draws one PathRecord of a path list as its name plus an indicator image.
 */
package im.yixin.b.qiye.module.cloudstorage.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.module.cloudstorage.model.PathRecord;
import im.yixin.qiye.R;

public class FilePathViewHolder extends BaseViewHolder {
    private ImageView mIvIndicator;
    private TextView mTvName;

    @Override
    protected void inflate() {
        mIvIndicator = (ImageView) findView(R.id.iv_indicator);
        mTvName = (TextView) findView(R.id.tv_name);
    }

    @Override
    protected void refresh(Object o) {
        PathRecord path = (PathRecord) o;
        mTvName.setText(path.getName());

        // Only the last row gets the small directory indicator; with three records, position 2
        // gets it and positions 0 and 1 get the path indicator.
        int resId = position == adapter.getCount() - 1 ?
                R.drawable.clouddisk_dirindicator_small : R.drawable.clouddisk_pathindicator;
        mIvIndicator.setImageResource(resId);
    }

    @Override
    protected int getResId() {
        return R.layout.list_item_clouddisk_file_path;
    }
}
