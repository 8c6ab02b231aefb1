package im.yixin.b.qiye.common.ui.views.popupmenu;

// SKELETON (being written)
public class MorePopupMenu {
}
