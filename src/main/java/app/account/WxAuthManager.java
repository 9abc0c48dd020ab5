/*
 * Holds one WeChat SDK handle that init creates. init must run before getInstance returns
 * non-null, and each later init replaces the instance. login sends an auth request with a fixed
 * scope and state, or calls onFailure right away when WeChat is not installed.
 */
package app.account;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信授权登录：init 注册 appId，login 发起授权；未安装微信时回调 onFailure
 */
public class WxAuthManager {
    private static WxAuthManager instance;
    private final IWXAPI api;

    private WxAuthManager(Activity activity, String appId) {
        // Only the application context is passed, so the handle is not tied to the Activity.
        api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, true);
        api.registerApp(appId);
    }

    public static void init(Activity activity, String appId) {
        instance = new WxAuthManager(activity, appId);
    }

    public static WxAuthManager getInstance() {
        return instance;
    }

    public void login(WxAuthCallback callback) {
        // Nothing is sent in this case, and login itself never calls onSuccess or onCancel.
        if (!api.isWXAppInstalled()) {
            callback.onFailure();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        api.sendReq(req);
    }

    public interface WxAuthCallback {
        void onSuccess(String code);

        void onFailure();

        void onCancel();
    }
}
