package im.yixin.app.qiye.common.ui.views.dialog;

// SKELETON (being written)
public class AlertDialogHelper {
}
