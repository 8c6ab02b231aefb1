/*
 * Company configuration response: int flags and limits plus a list of contact field items. It
 * extends Observable, but only setFileExpire marks it changed and notifies observers, so no other
 * setter alerts watchers. Observable itself is not Serializable, so its observer list and changed
 * flag are left out of the serialized form.
 */
package im.yixin.b.qiye.network.http.res;

import com.alibaba.fastjson.annotation.JSONField;

import im.yixin.b.qiye.module.contact.model.FieldItem;

import java.io.Serializable;
import java.util.List;
import java.util.Observable;

/**
 * 类描述：查询企业配置信息返回接口
 */
public class GetCompanyConfigResInfo extends Observable implements Serializable {


    private int canSearch;
    private int isDisplayNum;
    int waterMark;
    private int fileExpire;
    /**
     * fastjson reads this limit from the JSON key agendaUserCount rather than from the field name.
     */
    @JSONField(name="agendaUserCount")
    int taskReceiverLimit;
    private int videoMemberLimit;//视频会议会议人数限制


    /**
     * Both close-client-file flags start at 1, so a payload that omits them leaves 1 rather than
     * the int default 0.
     */
    private int isCloseClientFile=1;

    private int isCloseClientFileShare=1;

    /**
     * 创建任务时指派人数的限制
     * @return
     */
    public int getTaskReceiverLimit() {
        return taskReceiverLimit;
    }

    /**
     * 创建任务时指派人数的限制
     */
    public void setTaskReceiverLimit(int taskReceiverLimit) {
        this.taskReceiverLimit = taskReceiverLimit;
    }

    private List<FieldItem> fields;


    public int getIsDisplayNum() {
        return isDisplayNum;
    }

    public void setIsDisplayNum(int isDisplayNum) {
        this.isDisplayNum = isDisplayNum;
    }

    public int getCanSearch() {
        return canSearch;
    }

    public void setCanSearch(int canSearch) {
        this.canSearch = canSearch;
    }

    public List<FieldItem> getFields() {
        return fields;
    }

    public void setFields(List<FieldItem> fields) {
        this.fields = fields;
    }

    public int getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(int waterMark) {
        this.waterMark = waterMark;
    }

    public int getFileExpire() {

        return fileExpire;
    }

    public int getVideoMemberLimit() {
        return videoMemberLimit;
    }

    public void setVideoMemberLimit(int videoMemberLimit) {
        this.videoMemberLimit = videoMemberLimit;
    }

    public void setFileExpire(int fileExpire) {
        this.fileExpire = fileExpire;
        // setChanged must come first, because Observable notifies only while its changed flag is
        // set. The no-argument notifyObservers passes null to observers, so they read the new
        // value through getFileExpire.
        setChanged();
        notifyObservers();
    }

    public int getIsCloseClientFile() {
        return isCloseClientFile;
    }

    public void setIsCloseClientFile(int isCloseClientFile) {
        this.isCloseClientFile = isCloseClientFile;
    }

    public int getIsCloseClientFileShare() {
        return isCloseClientFileShare;
    }

    public void setIsCloseClientFileShare(int isCloseClientFileShare) {
        this.isCloseClientFileShare = isCloseClientFileShare;
    }
}
