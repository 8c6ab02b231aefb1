/*
 * Shows a feed's images in a grid built on AbsGridLayout. load copies the list, sets the item
 * count and starts ImageLoader on each ImageView cell; createItemView builds those cells as
 * cropped ImageViews, and onItemViewReset clears them. layoutItems picks the column and row counts
 * from the item count, and onMeasure then fixes the height from the rows.
 */
package im.yixin.b.qiye.module.teamsns.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import im.yixin.b.qiye.module.teamsns.model.ResImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态中的图片九宫格：one image in one cell, four in a 2x2 grid, otherwise three per row.
 */
public class SnsFeedResView extends AbsGridLayout {

    private static final int MAX_COLUMNS = 3;

    /**
     * This is the view's own list, so later changes to the caller's list do not alter what was
     * loaded.
     */
    private final List<ResImage> images = new ArrayList<>();

    public SnsFeedResView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SnsFeedResView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public SnsFeedResView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    /**
     * @param forceRefresh rebuild the cells even when the count is unchanged
     */
    public void load(List<ResImage> list, boolean forceRefresh) {
        images.clear();
        if (list != null) {
            images.addAll(list);
        }
        // The cells are always reconfigured, since the images may differ with the same count.
        setNumItems(images.size(), true);
        for (int i = 0; i < images.size(); i++) {
            View itemView = getItemView(i);
            if (itemView instanceof ImageView) {
                ResImage image = images.get(i);
                String uri = !TextUtils.isEmpty(image.getUrl()) ? image.getUrl()
                        : (!TextUtils.isEmpty(image.getPath()) ? "file://" + image.getPath() : null);
                ImageLoader.getInstance().displayImage(uri, (ImageView) itemView);
            }
        }
        requestLayout();
    }

    @Override
    protected View createItemView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(0xffe5e5e5);
        return imageView;
    }

    @Override
    protected void onItemViewReset(View itemView) {
        // Clearing the drawable keeps a reused cell from showing its previous image while the new
        // one loads.
        if (itemView instanceof ImageView) {
            ((ImageView) itemView).setImageDrawable(null);
        }
    }

    @Override
    protected int getMaxNumItemsOfRow() {
        return MAX_COLUMNS;
    }

    @Override
    protected void layoutItems() {
        int count = getNumItems();
        // Four images use 2 columns for a 2x2 block, and other counts use up to three. Rows round
        // up, so 5 images give 3 columns and (5 + 2) / 3 = 2 rows, while zero images give zero
        // rows without dividing by zero.
        int columns = count == 4 ? 2 : Math.min(count, MAX_COLUMNS);
        setNumColumns(columns);
        setNumRows(columns == 0 ? 0 : (count + columns - 1) / columns);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int rows = getNumRows();
        if (rows > 0 && width > 0) {
            // Square cells sized for three per row.
            int cell = (width - getPaddingLeft() - getPaddingRight() - spacing * (MAX_COLUMNS - 1)) / MAX_COLUMNS;
            int height = rows * (cell + spacing) + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
