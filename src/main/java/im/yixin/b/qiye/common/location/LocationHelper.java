package im.yixin.b.qiye.common.location;

// SKELETON (being written)
public class LocationHelper {
}
