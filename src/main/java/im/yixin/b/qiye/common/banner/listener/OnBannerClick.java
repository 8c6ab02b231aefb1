package im.yixin.b.qiye.common.banner.listener;

/**
 * A tap on a banner image; position counts from 1.
 */
public interface OnBannerClick {
    void OnBannerClick(int position);
}
