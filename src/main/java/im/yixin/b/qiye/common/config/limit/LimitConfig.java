package im.yixin.b.qiye.common.config.limit;

/**
 * File expiry the server sends with the account: the days files are kept in storage (primary, one
 * more than the days) and the expiry new file messages carry (secondary); 0 means no expiry.
 */
public class LimitConfig {
    public static int primaryCode;
    public static int secondaryCode;
}
