/*
 * Feeds a grid or list of apps through BaseAdapter, showing each app's name, icon and unread
 * badge. getView reuses a recycled row together with the AppsItemHolder stored in its tag, and
 * inflates a new row only when none is given. It then rebinds the row from the item at that
 * position. Icons load through Universal Image Loader with options built once per adapter.
 */
package im.yixin.b.qiye.module.work.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.qiye.R;

import java.util.List;

public class AppsAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private DisplayImageOptions options = createImageOptions();

    private List<AppItem> mAppItems;

    public AppsAdapter(List<AppItem> mAppitems, Context mContext) {
        this.mAppItems = mAppitems;
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Shows the default app icon while loading and on failure, and caches in memory and on disk.
     * Decodes as RGB_565, using two bytes per pixel instead of four, and rounds corners with
     * radius 6.
     */
    private static final DisplayImageOptions createImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.op_app_default_icon)
                .showImageOnFail(R.drawable.op_app_default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(6))
                .build();
    }

    @Override
    public int getCount() {
        return mAppItems == null ? 0 : mAppItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise returns the item at that position.
        return mAppItems == null || mAppItems.size() == 0 ? null : mAppItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with items when the data changes.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AppsItemHolder holder;
        View layout = view;

        // A recycled row already carries its holder in its tag; a fresh row gets one so later
        // calls can reuse it.
        if (layout != null) {
            holder = (AppsItemHolder) layout.getTag();
        } else {
            layout = mInflater.inflate(R.layout.apps_space_item, viewGroup, false);
            holder = new AppsItemHolder(layout);
            layout.setTag(holder);
        }
        holder.refresh(mAppItems.get(i), i);
        return layout;
    }

    private class AppsItemHolder {
        private TextView appName;
        private ImageView appIcon;
        private ImageView singleRedDot;
        private TextView numberRedDot;

        public AppsItemHolder(View viewHolder) {
            appName = (TextView) viewHolder.findViewById(R.id.op_app_name);
            appIcon = (ImageView) viewHolder.findViewById(R.id.op_app_icon);
            singleRedDot = (ImageView) viewHolder.findViewById(R.id.op_single_red);
            numberRedDot = (TextView) viewHolder.findViewById(R.id.op_numb_red);
        }

        public void refresh(AppItem item, int place) {

            // 设置图标与应用名
            appName.setText(item.getAppName());

            String iconPath = item.getIcon();
            // Falls back to a drawable resource URI when an item has no icon path.
            if(StringUtils.isEmpty(iconPath)) { // 防误的保护设置
                iconPath = "drawable://2131231307";
            }
            ImageLoader.getInstance().displayImage(iconPath, appIcon, options);

            // 对于空的项处理
            if(item.getAppId() == null) {
                // Items without an app id keep their cell but hide the icon and name, leaving an
                // empty slot in the grid.
                appIcon.setVisibility(View.INVISIBLE);
                appName.setVisibility(View.INVISIBLE);
            }else {
                appIcon.setVisibility(View.VISIBLE);
                appName.setVisibility(View.VISIBLE);
            }

            // The badge type chooses which indicator shows; a null type hides both.
            if(item.getType() != null) {
                switch (item.getType()) {
                    case NUMB_RED_DOT:
                        singleRedDot.setVisibility(View.GONE);
                        numberRedDot.setVisibility(View.VISIBLE);

                        int num = item.getCount();
                        // Caps the shown number at 99: a count of 7 shows "7", and 150 shows
                        // "99+".
                        String errorDisp = num > 99 ? "99+" : ("" + num);
                        numberRedDot.setText(errorDisp);
                        break;
                    case NO_RED_DOT:
                        singleRedDot.setVisibility(View.GONE);
                        numberRedDot.setVisibility(View.GONE);
                        break;
                    case SIGLE_RED_DOT:
                        singleRedDot.setVisibility(View.VISIBLE);
                        numberRedDot.setVisibility(View.GONE);
                        break;
                    default:break;
                }
            }else {
                singleRedDot.setVisibility(View.GONE);
                numberRedDot.setVisibility(View.GONE);
            }
        }
    }
}
