package im.yixin.b.qiye.common.ui.views.floatingview;

// SKELETON (being written)
public class FloatingWindow {
}
