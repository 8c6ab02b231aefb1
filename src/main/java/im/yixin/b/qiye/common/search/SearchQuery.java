package im.yixin.b.qiye.common.search;

import java.io.Serializable;

/**
 * What the user searches for: the keyword and how it is matched against a text (see TextMatcher):
 * as a part of the text, or fuzzily (its characters in order, with others between them).
 */
public class SearchQuery implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int MATCH_CONTAINS = 0;
    public static final int MATCH_FUZZY = 1;

    public final String keyword;
    public final boolean fuzzy;
    public final int matchMode;

    public SearchQuery(String keyword) {
        this(keyword, false);
    }

    public SearchQuery(String keyword, boolean fuzzy) {
        this.keyword = keyword == null ? "" : keyword.trim();
        this.fuzzy = fuzzy;
        this.matchMode = fuzzy ? MATCH_FUZZY : MATCH_CONTAINS;
    }

    @Override
    public String toString() {
        return keyword;
    }
}
