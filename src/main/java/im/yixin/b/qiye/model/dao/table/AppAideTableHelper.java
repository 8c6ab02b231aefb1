/*
 * Stores app-assistant message metadata in the APPAIDE table and turns it back into chat messages
 * or search results. Inserts map an IMMessage plus its parsed AppAideInfo to a row through
 * AppAideTable. Reads use a projection and a time window, or a LIKE search, to pick rows, and then
 * resolve their msgIds into full IMMessages through the NIM message service. The asynchronous
 * entry points run the database and NIM work on the TaskExecutor pool and post the callback back
 * to the main looper. reInsertAppAideData clears the table and rebuilds it from the whole message
 * history of the assistant session.
 */
package im.yixin.b.qiye.model.dao.table;

import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.DBOperation;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.b.qiye.nim.NimKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppAideTableHelper {

    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "AppAideTableHelper";
    /**
     * Writes one row; a null info is skipped, so no row is written for a message without parsed
     * assistant data.
     */
    public static void insertAppAideInfo(IMMessage msg,AppAideInfo appAideInfo){
        if(appAideInfo == null){return;}
        AppDbProvider provider = new AppDbProvider();
        // Error-level logging is used here for the insert result together with the title and head
        // title.
        Logger.e(TAG,"add result  = "+provider.insert(MatchURI.APPAIDE, AppAideTable.getAppAideBeanValues(msg, appAideInfo))+"   "+appAideInfo.getTitle()+" "+appAideInfo.getHeadTitle());
    }
    /**
     * Pairs the two lists by index, so message i is stored with info i; when either list is null
     * or the sizes differ, nothing is written.
     */
    public static void insertAppAideInfos(List<IMMessage> messageList, List<AppAideInfo> appAideInfo){
        if(messageList != null && appAideInfo != null && messageList.size() == appAideInfo.size()) {
            AppDbProvider provider = new AppDbProvider();
            ArrayList<DBOperation> insertuserOprList = new ArrayList<>();
            for (int i = 0; i < messageList.size(); i++) {
                insertuserOprList.add(provider.applyInsert(AppAideTable.getAppAideBeanValues(messageList.get(i), appAideInfo.get(i))));
            }
            // All inserts go through one applyBatch call; a failure is only printed, so the caller
            // cannot tell whether any row landed.
            try {
                provider.applyBatch(insertuserOprList, MatchURI.APPAIDE);
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Loads one page of assistant messages and delivers it through callback.onSuccess on the main
     * thread; onFailed is never called from here.
     */
    public static void queryAppItem(final String appId, final long time , final int limit , final QueryDirectionEnum direction, final RequestCallback<List<IMMessage>> callback){
        // The handler is bound to the main looper up front, so the result is posted to the UI
        // thread no matter which thread started the query.
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                // The database page comes back newest-first, but queryIMMessageByIds re-sorts the
                // resolved messages oldest-first before they reach the callback.
                List<AppAideInfo> appAideInfoList = queryByAppName(appId,time, limit, direction);
                final List<IMMessage> messageList = queryIMMessageByIds(appAideInfoList);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(messageList);
                    }
                });
            }
        });
    }

    /**
     * Searches in two steps: a SQL LIKE pass, then an in-memory filter. It always reports code 1
     * with the filtered list on the main thread.
     */
    public static void searchAppContent(final String constraint , final long time , final int limit ,final RequestCallbackWrapper<List<AppAideInfo>> callback){
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<AppAideInfo> appAideInfoList = searchAppContent(constraint,time,limit);
                // The search term is lower-cased once here, because fliterSearchResult compares it
                // against lower-cased fields.
                fliterSearchResult(constraint.toLowerCase(),appAideInfoList);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(1,appAideInfoList,null);
                    }
                });
            }
        });
    }
    /**
     * Keeps an entry when the term occurs in its title, content, head title or any non-null form
     * string; otherwise the entry is removed from the list in place.
     */
    private static void fliterSearchResult(String search, List<AppAideInfo> searchList) {
        for (int i = 0 ; i < searchList.size() ; i++){
            AppAideInfo appAideInfo = searchList.get(i);
            boolean shouldBeRemove = false;
            if (!TextUtils.isEmpty(appAideInfo.getTitle()) && appAideInfo.getTitle().toLowerCase().indexOf(search) >= 0) {
                continue;
            }
            else if (!TextUtils.isEmpty(appAideInfo.getContent()) && appAideInfo.getContent().toLowerCase().indexOf(search) >= 0) {
                continue;
            }else if (!TextUtils.isEmpty(appAideInfo.getHeadTitle()) && appAideInfo.getHeadTitle().toLowerCase().indexOf(search) >= 0) {
                continue;
            }else if (appAideInfo.getForm() != null){
                shouldBeRemove = true;
                for(String form : appAideInfo.getForm()){
                    if(form != null&& form.toLowerCase().indexOf(search) >= 0 ){
                        shouldBeRemove = false;
                        break;
                    }
                }
                if(!shouldBeRemove){
                    continue;
                }
            }else{
                shouldBeRemove = true;
            }

            // Decrementing i after the removal makes the loop visit the element that moved into
            // this slot. For example, with [A, B] and A removed at i = 0, i goes to -1 and then
            // back to 0, which now holds B.
            if (shouldBeRemove) {
                searchList.remove(i);
                i--;
            }
        }
    }
    /**
     * Returns at most limit rows newer than time, oldest first, where appName, content or the raw
     * form JSON contains the constraint.
     */
    public static List<AppAideInfo> searchAppContent(String constraint , long time , int limit){
        AppDbProvider dbProvider = new AppDbProvider();
        // Wrapping the term in % makes LIKE match it anywhere in the column, e.g. "pay" becomes
        // "%pay%". No escaping is applied here, so % or _ typed by the user act as wildcards.
        constraint = '%' +  constraint + '%';
        Cursor cursor = dbProvider.query(MatchURI.APPAIDE, new String[]{"msgId", "appId", "appName", "headTitle", "content", "form", "time"}, "(time > ? ) and (appName like ? or content like ? or form like ? )", new String[]{time + "", constraint,constraint,constraint}, "time asc", limit+"");
        List<AppAideInfo> appAideInfoList = new ArrayList<>();

        // If a column read throws, the rows built so far are still returned, and the finally block
        // closes the cursor on every path.
        try{
            while (cursor != null && cursor.moveToNext()) {
                AppAideInfo aideInfo = new AppAideInfo();
                aideInfo.setMsgId(cursor.getString(cursor.getColumnIndex("msgId")));
                aideInfo.setAppId(cursor.getString(cursor.getColumnIndex("appId")));
                aideInfo.setTitle(cursor.getString(cursor.getColumnIndex("appName")));
                aideInfo.setHeadTitle(cursor.getString(cursor.getColumnIndex("headTitle")));
                aideInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
                aideInfo.setForm(createFormList(cursor.getString(cursor.getColumnIndex("form"))));
                aideInfo.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                appAideInfoList.add(aideInfo);
            }
        }
        catch (Exception e){
            Logger.e(TAG,"searchAppContent  "+e.getMessage());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return appAideInfoList;
    }

    /**
     * The form column holds a JSON array of strings; a null or empty value becomes an empty list
     * rather than null.
     */
    private static List<String> createFormList(String form){
        if(TextUtils.isEmpty(form)){
            return new ArrayList<>();
        }
        return JSONArray.parseArray(form, String.class);
    }
    /**
     * Pages by time: QUERY_OLD selects rows strictly older than time, any other direction selects
     * strictly newer ones. Either way the rows are ordered newest first and capped at limit.
     */
    public static List<AppAideInfo> queryByAppName(String appId,long time , int limit , QueryDirectionEnum direction){
        AppDbProvider dbProvider = new AppDbProvider();
        String selection = direction == QueryDirectionEnum.QUERY_OLD ? "time < ?" : "time > ?";
        // An empty appId drops the app filter and searches all apps. For example, appId "x", time
        // 500 and QUERY_OLD give "appId = ? and time < ?" with the arguments ["x", "500"].
        selection = !TextUtils.isEmpty(appId) ? "appId = ? and "+selection:selection;
        String[] selectionArgs = TextUtils.isEmpty(appId) ? new String[]{time+""} : new String[]{appId, time+""};
        Cursor cursor = dbProvider.query(MatchURI.APPAIDE, new String[]{"msgId", "appId", "appName", "time"}, selection, selectionArgs, "time desc", limit+"");
        List<AppAideInfo> appAideInfoList = new ArrayList<>();

        try{
            while (cursor != null && cursor.moveToNext()) {
                AppAideInfo aideInfo = new AppAideInfo();
                aideInfo.setMsgId(cursor.getString(cursor.getColumnIndex("msgId")));
                aideInfo.setTitle(cursor.getString(cursor.getColumnIndex("appName")));
                aideInfo.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                aideInfo.setAppId(cursor.getString(cursor.getColumnIndex("appId")));
                appAideInfoList.add(aideInfo);
            }
        }
        catch (Exception e){
            Logger.e(TAG,"queryByAppNameList  "+e.getMessage());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return appAideInfoList;
    }

    /**
     * Orders messages by ascending time. The long difference is reduced to its sign instead of
     * being cast to int, so large gaps cannot overflow into the wrong sign. For example, 1000 vs
     * 400 gives 600, which returns 1.
     */
    static private  Comparator<IMMessage> comp =  new Comparator<IMMessage>() {
        @Override
        public int compare(IMMessage lhs, IMMessage rhs) {
            long result= (lhs.getTime() - rhs.getTime());
            if(result==0) {
                return 0;
            }
            return result>0?1:-1;
        }
    };
    /**
     * Resolves the stored msgIds through a blocking NIM query, so it must run off the main thread.
     * The result is sorted oldest first and may be null if the service returns null.
     */
    public static List<IMMessage> queryIMMessageByIds(List<AppAideInfo> appAideInfoList){
        List<String> uuids = new ArrayList<>();
        for(AppAideInfo appAideInfo : appAideInfoList){
            uuids.add(appAideInfo.getMsgId());
        }
        List<IMMessage> msgList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
        if(msgList != null) {
            Collections.sort(msgList, comp);
        }
        return msgList;
    }
    /**
     * Removes the row for one message and returns the count that the provider's delete reports.
     */
    public static int deleteAppAideMsg(String msgId){
        AppDbProvider dbProvider = new AppDbProvider();
        return dbProvider.delete(MatchURI.APPAIDE, "msgId = ?", new String[]{msgId});
    }
    /**
     * Returns one row per appId, selected from a subquery ordered by time. The full SQL statement
     * is passed as the selection, together with the "sql" argument, instead of a projection and
     * WHERE clause.
     */
    public static List<AppAideInfo> queryAppHasDataInfos(){
        AppDbProvider dbProvider = new AppDbProvider();
        StringBuffer sb = new StringBuffer();
        sb.append("select * from ( select * from app_aide_msg order by time ) as T group by T.appId");
        Cursor cursor = dbProvider.query(MatchURI.APPAIDE,null,sb.toString(),null,"sql");
        List<AppAideInfo> appAideInfoList = new ArrayList<>();
        try{
            while (cursor != null && cursor.moveToNext()) {
                AppAideInfo aideInfo = new AppAideInfo();
                aideInfo.setMsgId(cursor.getString(cursor.getColumnIndex("msgId")));
                aideInfo.setTitle(cursor.getString(cursor.getColumnIndex("appName")));
                aideInfo.setHeadTitle(cursor.getString(cursor.getColumnIndex("headTitle")));
                aideInfo.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                aideInfo.setAppId(cursor.getString(cursor.getColumnIndex("appId")));
                appAideInfoList.add(aideInfo);
            }
        }
        catch (Exception e){
            Logger.e(TAG,"queryByAppNameList  "+e.getMessage());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return appAideInfoList;
    }

    /**
     * Empties the table before the history query starts, so until the callback runs the table
     * holds no assistant rows.
     */
    public static void reInsertAppAideData(){
        AppDbProvider dbProvider = new AppDbProvider();
        dbProvider.delete(MatchURI.APPAIDE, null, null);
        // Requests every message of the assistant P2P session, starting from an empty anchor
        // message at time 0 and moving toward newer messages, with Integer.MAX_VALUE as the limit.
        NIMClient.getService(MsgService.class).queryMessageListEx(MessageBuilder.createEmptyMessage(AppAideHelper.getAppAideId(), SessionTypeEnum.P2P, 0), QueryDirectionEnum.QUERY_NEW, Integer.MAX_VALUE, false).setCallback(new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> param) {
                NimKit.handleAppAideMsgs(param);
                // The preference flag and the remote notification are set only after the messages
                // have been handed on. When the query fails or throws, both handlers do nothing,
                // so neither step happens.
                FNPreferences.APP_AIDE_V2_DATALOAD.put(true);
                RemoteUtils.sendRemote(3000, 3013);
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }
}
