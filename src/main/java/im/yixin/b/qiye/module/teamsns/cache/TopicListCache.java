/*
 * Singleton holding the topic list. It is loaded from preferences JSON when getInstance is first
 * called, and updateCache replaces it and writes it back on the calling thread.
 */
package im.yixin.b.qiye.module.teamsns.cache;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.teamsns.model.TSTopic;

import java.util.ArrayList;
import java.util.List;

public final class TopicListCache {
    private List<TSTopic> mTopicList = new ArrayList<>();
    public static TopicListCache mInstance;

    private TopicListCache(){
        // The "[]" default makes a first run start with an empty list.
        String json = FNPreferences.WORKSNS_TOPIC_LIST.getString("[]");
        if(!TextUtils.isEmpty(json)){
            this.mTopicList = JSONArray.parseArray(json,TSTopic.class);
        }
    }

    public synchronized static TopicListCache getInstance(){
        if (mInstance == null) {
            mInstance = new TopicListCache();
        }
        return mInstance;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<TSTopic> getCacheList(){
        return this.mTopicList;
    }

    public void updateCache(List<TSTopic> topics){
        // A null argument leaves both the memory list and the stored JSON unchanged.
        if(topics==null){
            return;
        }
        this.mTopicList = topics;
        FNPreferences.WORKSNS_TOPIC_LIST.put(JSON.toJSONString(mTopicList));
    }

}
