/*
 * Abstract mapping from two string arguments to a single string.
 */
package im.yixin.b.qiye.module.audiovideo.teamchat;

public abstract class StringPairConverter {

    public abstract String convert(String param1, String param2);

}
