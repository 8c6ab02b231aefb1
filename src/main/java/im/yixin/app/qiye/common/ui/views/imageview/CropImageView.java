package im.yixin.app.qiye.common.ui.views.imageview;

// SKELETON (being written)
public class CropImageView {
}
