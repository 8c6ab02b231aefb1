/*
 * Entry point to AppNimClient. login wraps the account and token in a LoginInfo on a new NimTrans
 * with codes 10000 and 10001 and starts the SDK login. Each pair of register and unregister
 * methods guards one observer with a static flag, so repeated calls reach the SDK only once until
 * the opposite method runs.
 */
package im.yixin.b.qiye.nim;

import com.netease.nimlib.sdk.auth.LoginInfo;

import im.yixin.b.qiye.nim.trans.NimTrans;

public class NimApis {
    /**
     * Each flag starts false and records the last register or unregister made through this class.
     */
    public static boolean isRegristNimCustomNotification =false;
    public static boolean isRegristOnlineStatus =false;

    public static boolean isRegristNimLoginSyncDataStatus =false;

    public static void login(String account, String token){
        NimTrans transParent=new NimTrans(10000,10001);
        LoginInfo info=new LoginInfo(account, token);
        transParent.setReqData(info);
        AppNimClient.reqLoginTask(transParent);
    }

    public static void regristNimCustomNotification(){
        if(!isRegristNimCustomNotification){
            AppNimClient.regristNimCustomNotification(true);
        }
        isRegristNimCustomNotification=true;
    }
    public static void unRegistNimCustomNotification(){
        if(isRegristNimCustomNotification){
            AppNimClient.regristNimCustomNotification(false);
        }
        isRegristNimCustomNotification=false;
    }

    public static void regristNimLoginSyncDataStatus(){
        if(!isRegristNimLoginSyncDataStatus){
            AppNimClient.regristNimLoginSyncDataStatus(true);
        }
        isRegristNimLoginSyncDataStatus=true;
    }

    public static void unRegristNimLoginSyncDataStatus(){
        if(isRegristNimLoginSyncDataStatus){
            AppNimClient.regristNimLoginSyncDataStatus(false);
        }
        isRegristNimLoginSyncDataStatus=false;
    }

    public static void regristNimOnLineStatus(){
        if(!isRegristOnlineStatus){
            AppNimClient.regristOnlineStatus(true);
        }
        isRegristOnlineStatus=true;
    }

    public static void unRegristNimOnLineStatus(){
        if(isRegristOnlineStatus){
            AppNimClient.regristOnlineStatus(false);
        }
        isRegristOnlineStatus=false;
    }

}
