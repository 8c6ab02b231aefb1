/*
 * Runs an endless image carousel on a ViewPager. With more than one image, the adapter adds a copy
 * of the last image before the first and a copy of the first after the last. When scrolling
 * settles on a copy, the pager jumps without animation to the real page. A main-thread handler
 * posts autoPlay every three seconds to advance one page; start resets it and onDetachedFromWindow
 * stops it. start builds the adapter and the dots from the images and style set before it.
 */
package im.yixin.b.qiye.common.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import im.yixin.b.qiye.common.banner.image.ImageLoader2;
import im.yixin.b.qiye.common.banner.listener.OnBannerClick;
import im.yixin.b.qiye.common.banner.listener.OnBannerClickListener;
import im.yixin.b.qiye.common.banner.view.BannerViewPager;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.DensityUtils;

/**
 * Images that slide by one after another in an endless loop, with dots marking the current one
 * (banner style 1; style 0 shows no dots). Taps report the image's position, counting from 1.
 */
public class Banner extends FrameLayout {
    public static final int STYLE_NONE = 0;
    public static final int STYLE_DOTS = 1;
    private static final long DELAY_MS = 3000;

    private final BannerViewPager viewPager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> images = new ArrayList<>();
    private ImageLoader2 imageLoader;
    private int bannerStyle = STYLE_DOTS;
    private OnBannerClickListener clickListener;
    private OnBannerClick click;
    private int count;
    /**
     * Advances one page and posts itself again; with one image or none it stops posting, which
     * ends the loop.
     */
    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (count > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                handler.postDelayed(this, DELAY_MS);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new BannerViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = DensityUtils.dpToPx(8);
        addView(indicator, lp);
        // Swaps the pager's private scroller for a FixedScroller through reflection; if the field
        // cannot be found or set, the default scroller stays.
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(viewPager, new FixedScroller(context));
        } catch (Exception e) {
            // the pager keeps its own scrolling speed
        }
    }

    public void setImages(List<?> list) {
        images.clear();
        if (list != null) {
            images.addAll(list);
        }
        count = images.size();
    }

    public void setImageLoader(ImageLoader2 imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setBannerStyle(int style) {
        this.bannerStyle = style;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnBannerClickListener(OnBannerClick listener) {
        this.click = listener;
    }

    /** Shows the images and starts the loop. */
    public void start() {
        // Removing any pending autoPlay first keeps repeated start calls from running two loops at
        // once.
        handler.removeCallbacks(autoPlay);
        viewPager.setAdapter(new BannerAdapter());
        viewPager.setSwipeEnabled(count > 1);
        buildIndicator();
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(realPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The jump waits for the idle state so the slide onto the copy finishes first.
                // Example with 3 images: pages run 0 to 4, settling on page 4 (a copy of image 1)
                // jumps to page 1, and settling on page 0 jumps to page 3.
                if (state != ViewPager.SCROLL_STATE_IDLE || count <= 1) {
                    return;
                }
                int current = viewPager.getCurrentItem();
                if (current == 0) {
                    viewPager.setCurrentItem(count, false);
                } else if (current == count + 1) {
                    viewPager.setCurrentItem(1, false);
                }
            }
        });
        // With several images the pager opens on page 1, the first real image, rather than the
        // copy at page 0.
        if (count > 1) {
            viewPager.setCurrentItem(1, false);
            handler.postDelayed(autoPlay, DELAY_MS);
        }
        updateIndicator(1);
    }

    /** Position 1..count of a pager page (pages 0 and count + 1 repeat the last and the first). */
    private int realPosition(int page) {
        if (count <= 1) {
            return 1;
        }
        if (page == 0) {
            return count;
        }
        if (page == count + 1) {
            return 1;
        }
        return page;
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        // The dots are built in every case, but they show only in dots style and with more than
        // one image.
        indicator.setVisibility(bannerStyle == STYLE_DOTS && count > 1 ? View.VISIBLE : View.GONE);
        int size = DensityUtils.dpToPx(6);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            indicator.addView(dot, lp);
        }
    }

    private void updateIndicator(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // Positions count from 1 and child indexes from 0, hence position - 1.
            indicator.getChildAt(i).setBackgroundResource(i == position - 1
                    ? R.drawable.banner_dot_selected : R.drawable.banner_dot_normal);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(autoPlay);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // One image or none gives that many pages and no copies; n images otherwise give n + 2
            // pages.
            return count <= 1 ? count : count + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            // A copy page loads the same image and reports the same position as the real page it
            // repeats.
            final int position = realPosition(page);
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), images.get(position - 1), image);
            }
            // position is fixed when the page is made, so a tap reports the image's 1-based
            // position. Both listener kinds are called when both are set.
            image.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.OnBannerClick(position);
                }
                if (click != null) {
                    click.OnBannerClick(position);
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
