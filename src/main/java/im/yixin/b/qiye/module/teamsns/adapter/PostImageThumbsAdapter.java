/*
 * Grid adapter that shows square thumbnails of the images picked for a post. An entry whose path
 * is null is drawn as the add-image button instead of its bitmap. Cells default to 60dp, and
 * preapareItemSize can recompute the size so a number of columns fills the screen width.
 */
package im.yixin.b.qiye.module.teamsns.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import im.yixin.b.qiye.module.teamsns.model.ResImage;
import im.yixin.b.qiye.module.teamsns.util.DrawableCompat;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.DensityUtils;

import java.util.List;

public class PostImageThumbsAdapter extends BaseAdapter {

	protected static final int DEFAULT_ITEM_SIZE = 60;

	/**
	 * Cell edge in pixels, read in getView through setItemSize so subclasses can override it.
	 */
	private int itemSize = DensityUtils.dipToPx(DEFAULT_ITEM_SIZE); // 默认设置


	protected List<ResImage> mImageList;
	protected Context mContext;

	public PostImageThumbsAdapter(List<ResImage> mImageList, Context mContext) {
		this.mImageList = mImageList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, but getItem and getView index it directly.
		return mImageList == null ? 0 : mImageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mImageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The size applies only when a new ImageView is created; a recycled view keeps the layout
		// params it already has.
		int size = setItemSize();
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			imageView = (ImageView) convertView;
		}
		// A null path marks the add-image placeholder; any other entry shows its in-memory bitmap
		// as the background.
		if(mImageList.get(position).getPath()==null){
			imageView.setBackgroundResource(R.drawable.sns_post_add_image_selector);
		}else {
			imageView.setBackgroundDrawable(DrawableCompat.createBitmap(mImageList.get(position).getBitmap()));
		}
		return imageView;
	}

	/**
	 * 有时候需要做点等分的
	 * @param cols 多少等分列
	 * @param paddingLeftDp 左右padding 单位dp
	 * @param intervalDp 间隙 单位dp
	 */
	public void preapareItemSize(int cols,int paddingLeftDp,int intervalDp) {
		itemSize = calcuWidth(cols,paddingLeftDp,intervalDp);
	}

	/**
	 * cols must be positive. Example with a 1080px screen at density 3, 4 columns, 10dp padding
	 * (30px) and 5dp gaps (15px): (1080 − 60 − 45) / 4 = 975 / 4 = 243px after integer division.
	 */
	private int calcuWidth(int cols, int paddingLeftDp, int intervalDp) {
		// screen px - 2* padding - cols -1*interval
		return (DensityUtils.screenWidth - DensityUtils.dipToPx(paddingLeftDp) * 2 - (cols-1) * DensityUtils.dipToPx(intervalDp))/cols;
	}

	/**
	 * 供子类复写调整item大小
	 */
	protected int setItemSize() {
		return itemSize;
	}

	public List<ResImage> getmImageList() {
		return mImageList;
	}

	public void setImageList(List<ResImage> list) {
		this.mImageList = list;
	}

}
