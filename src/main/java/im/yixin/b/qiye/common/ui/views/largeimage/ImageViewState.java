package im.yixin.b.qiye.common.ui.views.largeimage;

// SKELETON (being written)
public class ImageViewState {
}
