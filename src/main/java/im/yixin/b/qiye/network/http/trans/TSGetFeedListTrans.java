/*
 * Fetches a feed list. encode serialises the request object to JSON. decode parses the reply's
 * "feeds" entry into a TSGetFeedListResInfo, which is stored as the response data, and then
 * reorders that list around the reply's optional "top" entry. setTopData must run after
 * buildJsonToContactObj, because it edits the list that call stored.
 */
package im.yixin.b.qiye.network.http.trans;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.exception.HttpDataException;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.req.TSGetFeedListReqInfo;
import im.yixin.b.qiye.network.http.res.TSGetFeedListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.nim.NimKit;

import java.util.HashMap;
import java.util.List;

/**
 * 获取动态列表
 */
public class TSGetFeedListTrans extends FNHttpsTrans {

    /**
     * Key of the pinned feed object in the raw reply JSON. It is read separately from the parsed
     * "feeds" list.
     */
    private final static String KEY_TOP = "top";

    public TSGetFeedListTrans(TSGetFeedListReqInfo reqInfo) {
        super(2000, 2032);
        setReqData(reqInfo);
    }

    @Override
    public Object encode() {
        return FNHttpsParser.buildObjToJson(getReqData());
    }

    @Override
    public Object decode(String content) throws HttpDataException {
        // Stores the code, message and parsed feed list on the transaction; setTopData below reads
        // that list back through getResData.
        buildJsonToContactObj(content, TSGetFeedListResInfo.class, "feeds");

        // Parses the same raw content a second time, because the top entry is not part of the
        // object built from "feeds".
        setTopData(content);

        return content;
    }

    /**
     * Edits the stored list in place. It drops the list's own copy of the top feed (matched by id)
     * and puts the parsed top feed first. On a post refresh it then moves the current account's
     * feed ahead of the top feed. Example: [M(mine), T(top id), C] becomes [T, M, C], and with
     * isRefresh true it becomes [M, T, C]. JSON and null-pointer failures are printed and leave
     * the list as far as it got.
     */
    protected void setTopData(String content) {
        try {
            TSGetFeedListResInfo mFeedListResInfo = (TSGetFeedListResInfo) getResData();
            JSONObject jsonTop = (JSONObject) JSON.parse(content);

            boolean isRefresh = false;
            if (getReqData() instanceof TSGetFeedListReqInfo) {
                isRefresh = ((TSGetFeedListReqInfo) getReqData()).getPostRefresh();
            }

            // 置顶动态数据
            if (jsonTop.containsKey(KEY_TOP) && mFeedListResInfo.getFeeds() != null) {
                TSFeed topFeed = JSON.parseObject(jsonTop.getString(KEY_TOP), TSFeed.class);
                topFeed.isTop = true;
                List<TSFeed> feedList = mFeedListResInfo.getFeeds();
                int feedSize = feedList.size();
                TSFeed myFeed = null;
                // The loop breaks at the first id match, so the account's own feed is found only
                // at or before that position.
                for (int index = 0; index < feedSize; index++) {
                    if (myFeed == null && TeamsnsUtil.equals(feedList.get(index).getUid().longValue(), NimKit.getAccount())) {
                        myFeed = feedList.get(index);
                    }
                    if (feedList.get(index).getId().longValue() == topFeed.getId().longValue()) {
                        feedList.remove(index);
                        break;
                    }
                }
                feedList.add(0, topFeed);
                if (isRefresh && myFeed != null) {
                    feedList.remove(myFeed);
                    feedList.add(0, myFeed);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCmd() {
        return 521;
    }

    @Override
    public HashMap<String, String> getPropertys() {
        return null;
    }
}
