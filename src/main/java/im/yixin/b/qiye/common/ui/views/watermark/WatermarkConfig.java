package im.yixin.b.qiye.common.ui.views.watermark;

// SKELETON (being written)
public class WatermarkConfig {
}
