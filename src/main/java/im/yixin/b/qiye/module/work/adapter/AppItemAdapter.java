/*
 * Binds app items to a RecyclerView grid, showing each app's icon and name and opening the app
 * through AppHelper on tap. onCreateViewHolder calls itemLayoutId and prepareItemView, so
 * subclasses can change the row layout and bind extra views. Subclasses can also override refresh
 * to change what a tap does.
 */
package im.yixin.b.qiye.module.work.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.qiye.R;

import java.util.List;

public class AppItemAdapter extends RecyclerView.Adapter<AppItemAdapter.AppItemViewHolder>{

    /**
     * Shared by every instance; shows the default app icon while loading and when loading fails.
     */
    protected static RequestOptions options = new RequestOptions()
            .fitCenter()
            .placeholder(R.drawable.op_app_default_icon)
            .error(R.drawable.op_app_default_icon);

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The constructor stores the caller's list itself, so changes the owner makes show up after a
     * notify call.
     */
    protected List<AppItem> mList;

    public AppItemAdapter(Context context, List<AppItem> list) {
        this.mContext = context;
        this.mList = list;

        this.mInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public AppItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(itemLayoutId(), parent, false);

        AppItemViewHolder viewHolder = new AppItemViewHolder(view);

        prepareItemView(viewHolder, view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AppItemViewHolder holder, int position) {

        // A position outside the list, or a null list, leaves the holder as it was.
        if(position >= 0 &&
                mList != null && position < mList.size()) {
            refresh(mList.get(position), holder);
        }
    }

    public void refresh(AppItem item, AppItemViewHolder holder) {

        if(item == null || holder == null) {
            return;
        }

        Glide.with(holder.appIconView).load(item.getIcon()).apply(options).into(holder.appIconView);

        holder.appNameText.setText(item.getAppName());

        // The listener captures this item, so it is set again on every bind to match recycled
        // holders.
        holder.itemView.setOnClickListener(v -> onItemClick(item, holder));
    }

    public void onItemClick(AppItem item, RecyclerView.ViewHolder holder) {

        // A tap does nothing when the adapter was built with a non-Activity context.
        if(mContext instanceof Activity) {
            AppHelper.onAppItemClick(item, (Activity) mContext);
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    public void prepareItemView (AppItemViewHolder viewHolder, View itemView) {

        viewHolder.appIconView = (ImageView) itemView.findViewById(R.id.app_icon);
        viewHolder.appNameText = (TextView) itemView.findViewById(R.id.app_name);
    }

    public int itemLayoutId() {

        return R.layout.view_app_item;

    }

    public static class AppItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView appIconView;
        /**
         * Not bound by this class; AppManagerAdapter fills it from its own layout.
         */
        public ImageView iconImage;
        public TextView appNameText;

        public AppItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
