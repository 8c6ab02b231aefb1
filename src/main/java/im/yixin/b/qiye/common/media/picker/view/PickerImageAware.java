package im.yixin.b.qiye.common.media.picker.view;

// SKELETON (being written)
public class PickerImageAware {
}
