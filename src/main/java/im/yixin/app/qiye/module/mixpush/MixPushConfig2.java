/*
 * Shared static slots for the push type and push token.
 */
package im.yixin.app.qiye.module.mixpush;

public final class MixPushConfig2 {
    public static int pushType;
    public static String pushToken;
}
