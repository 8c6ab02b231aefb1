package im.yixin.b.qiye.common.ui.views.widget.materialedittext;

// SKELETON (being written)
public class MaterialEditText {
}
