package im.yixin.b.qiye.common.ui.widget;

// SKELETON (being written)
public class SwipeMenuLayout {
}
