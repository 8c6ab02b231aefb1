package im.yixin.b.qiye.common.media.picker.activity;

// SKELETON (being written)
public class PickerAlbumActivity {
}
