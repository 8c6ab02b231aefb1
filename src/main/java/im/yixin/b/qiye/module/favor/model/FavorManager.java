/*
 * Keeps a local favorites table and pushes its changes to the server. Adding or deleting writes
 * through FavorTableHelper first, then broadcasts the changed models on channel 3000 with action
 * 3020 or 3021. The receiver bound in the constructor turns those actions into syncRequest HTTP
 * calls, but only while the network is up. Every added item is stored in an offline state, and
 * syncFavors later writes server results into the table. Public methods are synchronized on the
 * single instance.
 */
package im.yixin.b.qiye.module.favor.model;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.NumberParseUtils;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.table.FavorTableHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.session.helper.MessageHelper;
import im.yixin.b.qiye.network.http.FNHttpClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavorManager {

    private static final String TAG = "FavorManager";

    /**
     * Holder class: the singleton, and with it the receiver binding in the constructor, is created
     * the first time getInstance runs.
     */
    private static class Inner {
        private static FavorManager instance = new FavorManager();
    }

    public static FavorManager getInstance() {
        return Inner.instance;
    }

    /**
     * Handles the two actions this class broadcasts, so local changes reach the server without
     * callers invoking syncRequest themselves.
     */
    private RemoteReceiver remoteProxy = new RemoteReceiver() {

        @Override
        public void onReceive(Remote remote) {
            switch (remote.getAction()) {
                // Action 3020 carries the ArrayList built in addFavorFromLocal. Action 3021
                // carries the single model from deleteFavorFromLocal, which is wrapped into a list
                // here; a null model (no row matched) has nothing to delete on the server.
                case 3020:
                    syncRequest((List<FavorModel>) remote.getPayload(), true);
                    break;
                case 3021:
                    if (remote.getPayload() == null) {
                        break;
                    }
                    List<FavorModel> removeList = new ArrayList<>(1);
                    removeList.add((FavorModel)remote.getPayload());

                    syncRequest(removeList, false);
                    break;
            }
        }
    };

    private FavorManager() {
        remoteProxy.bind(true);
    }

    /**
     * Does nothing on a null or empty list or when no network is available; rows already written
     * locally then keep their offline state.
     */
    private void syncRequest(List<FavorModel> items, boolean isAdd){
        if (items != null && !items.isEmpty() &&
                NetworkUtils2.isNetworkAvailable(AppState.getContext())){

            if (isAdd){
                // Example: a text, an image and a file give a textList of one and a fileList of
                // two, so one addFavor and one addFileFavor call.
                List<FavorModel> fileList = new ArrayList<>();
                List<FavorModel> textList = new ArrayList<>();
                for(FavorModel m : items){
                    if (FavorConstants.TYPE_TEXT == m.getType()){
                        textList.add(m);
                    } else {
                        fileList.add(m);
                    }
                }

                // Non-text items go out through addFileFavor and text items through addFavor.
                if (!CollectionUtils.isEmpty(fileList)){
                    FNHttpClient.addFileFavor(fileList);
                }
                if (!CollectionUtils.isEmpty(textList)){
                    FNHttpClient.addFavor(textList);
                }

            } else {
                // Only items with a server id are sent; items still at ID_EMPTY have no id to
                // send.
                List<Long> ids = new ArrayList<>();
                for (FavorModel favorModel: items){
                    long id = favorModel.getId();
                    if(id != FavorConstants.ID_EMPTY){
                        ids.add(id);
                    }
                }

                int size = ids.size();
                if(size > 0){

                    // Unboxes the ids into the primitive array deleteFavor takes; if every id was
                    // ID_EMPTY no request is made.
                    long[] wrapList = new long[size];
                    for (int i=0; i < ids.size(); i++){
                        wrapList[i] = ids.get(i);
                    }

                    FNHttpClient.deleteFavor(wrapList);
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////

    public synchronized void addFavorFromLocal(IMMessage message) {
        // A null message is ignored; otherwise it is wrapped so the list overload does the work.
        if (message == null){
            return;
        }
        List<IMMessage> messages = new ArrayList<>(1);
        messages.add(message);
        addFavorFromLocal(messages);
    }

    /**
     * Every favor broadcast uses channel 3000; the action tells the receiver whether it is an add
     * or a delete.
     */
    private void broadcast(int action, Serializable payload){
        RemoteUtils.sendRemoteWithData(3000, action, payload);
    }

    public synchronized void addFavorFromLocal(List<IMMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        int count = messages.size();

        // Raises the stored offline counter by the number of messages passed in, counted before
        // existing rows are looked up.
        AccountPrefs.setOfflineFavors(AccountPrefs.getOfflineFavors()+count);

        List<FavorModel> favorModels = new ArrayList<>(count);
        for (IMMessage message : messages) {
            // An existing row for the same message uuid is reused, keeping its model and id
            // instead of building a new one.
            FavorModel favorModel = isExist(message.getUuid());
            if (favorModel == null) {
                favorModel = new FavorModel();
                favorModel.init(message);
            }

            Logger.debug(TAG, "addFavorFromLocal() called " + favorModel.getContent());

            // 默认为离线
            favorModel.setState(FavorConstants.STATUS_OFFLINE_NORMAL);
            // The create time is reset on every add, reused rows included, so a re-added item
            // takes the time of this call.
            favorModel.setCreateTime(System.currentTimeMillis());

            /** patch 没存"ct" "et"字段的补齐逻辑 */
            if (MsgTypeEnum.file == message.getMsgType()
                || MsgTypeEnum.image == message.getMsgType()
                || MessageHelper.isPackAttachment(message.getAttachment())
                || MessageHelper.isFolderAttachment(message.getAttachment())
                ) {
                // Files, images, packs and folders may carry "ct" and "et" in the remote
                // extension; "ct" is parsed from its string form into fileCreateTime and "et" is
                // read as an Integer into fileExpire.
                Map<String, Object> extension = message.getRemoteExtension();
                if (extension != null) {

                    if (extension.containsKey("ct")) {
                        favorModel.setFileCreateTime(NumberParseUtils.parseLongValue(String.valueOf(extension.get("ct"))));
                    }
                    if (extension.containsKey("et")) {
                        favorModel.setFileExpire((Integer)extension.get("et"));
                    }
                }
            }
            favorModels.add(favorModel);
        }

        // 本地持久
        FavorTableHelper.addFavor(favorModels);

        // The cast holds because favorModels was built as an ArrayList, which is Serializable as
        // the broadcast payload needs.
        broadcast(3020, (ArrayList<FavorModel>)favorModels);
    }

    /**
     * 删除本地收藏项
     */
    public synchronized boolean deleteFavorFromLocal(String uuid) {
        // A null or empty uuid returns false with no broadcast.
        if (TextUtils.isEmpty(uuid)){
            return false;
        }
        FavorModel favorModel = isExist(uuid);
        boolean isNetDeleteLater = false;
        // Nothing changes locally for an unknown uuid, yet the broadcast below still goes out with
        // a null payload, which the receiver drops.
        if (favorModel != null) {
            List<FavorModel> list = new ArrayList<>(1);
            list.add(favorModel);
            // An item with a server id stays in the table marked STATUS_OFFLINE_DELETE and the
            // method returns true; an item still at ID_EMPTY has its row deleted at once.
            if(favorModel.getId()!=FavorConstants.ID_EMPTY){
                isNetDeleteLater = true;
                favorModel.setState(FavorConstants.STATUS_OFFLINE_DELETE);
                // 本地更新
                favorModel.setState(FavorConstants.STATUS_OFFLINE_DELETE);
                FavorTableHelper.updateFavor(list);
            } else {
                FavorTableHelper.deleteFavor(new String[]{uuid});
            }

        }

        // Example: for a local-only item the row is gone, the receiver gets a model with id -1,
        // syncRequest finds no ids to send, and false is returned.
        broadcast(3021, favorModel);

        return isNetDeleteLater;
    }

    /**
     * 按服务器 id 删除本地收藏项
     */
    public synchronized void deleteFavorFromServer(Long[] removeIDList) {
        // Removes rows by server id; a null or empty array is ignored.
        if (removeIDList == null || removeIDList.length == 0) {
            return;
        }
        FavorTableHelper.deleteFavor(removeIDList);
    }


    /**
     * 返回未与服务器同步的新增收藏项
     */
    public synchronized List<FavorModel> getUnSyncAddFavors(boolean isAll) {
        List<FavorModel> addFavors = FavorTableHelper.queryUnSyncAddFavors(isAll);
        return addFavors;
    }

    /**
     * 返回未与服务器同步的删除收藏项
     */
    public synchronized List<FavorModel> getUnSyncDeleteFavors(boolean isAll) {
        List<FavorModel> deleteFavors = FavorTableHelper.queryUnSyncDeleteFavors(isAll);
        return deleteFavors;
    }


    /**
     * 根据服务器同步结果更新本地收藏项
     */
    public synchronized void syncFavors(List<FavorModel> syncedList) {
        // 本地添加同步收藏项，/更新收藏项
        if (syncedList != null && !syncedList.isEmpty()) {
            List<FavorModel> updateList = new ArrayList<>();
            List<FavorModel> updateDeleteList = new ArrayList<>();
            // Sorts server results by state: STATUS_ONLINE_NORMAL rows go in as adds or updates,
            // STATUS_ONLINE_DELETE rows as removals, and any other state is skipped.
            for (FavorModel favorModel : syncedList) {
                switch (favorModel.getState()) {
                    case FavorConstants.STATUS_ONLINE_NORMAL:
                        // 相当于add操作
                        updateList.add(favorModel);
                        break;
                    case FavorConstants.STATUS_ONLINE_DELETE:
                        updateDeleteList.add(favorModel);
                        break;
                }
            }

            // Both lists go to the table in one call; a false result is only logged.
            if (!FavorTableHelper.updateFavor(updateList, updateDeleteList)){
                Logger.error(TAG, "addFavorFromServer() called favor table update error");
            }

            return;
        }
    }

    /**
     * Looks up the local row by message uuid, null when none; both add and delete branch on this.
     */
    private FavorModel isExist(String uuid) {
        // 本地
        return FavorTableHelper.query(uuid);
    }
}
