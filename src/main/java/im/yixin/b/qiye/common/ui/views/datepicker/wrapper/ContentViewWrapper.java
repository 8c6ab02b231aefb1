package im.yixin.b.qiye.common.ui.views.datepicker.wrapper;

// SKELETON (being written)
public class ContentViewWrapper {
}
