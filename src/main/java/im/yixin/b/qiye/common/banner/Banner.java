package im.yixin.b.qiye.common.banner;

// SKELETON (being written)
public class Banner {
}
