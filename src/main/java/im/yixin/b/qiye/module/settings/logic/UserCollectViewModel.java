package im.yixin.b.qiye.module.settings.logic;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.DisplayUserCollectResult;
import im.yixin.b.qiye.network.http.trans.GetDisplayUserCollectTrans;
import im.yixin.b.qiye.network.http.util.UIResult;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;

/**
 * The personal info the app collects: reports a use (the location on a punch or a sent
 * location, the contacts on a conference call) and reads back how often one kind was collected.
 * The info types are those of the collected-info list (6 location, 7 contacts).
 */
public class UserCollectViewModel extends ViewModel {

    private static final int TYPE_LOCATION = 6;
    private static final int TYPE_CONTACTS = 7;

    private final MutableLiveData<UIResult<DisplayUserCollectResult.Data>> result = new MutableLiveData<>();

    private int requestedType;

    private final RemoteReceiver receiver = new RemoteReceiver() {
        @Override
        public void onReceive(Remote remote) {
            if (remote.getWhat() == 2000 && remote.getAction() == 2184
                    && remote.getPayload() instanceof GetDisplayUserCollectTrans) {
                onDisplayUserCollect((GetDisplayUserCollectTrans) remote.getPayload());
            }
        }
    };

    public UserCollectViewModel() {
        receiver.bind(true);
    }

    /**
     * A location was used (punch, outing punch, sent location).
     */
    public void loadOneMonth() {
        FNHttpClient.userCollect(TYPE_LOCATION);
    }

    /**
     * The contacts were used (a conference call was started).
     */
    public void loadSevenDays() {
        FNHttpClient.userCollect(TYPE_CONTACTS);
    }

    /**
     * Asks how often infoType was collected since timetag; the answer carries timeRange.
     */
    public void fetchDisplayUserCollect(int timeRange, int infoType, long timetag) {
        requestedType = infoType;
        GetDisplayUserCollectTrans trans = (GetDisplayUserCollectTrans) FNHttpClient.getDisplayUserCollect(infoType, timetag);
        trans.setTime_range(timeRange);
    }

    public LiveData<UIResult<DisplayUserCollectResult.Data>> getResult() {
        return result;
    }

    private void onDisplayUserCollect(GetDisplayUserCollectTrans trans) {
        if (!trans.isSuccess()) {
            result.setValue(new UIResult.Failure<DisplayUserCollectResult.Data>(trans.getResCode(), trans.getResMsg()));
            return;
        }
        DisplayUserCollectResult.Data data = null;
        Object resData = trans.getResData();
        if (resData instanceof DisplayUserCollectResult && ((DisplayUserCollectResult) resData).getList() != null) {
            for (DisplayUserCollectResult.Data item : ((DisplayUserCollectResult) resData).getList()) {
                if (item.getType() == requestedType) {
                    data = item;
                    break;
                }
            }
        }
        if (data == null) {
            data = new DisplayUserCollectResult.Data();
            data.setType(requestedType);
        }
        data.setTime_range(trans.getTime_range());
        result.setValue(new UIResult.Success<>(data));
    }

    @Override
    protected void onCleared() {
        receiver.bind(false);
        super.onCleared();
    }
}
