/*
 * Keeps one manager per web-view fragment and turns incoming JSMessages into JsAction instances by
 * method name. Actions waiting on an activity result or a permission result are held in two sets.
 * The fragment's result callbacks reach them through onActivityResult and onPermissionResult,
 * which hand the result to each action whose requsetCode matches and drop it from the set.
 * Managers live in a static map keyed by soft references, so the entry of a fragment that has been
 * cleared is pruned during later lookups.
 */
package im.yixin.b.qiye.module.webview.action;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.work.email.action.DeleteByMid;
import im.yixin.b.qiye.module.work.email.action.EmailGetIdAction;
import im.yixin.b.qiye.module.work.email.action.EmailLoginAction;
import im.yixin.b.qiye.module.work.email.action.LockedKeyDownAction;
import im.yixin.b.qiye.module.work.email.action.NameByEmailAction;
import im.yixin.b.qiye.module.work.email.action.OpenCardByEmailAction;
import im.yixin.b.qiye.module.work.email.action.ReplyMailAction;
import im.yixin.b.qiye.module.work.email.action.SendEmailToChatAction;
import im.yixin.b.qiye.module.work.email.action.TransMail2NameAction;
import im.yixin.b.qiye.module.work.email.action.UploadAttachmentAction;
import im.yixin.b.qiye.module.work.email.action.ViewAttachmentAction;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 按fragment管理js action，并按js方法名创建action
 */
public class JsActionManager {
    /**
     * SoftReference does not override equals, so keys compare by identity and a direct get with a
     * fresh reference would never hit; getInstance therefore scans the entries and compares the
     * referents.
     */
    private static HashMap<SoftReference<YXWebViewFragment>,JsActionManager> jsActionManagers=new HashMap<>();
    /**
     * Actions awaiting onActivityResult, added through saveAction.
     */
    private Set<JsAction> jsActions=new HashSet<>();
    /**
     * Actions awaiting a permission result, added through saveActionForPromiss.
     */
    private Set<JsAction> promissActions=new HashSet<>();

    private JsActionManager() {
    }

    /**
     * Finds the manager for this fragment, or creates and registers one. The scan is linear in the
     * number of entries and matches with the fragment's equals. Entries whose referent has been
     * cleared are removed as they are passed, but the scan stops at the first match, so cleared
     * entries after it stay until a later call.
     */
    public static JsActionManager getInstance(YXWebViewFragment fragment){
        Iterator<Map.Entry<SoftReference<YXWebViewFragment>,JsActionManager>> iterator=JsActionManager.jsActionManagers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<SoftReference<YXWebViewFragment>,JsActionManager> entry = iterator.next();
            YXWebViewFragment f=entry.getKey().get();
            if(f==null){//引用被清除无效移除引用
                // Removing through the iterator keeps the scan valid; removing through the map
                // here would throw ConcurrentModificationException.
                iterator.remove();
            }
            else if(f.equals(fragment)){
                return entry.getValue();
            }
        }
        // With a null fragment no entry matches, so each such call creates a new manager, and its
        // entry is pruned at the next scan because its referent is null.
        JsActionManager jsActionManager=new JsActionManager();
        SoftReference<YXWebViewFragment> reference=new SoftReference<>(fragment);
        jsActionManagers.put(reference,jsActionManager);
        return jsActionManager;
    }

    //保存等待activity回调的action
    public void saveAction(JsAction jsAction){
        // Null is ignored, and adding the same instance twice leaves one entry in the set.
        if (jsAction==null) return;
        jsActions.add(jsAction);
    }

    //保存权限的action
    public void saveActionForPromiss(JsAction jsAction){
        if (jsAction==null) return;
        promissActions.add(jsAction);
    }

    /**
     * Only the pending sets are emptied; the manager itself stays in the static map until its
     * fragment's reference is cleared.
     */
    public void clear(){
        if (jsActions!=null&&!jsActions.isEmpty()) {
            jsActions.clear();
        }
        if (promissActions!=null&&!promissActions.isEmpty()) {
            promissActions.clear();
        }
    }

    /**
     * Every pending action whose requsetCode equals requestCode is removed and notified, so two
     * actions saved under the same code both receive this one result. Each action is removed
     * before its callback runs, so it is delivered once per registration. Actions with other codes
     * keep waiting.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Iterator<JsAction> actionIterator=jsActions.iterator();
        while (actionIterator.hasNext()) {
            JsAction jsAction = actionIterator.next();
            if(jsAction.requsetCode==requestCode){
                actionIterator.remove();
                jsAction.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    /**
     * Uses the same matching over the permission set. For example, a GetWifiListAction parked with
     * code 1001 is notified and dropped only when the fragment reports 1001; any other code leaves
     * it waiting.
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults){
        Iterator<JsAction> actionIterator=promissActions.iterator();
        while (actionIterator.hasNext()) {
            JsAction jsAction = actionIterator.next();
            if(jsAction.requsetCode==requestCode){
                actionIterator.remove();
                jsAction.onRequestPermissionsResult(requestCode,permissions,grantResults);
            }
        }
    }


    //按js方法名创建对应的action，找不到时回调js无此方法
    public static JsAction createAction(YXWebViewFragment fragment, JSMessage message) {
        // Maps message.methodName to a new, not yet executed action. For an unknown name, the
        // default branch has already replied NOMETHOD and null is returned, so callers must check
        // for null. A null methodName makes the string switch throw NullPointerException.
        JsAction action = null;
        switch (message.methodName) {
            //标题栏和webview行为
            case "init"://初始化webview
                action = new InitAction(message, fragment);
                break;
            case "alert"://展示alert
                action = new AlertAction(message, fragment);
                break;
            case "updateBarColor":
                action = new SetTitleBgColor(message, fragment);
                break;
            case "setTitle":
                action = new SetTitleAction(message, fragment);
                break;
            case "toast":
                action = new ToastAction(message, fragment);
                break;
            case "hideOptionMenu":
                action = new DismissMenu(message, fragment);
                break;
            case "setMoreButtons":
                action = new ShowMenus(message, fragment);
                break;
            case "closeWebView":
                action = new CloseAction(message, fragment);
                break;
            case "getNetworkType":
                action = new GetNetWorkState(message, fragment);
                break;
            // getNetworkType and isNetAvailable share one action class, which receives the whole
            // message.
            case "isNetAvailable":
                action = new GetNetWorkState(message, fragment);
                break;
            case "openP2P":
                action = new P2PChatAction(message, fragment);
                break;
            case "captureBackAction":
                action = new LockedBackAction(message, fragment);
                break;
            case "clearBackActionCapture":
                action = new UnlockedBackAction(message, fragment);
                break;
            case "setOptionButtons":
                action = new BuiltTitleBtnsAction(message, fragment);
                break;

            //图片能力
            case "pickImage":
                action = new GetImagesAction(message, fragment);
                break;
            case "uploadImage":
                action = new UploadImagesAction(message, fragment);
                break;
            case "previewImage":
                action = new PreviewImageAction(message, fragment);
                break;
            case "getLocation":
                action = new GetAMapLocationAction(message, fragment);
                break;
            case "selectMember":
                action = new SelectContactAction(message, fragment,false);
                break;
            case "selectDepart":
                action = new SelectDepartAction(message, fragment);
                break;
            case "userCard":
                action = new ProfileCardAction(message, fragment);
                break;
            case "openChat":
                // openChat builds the same P2PChatAction as openP2P.
                action = new P2PChatAction(message, fragment);
                break;

            //---------视图类的json
            case "confirm":
                action = new ConfirmAction(message, fragment);
                break;
            case "actionsheet":
                action = new ActionSheet(message, fragment);
                break;
            case "dropdownMenu":
                action = new SelectorDialogAction(message, fragment);
                break;
            case "datepicker":
                action = new DatePickerAction(message, fragment);
                break;
            case "timepicker":
                action = new TimePickerAction(message, fragment);
                break;
            case "getUserAgentInfo":
                action = new GetUserAgentInfoAction(message, fragment);
                break;
            case "datetimepicker":
                action = new CalendarPickerAction(message, fragment);
                break;
            case "getClientInfo":
                action = new GetClientInfoAction(message, fragment);
                break;
            case "downPackage":
                action = new UpgradAction(message, fragment);
                break;
            //选择一个通知人
            case "selectNoticeMember":
                action = new SelectINoticeContactAction(message, fragment);
                break;
            //新人员选择器 选择一个通知人
            case "selectGroupMember":
                action = new NewSelectNoticeContactAction(message, fragment);
                break;
            //选择转发人
            case "selectTransmitMember":
                action = new TransmitAction(message, fragment);
                break;
            //主客户端数据交换
            case "clientSynchronize":
                action = new ClientSyncAction(message, fragment);
                break;
            //获取wifi列表
            case "getWifiList":
                action = new GetWifiListAction(message, fragment);
                break;
            //获取手机登录wifi信息
            case "getWifiDetail":
                // getWifiDetail uses GetWifiInfoAction, while getWifiInfoNew below uses
                // GetWifiInfoNewAction; they are separate entry points.
                action = new GetWifiInfoAction(message, fragment);
                break;
            //获取手机id
            case "getMobileId":
                action = new GetMobileIdAction(message, fragment);
                break;
            //webview+
            //打开小页面
            case "openViewContainer":
                action = new OpenViewContainerAction(message, fragment);
                break;
            //从打开容器获取数据
            case "getDataFromOpener":
                action = new GetDataFromOpenerAction(message, fragment);
                break;
            //返回数据给打开容器
            case "setBackDataForOpener":
                action = new SetBackDataFromOpenerAction(message, fragment);
                break;
            //预览文件
            case "previewFile":
                action = new PreviewFileAction(message, fragment);
                break;
            //email
            case "mailLogin":
                action = new EmailLoginAction(message, fragment);
                break;
            case "mailGetId":
                action = new EmailGetIdAction(message, fragment);
                break;
            //预览或下载附件
            case "viewAttach":
                action = new ViewAttachmentAction(message, fragment);
                break;
            //删除邮件
            case "mailDeleteByMid":
                action = new DeleteByMid(message, fragment);
                break;
            case "mailUpload":
                action = new UploadAttachmentAction(message, fragment);
                break;
            case "getNameByEmail":
                action = new NameByEmailAction(message, fragment);
                break;
            case "viewLoading":
                action = new ShowProgressAction(message, fragment);
                break;
            case "viewLoadingClose":
                action = new CloseProgressAction(message, fragment);
                break;
            case "listenKeybord":
                action = new LockedKeyDownAction(message, fragment);
                break;
            case "sendToChat":
                action = new SendEmailToChatAction(message, fragment);
                break;
            case "replyMail":
                action = new ReplyMailAction(message, fragment);
                break;
            case "transMail2Name":
                action = new TransMail2NameAction(message, fragment);
                break;

            case "userInfo":
                // userInfo goes to the email module's OpenCardByEmailAction, separate from
                // userCard's ProfileCardAction.
                action = new OpenCardByEmailAction(message, fragment);
                break;

            case "checkVirtualPosition":
                action = new CheckVirtualPositionAction(message, fragment);
                break;
            case "eventAlert":
                action = new EventAlertAction(message, fragment);
                break;
            case "callAliPay":
                action = new AlipayAction(message, fragment);
                break;
            case "setTitleBarVisible":
                action = new SetTitleBarVisibleAction(message, fragment);
                break;
            case "scanQRCode":
                action = new ScanQRCodeAction(message, fragment);
                break;
            case "showLocation":
                action = new DisplayLocationAction(message, fragment);
                break;
            case "getWifiInfoNew":
                // This variant replies SUCCESS with empty name and bssid when permission is denied
                // or Wi-Fi is off.
                action = new GetWifiInfoNewAction(message, fragment);
                break;
            case "selectScopeMember":
                action = new SelectScopeMemberAction(message, fragment);
                break;

            default:
                dntFindMethod(fragment, message);
                break;
        }

        return action;
    }

    /**
     * Builds the same code-only envelope as JsAction.getBaseJSON, with no data field. Unlike
     * JsAction.callJs, it checks only that the fragment is non-null, not whether its activity is
     * destroyed. With a null fragment the page gets no reply at all.
     */
    private static void dntFindMethod(YXWebViewFragment fragment, JSMessage message) {
        JSONObject object = new JSONObject();
        object.put("code", JsonParseUtil.JsResponseType.NOMETHOD.getCode());
        if (fragment != null) {
            fragment.jsApiOnCallback(message.id, object);
        }
    }
}
