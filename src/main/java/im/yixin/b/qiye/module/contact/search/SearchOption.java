/*
 * Holds the inputs of one contact search: the query text, the type and per-type limit arrays, a
 * show-more flag, and the fields that narrow a search to one local session.
 */
package im.yixin.b.qiye.module.contact.search;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

public class SearchOption implements Serializable {
	public String query;
	public int[] types;
	public int[] showMax;
	public boolean isShowMore;
	public boolean localSearch = false;
	public String localSearchSession;
	public LocalSearchInfo localSearchInfo;
	public SessionTypeEnum localSearchSessionType;

    public SearchOption(String query, int[] types, int[] showMax, boolean isShowMore) {
        this.query = query;
        this.types = types;
        this.showMax = showMax;
        this.isShowMore = isShowMore;
    }

    /**
     * Turns local search off and drops the session id and info, so the option describes an
     * unscoped search again.
     */
    public void clearLocalSearch() {
    	this.localSearch = false;
    	this.localSearchSession = null;
		this.localSearchInfo = null;
    }
    
    public static class LocalSearchInfo implements Serializable {
    	public int start;
    	public int end;
    	public String prefix;
    }
}
