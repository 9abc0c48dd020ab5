/*
 * Connects the logged-in user to the customer-service chat SDK. The single instance is built on
 * the first getInstance call, and its constructor runs initSdk. initChat then uploads device and
 * user details through uploadUserParams and starts the chat. getUnreadCount asks the server how
 * many messages are unread. Both pick the display name the same way, based on the login type.
 */
package app.kefu;

import app.account.UserManager;

import android.os.Build;

import com.m7.imkfsdk.KfStartHelper;
import com.moor.imkf.IMChatManager;
import com.moor.imkf.requesturl.RequestUrl;
import com.lanlavo.autograph.App;
import com.lanlavo.autograph.loginAndVip.model.User;

import org.json.JSONException;
import org.json.JSONObject;
import com.lanlavo.autograph.R;

public class KefuChatHelper {
    public KfStartHelper kfHelper;

    /**
     * The JVM initialises the holder class only when it is first accessed, so the instance is
     * built lazily, exactly once, with no locking.
     */
    public static class InstanceHolder {
        public static final KefuChatHelper instance = new KefuChatHelper();

        public static KefuChatHelper getInstance(){
            return instance;
        }
    }

    public KefuChatHelper(){
        initSdk();
    }

    public static KefuChatHelper getInstance(){
        return InstanceHolder.getInstance();
    }


    public void initChat() {
        // Assumes a logged-in user; unlike getUnreadCount, this method does not check login first.
        User user = UserManager.getInstance().getUser();
        uploadUserParams(user);
        String subheadUsername;
        // Login type "1" shows the username; every other type shows the nickname.
        if("1".equals(user.getLoginType())){
            subheadUsername = user.getUsername();
        }else{
            subheadUsername = user.getNickName();
        }
        kfHelper.initSdkChat("YOUR_KEFU_ACCESS_ID", subheadUsername, user.getId());
    }

    public void getUnreadCount(IMChatManager.HttpUnReadListen httpUnReadListen) {
        // When nobody is logged in, the method returns and the listener is never called.
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        User user = UserManager.getInstance().getUser();
        String subheadUsername;
        if("1".equals(user.getLoginType())){
            subheadUsername = user.getUsername();
        }else{
            subheadUsername = user.getNickName();
        }
        IMChatManager.getInstance().getMsgUnReadCountFromService("YOUR_KEFU_ACCESS_ID", subheadUsername, user.getId(), httpUnReadListen);
    }

    public final void uploadUserParams(User user) {
        try {
            // The keys are Chinese labels; a JSONException is only printed, and nothing is sent.
            JSONObject json = new JSONObject();
            json.put("包名", "com.lanlavo.autograph");
            json.put("App版本", "v2.4.3");
            json.put("App名称", App.getInstance().getString(R.string.app_name));
            json.put("公司", App.getInstance().getString(R.string.txt_company));
            json.put("渠道", App.getInstance().getString(R.string.txt_channel));
            json.put("手机型号", Build.MODEL);
            json.put("手机类型", Build.BRAND);
            json.put("手机系统版本", Build.VERSION.RELEASE);
            json.put("AndroidSDK", Build.VERSION.SDK_INT);
            json.put("用户ID", user.getId());
            json.put("用户名", user.getUsername());
            json.put("用户昵称", user.getNickName());
            json.put("会员用户", UserManager.getInstance().isVip() ? "是" : "不是");
            json.put("用户登录方式", loginTypeName(user.getLoginType()));
            IMChatManager.getInstance().setUserOtherParams("", json, false, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void initSdk() {
        // Runs from the constructor, so kfHelper is set before any other method can use it.
        kfHelper = KfStartHelper.getInstance();
        RequestUrl.setRequestBasic(RequestUrl.TENCENT_REQUEST);
        kfHelper.setImageLoader(new KefuImageLoader());
    }

    public final String loginTypeName(String loginType) {
        // A null loginType makes the string switch throw NullPointerException; any code outside 1
        // to 6 maps to 未知.
        switch (loginType) {
            case "1":
                return "账号登录";
            case "2":
                return "微信登录";
            case "3":
                return "QQ登录";
            case "4":
                return "华为账号登录";
            case "5":
                return "手机号登录";
            case "6":
                return "验证码登录";
            default:
                return "未知";
        }
    }
}
