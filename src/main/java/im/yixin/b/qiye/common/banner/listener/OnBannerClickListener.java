package im.yixin.b.qiye.common.banner.listener;

// SKELETON (being written)
public class OnBannerClickListener {
}
