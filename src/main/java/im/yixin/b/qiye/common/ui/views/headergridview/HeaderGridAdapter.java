package im.yixin.b.qiye.common.ui.views.headergridview;

// SKELETON (being written)
public interface HeaderGridAdapter {
}
