/*
 * Abstract mapping from one string key to a string result.
 */
package im.yixin.b.qiye.module.audiovideo.teamchat;

public abstract class StringConverter {

    public abstract String convert(String key);

}
