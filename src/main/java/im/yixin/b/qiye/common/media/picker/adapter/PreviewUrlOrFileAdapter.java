package im.yixin.b.qiye.common.media.picker.adapter;

// SKELETON (being written)
public class PreviewUrlOrFileAdapter {
}
