package im.yixin.b.qiye.common.ui.views.seekbar;

// SKELETON (being written)
public class PhasedSeekBar {
}
