/*
 * Wraps the one-tap phone-number login SDK as a single process-wide object. prefetchNumber stores
 * each prefetch outcome in currentModel and also posts it to loginResult, so observers and later
 * direct readers see the same latest result. onePassLogin and quitAuthPage only forward to the
 * SDK. clearCache drops the cached model as well as the SDK's own cache.
 */
package app.account;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lanlavo.autograph.App;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

/**
 * 本机号码一键登录（网易易盾）：预取号结果通过 loginResult 通知，currentModel 为最近一次结果
 */
public class QuickLoginManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final QuickLoginManager INSTANCE = new QuickLoginManager();

    public static QuickLoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * 预取号结果：isPrefetchResult 为 true 时预取号成功，msg 为号码或失败原因
     */
    public static class LoginModel {
        public final boolean isPrefetchResult;
        public final String msg;

        public LoginModel(boolean isPrefetchResult, String msg) {
            this.isPrefetchResult = isPrefetchResult;
            this.msg = msg;
        }
    }

    private final MutableLiveData<LoginModel> loginResult = new MutableLiveData<>();
    private LoginModel currentModel;

    public LiveData<LoginModel> getLoginResult() {
        return loginResult;
    }

    public LoginModel getCurrentModel() {
        return currentModel;
    }

    /**
     * Looked up on every call with the application context, so no caller has to supply an
     * Activity.
     */
    private QuickLogin quickLogin() {
        return QuickLogin.getInstance(App.getInstance(), "YOUR_BUSINESS_ID");
    }

    public void prefetchNumber() {
        quickLogin().prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                // Written before posting, so getCurrentModel already returns this result when
                // observers are notified.
                currentModel = new LoginModel(true, mobileNumber);
                // postValue can be called from whatever thread the SDK uses; LiveData delivers on
                // the main thread, and of several quick posts only the last may reach observers.
                loginResult.postValue(currentModel);
            }

            @Override
            public void onGetMobileNumberError(String YDToken, String msg) {
                currentModel = new LoginModel(false, msg);
                loginResult.postValue(currentModel);
            }
        });
    }

    public void onePassLogin(QuickLoginTokenListener listener) {
        quickLogin().onePass(listener);
    }

    public void quitAuthPage() {
        quickLogin().quitActivity();
    }

    public void clearCache() {
        // Only currentModel is cleared; loginResult keeps its last value, so an observer that
        // subscribes later still receives the old result.
        currentModel = null;
        quickLogin().clearScripCache(App.getInstance());
    }
}
