package im.yixin.b.qiye.common.media.picker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import im.yixin.b.qiye.module.teamsns.model.ResImage;
import im.yixin.qiye.R;

/**
 * The pages of the picture preview: one zoomable picture with a progress mark per image, tagged
 * with its position so the screen can find it and load its picture.
 */
public class PreviewUrlOrFileAdapter extends PagerAdapter {
    private final Context context;
    private final List<ResImage> images;
    private final LayoutInflater inflater;
    private final View.OnClickListener clickListener;

    public PreviewUrlOrFileAdapter(Context context, List<ResImage> images, LayoutInflater inflater,
                                   View.OnClickListener clickListener) {
        this.context = context;
        this.images = images;
        this.inflater = inflater;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = inflater.inflate(R.layout.preview_url_or_file_page, container, false);
        page.setTag(position);
        page.setOnClickListener(clickListener);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
