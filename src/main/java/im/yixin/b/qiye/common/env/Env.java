/*
 * Two-valued environment flag, test or release, each with a one-letter tag.
 */
package im.yixin.b.qiye.common.env;

public enum Env {
	TEST("t"), REL("r");

	String tag;

	Env(String tag) {
		this.tag = tag;
	}
}
