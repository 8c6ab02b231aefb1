/*
 * Integer request codes used by the web bridge, numbered consecutively in hex from 0x01 to 0x1A,
 * that is 1 to 26, so no two requests share a code.
 */
package im.yixin.b.qiye.module.webview;

/**
 * JSBridge使用的REQUEST_CODE
 */

public class RequestCode {
    //拍照
    public static final int TAKE_PHOTO = 0x01;
    //打开相册
    public static final int OPEN_ALBUM = 0x02;

    /**
     * INIT is 0x03, taken in sequence; a new code should use the next unused value, 0x1B, to keep
     * the codes unique.
     */
    public static final int INIT = 0x03;

    public static final int OPEN_WEBVIEW = 0x04;
    // 选择通知人员
    public static final int IMPORTANT_NOTICE_SELECTOR = 0x05;
    //分享
    public static final int SHARE_TO_CONTACT = 0x06;
    //升级
    public static final int UPGRADE = 0x07;
    //请求存储文件权限
    public static final int ACCESS_STORAGE = 0x08;
    //选择成员
    public static final int SELECT_CONTACT  = 0x09;
    //apktransfer
    public static final int TRANSFER = 0x0A;
    // 发邮件到chat
    public static final int SEND_EMAIL_TO_CHAT = 0x0B;
    // 邮件登录
    public static final int EMAIL_LOGIN = 0x0C;
    // 选择部门
    public static final int SELECT_DEPART = 0x0D;
    //拍照预览
    public static final int TAKE_PHOTO_PREVIEW = 0x0E;
    //获取存储文件
    public static final int GET_STORAGE_FILE = 0x0F;
    //新建文件夹
    public static final int CREATE_FOLDER = 0x10;
    //二维码扫描
    public static final int SCAN_QRCODE = 0x11;

    /**
     * 0x12 is 18; the values past 0x0F keep counting in hex, up to 0x1A, which is 26.
     */
    public static final int GET_WIFI_INFO = 0x12;
    //手势密码弹出
    public static final int SAVE_GESTURE = 0x13;
    //指纹弹出
    public static final int SAVE_FINGER_PRINT = 0x14;
    //开锁（设置、关闭）--- 手势密码输入
    public static final int OPEN_UNLOCK = 0x15;
    //开锁（设置开启指纹&手势密码）--- 输入指纹
    public static final int OPEN_UNLOCK_FORVALIDATE_OPEN_SETFINGERPRINT = 0x16;
    //开锁（设置关闭指纹&手势密码）--- 输入指纹
    public static final int OPEN_UNLOCK_FORVALIDATE_CLOSE_SETFINGERPRINT = 0x17;
    //开锁（设置开启指纹&手势密码）--- 输入手势密码
    public static final int OPEN_UNLOCK_FORVALIDATE_OPEN_GESTURE = 0x18;
    //开锁（设置关闭指纹&手势密码）--- 输入手势密码
    public static final int OPEN_UNLOCK_FORVALIDATE_CLOSE_GESTURE = 0x19;
    //修改手势密码
    public static final int OPEN_UNLOCK_FORVALIDATE_CHANGE_PWD_GESTURE = 0x1A;
}
