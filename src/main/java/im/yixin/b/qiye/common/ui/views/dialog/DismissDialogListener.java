package im.yixin.b.qiye.common.ui.views.dialog;

// SKELETON (being written)
public class DismissDialogListener {
}
