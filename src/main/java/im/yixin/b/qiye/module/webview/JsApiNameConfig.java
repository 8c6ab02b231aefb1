/*
 * Names the bridge method names, menu item ids and result keys, and answers a page's capability
 * query. checkJsApi parses the request params and reads their jsApiList array. It returns an
 * object whose checkResult maps each requested name to whether the caller's set contains it, or an
 * errMsg string when input is missing or cannot be parsed. The supported set comes from the
 * caller, so a constant declared here is reported as supported only if the caller put it in that
 * set.
 */
package im.yixin.b.qiye.module.webview;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;

/**
 * jsApi Name Config
 */

public class JsApiNameConfig {

    // get设备信息
    public static final String USER_AGENT = "getUserAgentInfo";

    // 网络状态
    public static final String GET_NETWORK_STATE = "getNetworkType";

    // 刷新
    public static final String MENU_REFRESH = "menuRefresh";
    // 刷新按钮的动画开始
    public static final  String MENU_CIRCLE = "menuCircle";
    // 关闭
    public static final String CLOSE_WEB_VIEW = "closeWebView";
    // 分享
    public static final String SHARE2CONTACT = "share2Contact";

    /**
     * The method name "userInfo" is not shared with any other constant here; new names must stay
     * unique too, since method strings are matched exactly.
     */
    public final static String MAIL_USERINFO = "userInfo";
    // 扫码
    public final static String SCANQRCODE = "scanQRCode";
    // 网络是否可用
    public final static String IS_NET_AVAILABLE = "isNetAvailable";
    // 打开新的页面容器
    public final static String OPEN_VIEW_CONTAINER = "openViewContainer";

    /****** 通用能力 ******/
    // 初始化JSSDK
    public static final String INIT = "init";
    // JS  Api 列表检查
    public static final String CHECK_RESULT = "checkResult";
    // JS SDK版本
    public static final String JSSDK_UPDATE = "update";
    // JS SDK是否需要更新
    public static final String JSSDK_DOWN_APK = "downPackage";
    // JS 弹出对话框
    public static final String ALERT = "alert";
    // JS 确认对话框
    public static final String CONFIRM = "confirm";
    // native 弹出 action sheet
    public static final String ACTION_SHEET = "actionsheet";
    // 设置分享按钮
    public static final String BUILD_TITLE_BTN = "setOptionButtons";
    // 隐藏分享按钮
    public static final String HIDE_OPTION_MENU = "hideOptionMenu";
    // 展示分享按钮
    public static final String SHOW_OPTION_MENU = "setMoreButtons";
    /**
     * Key of the array that checkJsApi reads from the request params, e.g.
     * {"jsApiList":["toast"]}.
     */
    public static final String JS_API_LIST = "jsApiList";
    // 日期时间选择对话框
    public static final String DATE_TIME_PICKER = "datetimepicker";
    // 日期选择对话框
    public static final String DATE_PICKER = "datepicker";
    // 时间选择对话框
    public static final String TIME_PICKER = "timepicker";
    // 提示
    public static final String TOAST = "toast";
    // 修改标题栏颜色
    public static final String UPDATE_ACTION_BAR_COLOR = "updateBarColor";

    /****** 邮件能力 ******/
    // jsapi 转发附件到chat
    public static final String MAIL_ATTACHMENT = "viewAttach";
    // JSAPI 获取姓名和Uid
    public static final String MAIL_GET_NAME_ID = "getNameByEmail";
    // JSWEBAPI 根据邮箱前缀返回邮箱
    public static final String MAIL_TRANS_MAIL_2_NAME = "transMail2Name";
    //JSWEBAPI 打开Chat和触发Chat消息
    public static final String MAIL_SEND_TO_CHAT = "sendToChat";
    //JSWEBAPI 邮件登录
    public static final String EMAIL_LOGIN = "mailLogin";
    // mailDeleteByMid删除mailid
    public static final String MAIL_DELETE = "mailDeleteByMid";
    // JSAPI 上传接口
    public static final String MAIL_UPLOAD = "mailUpload";
    // JSAPI 监听键盘
    public static final String MAIL_KEYDOWN = "listenKeybord";
    // JSAPI 回复邮件
    public static final String MAIL_REPLY_MAIL = "replyMail";
    // JSAPI 点击弹出进度条
    public static final String MAIL_VIEWLOADING = "viewLoading";
    // JSAPI 关闭进度条
    public static final String MAIL_VIEWLOADINGCLOSE = "viewLoadingClose";
    // 根据jcard获取邮件id
    public static final String MAIL_GETID = "mailGetId";

    /**
     * Its value, "userCard", sits with the mail names but is declared without a section comment.
     */
    public static final String USER_CARD = "userCard";

    // 增加选择成员
    public static final String SELECT_MEMBER = "selectMember";
    // 通讯录部门选择
    public static final String SELECT_DEPART = "selectDepart";

    // 邮件选择成员
    public static final String SELECT_SCOPE_MEMBER = "selectScopeMember";

    //通知控件选择成员
    public static final String SELECT_NOTICE_MEMBER = "selectNoticeMember";
    /**
     * SELECT_NOTICE_MEMBER_NEW has the value "selectGroupMember", a different method string from
     * SELECT_NOTICE_MEMBER, so pages may send either name.
     */
    public static final String SELECT_NOTICE_MEMBER_NEW = "selectGroupMember";

    //转发成员选择
    public static final String SELECT_TRANSMIT_MEMBER = "selectTransmitMember";

    //设置底部菜单项
    public static final String DROP_DOWN_MENU = "dropdownMenu";

    //设置返回动作截获与截获后的点击动作回传
    public static final String CAPTURE_BACKACTION = "captureBackAction";
    /**
     * CLEAR_CAPTURE is the method that undoes CAPTURE_BACKACTION, named "clearBackActionCapture".
     */
    public static final String CLEAR_CAPTURE = "clearBackActionCapture";

    //openP2P
    public static final String OPEN_P2P = "openP2P";
    public static final String CALLALIPAY = "callAliPay";
    //标题栏是否可见
    public static final String SET_TITLEBAR_VISIBLE = "setTitleBarVisible";
    //由H5设置标题内容
    public static final String SET_TITLE = "setTitle";
    //显示定位
    public static final String DISPLAY_LOCATION = "showLocation";
    //拍照或从手机相册中选图
    public static final String PICK_IMAGE = "pickImage";
    //预览图片
    public static final String PREVIEW_IMAGE = "previewImage";
    //将H5界面上显示的数据传递给打开本页面
    public static final String SET_BACK_DATA_FOR_OPENER = "setBackDataForOpener";
    //获取通过openViewContainer传递过来的参数
    public static final String GET_DATA_FROM_OPENER = "getDataFromOpener";

    //获取当前客户端版本信息
    public static final String GET_CLIENT_INFO = "getClientInfo";
    //获取当前网络的ip地址、子网掩码地址
    public static final String GET_WIFI_INFO_NEW = "getWifiInfoNew";

    //获取设备id
    public static final String GET_MOBILE_ID = "getMobileId";
    //用户与客户端进行数据同步
    public static final String CLIENT_SYNCHRONIZE = "clientSynchronize";
    /**
     * mail
     */
    //打开会话
    public static final String OPEN_CHAT = "openChat";
    //分享给联系人菜单项
    public static final int MENU_SHARE_CONTACT = 1;
    //邮箱上传附件_H5
    public static final String UPLOAD_IMAGE = "uploadImage";
    public static final String PREVIEW_FILE = "previewFile";
    public final static String GET_WIFI_LIST = "getWifiList";
    public final static String GET_WIFI_DETAIL = "getWifiDetail";
    /**
     * Key under which checkJsApi reports failures; it can appear together with checkResult in one
     * reply.
     */
    public final static String ERR_MSG = "errMsg";
    // get当前地理信息
    public final static String GET_LOCATION = "getLocation";
    // 显示事件对话框
    public final static String EVENT_ALERT = "eventAlert";

    ///------------------------邮件新增
    //通过URL获取图片链接和放大图标题选中的index
    public static final String GET_IMAGE_URLS = "getImageUrls";
    //设置标题页的字体大小
    public static final String FRONT_SIZE = "frontSize";

    /**
     * Menu item ids continue from MENU_SHARE_CONTACT, giving the ints 1 to 6 with no gaps or
     * repeats, so a new menu item should take 7.
     */
    public static final int MENU_SHARE_CIRCLE = 2;
    public static final int MENU_SHARE_OPEN_BROWSER = 3;
    public static final int MENU_SHARE_COPY_URL =4;
    public static final int MENU_FRONT_SIZE = 5;
    public static final int MENU_SHARE_REFRESH = 6;
    public static final String CHECK_VIRTUAL_POSITION = "checkVirtualPosition";

    //打开浏览器中打开
    public static final String OPEN_BROWSER = "openBrowser";
    //复制URL
    public static final String COPYURL = "copyUrl";
    /**
     * This is a prefix string ending in a colon, not a method name.
     */
    public static final String SKIP_TAG_IMAGE = "qyyx:imageClick:";

    /**
     * A null or empty supported set returns errMsg before the params are even parsed. For params
     * {"jsApiList":["toast","scan"]} and the set {"toast"}, the reply is
     * {"checkResult":{"toast":true,"scan":false}}.
     */
    public static final JSONObject checkJsApi(String jsApiNameList, HashSet<String> sHashSet){
        final JSONObject jsonObject = new JSONObject();
        try {
            if (sHashSet == null || sHashSet.size()==0) {
                jsonObject.put(ERR_MSG,"params is null");
                return jsonObject;
            }
            JSONObject params = JSONObject.parseObject(jsApiNameList);
            if (params == null) {
                jsonObject.put(ERR_MSG,"params is null");
                return jsonObject;
            }
            JSONArray jsonArray = params.getJSONArray(JS_API_LIST);
            // An empty array records errMsg but carries on, so the reply holds both errMsg and an
            // empty checkResult. A missing array ends up reported as "params parse error".
            if (jsonArray == null || jsonArray.size() ==0) {
                jsonObject.put(ERR_MSG,"params is null");
            }
            jsonObject.put(CHECK_RESULT,parseArray(jsonArray,sHashSet));

        } catch (Exception e){
            // Any exception, including malformed JSON text, leaves errMsg set to "params parse
            // error".
            jsonObject.put(ERR_MSG,"params parse error");
        }
        return jsonObject;
    }

    /**
     * Each element must be a String: any other type fails the cast, and checkJsApi turns that into
     * the parse error. Duplicate names collapse into a single key.
     */
    private static JSONObject parseArray(JSONArray jsonArray, HashSet<String> sHashSet){
        JSONObject jsAPIResult = new JSONObject();
        int size = jsonArray.size();
        for (int i=0; i<size; i++){
            Object tempKey = jsonArray.get(i);
            jsAPIResult.put((String) tempKey, sHashSet.contains(tempKey));
        }

         return jsAPIResult;
    }
}
