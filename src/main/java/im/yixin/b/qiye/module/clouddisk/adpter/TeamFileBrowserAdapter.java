package im.yixin.b.qiye.module.clouddisk.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.viewholder.FileDetailViewHolder;

import java.util.List;

/**
 * The files and folders of a team folder. Each row's more menu reports to the click listener; in
 * batch mode the rows show check boxes that follow the screen's selection.
 */
public class TeamFileBrowserAdapter extends BaseListAdapter<TeamFileMeta> {

    /** Tells the adapter whether a row is selected in batch mode. */
    public interface ViewStateGetter {
        boolean isItemSelected(int position);
    }

    private final FileDetailViewHolder.FileDetailViewClickListener mClickListener;
    private ViewStateGetter mViewStateGetter;
    private boolean mBatchOpEnable;

    public TeamFileBrowserAdapter(Context context, List<TeamFileMeta> items, ViewHolderProvider viewHolderProvider,
                                  FileDetailViewHolder.FileDetailViewClickListener clickListener) {
        super(context, items, viewHolderProvider);
        mClickListener = clickListener;
    }

    public void setViewStateCallBack(ViewStateGetter viewStateGetter) {
        mViewStateGetter = viewStateGetter;
    }

    public void setBatchOpEnable(boolean enable) {
        if (mBatchOpEnable != enable) {
            mBatchOpEnable = enable;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder gets its listener before it is bound, since binding reads it.
        View view = super.getView(position, convertView, parent, false);
        Object tag = view.getTag();
        if (tag instanceof FileDetailViewHolder) {
            ((FileDetailViewHolder) tag).setClickListener(mBatchOpEnable ? null : mClickListener);
        }
        view = super.getView(position, view, parent, true);
        if (tag instanceof FileDetailViewHolder) {
            FileDetailViewHolder holder = (FileDetailViewHolder) tag;
            View checkBox = view.findViewById(android.R.id.checkbox);
            if (checkBox != null) {
                checkBox.setVisibility(mBatchOpEnable ? View.VISIBLE : View.GONE);
            }
            View more = view.findViewById(im.yixin.qiye.R.id.btn_more);
            if (more != null) {
                more.setVisibility(mBatchOpEnable ? View.GONE : View.VISIBLE);
            }
            holder.setChecked(mBatchOpEnable && mViewStateGetter != null && mViewStateGetter.isItemSelected(position));
        }
        return view;
    }
}
