package im.yixin.b.qiye.module.teamsns.model;

/**
 * 赞
 */
public class TSSmile extends TSBaseFeed {
}
