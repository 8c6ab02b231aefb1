package im.yixin.b.qiye.module.teamsns.cache;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 动态内容视图：the content view of a container is kept in the container, so a reused row
 * inflates it only once per layout.
 */
public class SnsContentViewCache {

    private static SnsContentViewCache instance;

    public static synchronized SnsContentViewCache getInstance() {
        if (instance == null) {
            instance = new SnsContentViewCache();
        }
        return instance;
    }

    /**
     * @return the container's view of this layout, inflated and added to it on first use
     */
    public View getView(Context context, int layoutId, ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            Object tag = child.getTag(layoutId);
            if (tag != null) {
                return child;
            }
        }
        container.removeAllViews();
        View view = LayoutInflater.from(context).inflate(layoutId, container, false);
        view.setTag(layoutId, Boolean.TRUE);
        container.addView(view);
        return view;
    }
}
