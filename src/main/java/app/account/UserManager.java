/*
 * Keeps the signed-in user in memory and mirrors it as JSON under "user" in the "userShared"
 * preferences, so loadUser restores it and saveUser persists every change. refreshLogin replays
 * the saved credentials against the login endpoint and feeds the reply back through saveUser or
 * markNotVip. EventBus events tell listeners when the user changed or when a refresh started or
 * ended. AppConfig.nonVipMode is cleared whenever a VIP user is loaded or saved, and only logout
 * sets it again.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanlavo.autograph.App;
import com.lanlavo.autograph.entity.event.EventBusBean;
import com.lanlavo.autograph.loginAndVip.model.ApiModel;
import com.lanlavo.autograph.loginAndVip.model.User;
import com.lanlavo.autograph.loginAndVip.model.UserEvent;
import com.lanlavo.autograph.loginAndVip.model.UserRefreshEvent;

import app.base.common.config.AppConfig;
import dispatch.net.request.Http;
import io.reactivex.rxjava3.observers.DisposableObserver;
import org.greenrobot.eventbus.EventBus;

import com.lanlavo.autograph.R;

public class UserManager {

    /**
     * Holder class: INSTANCE is built when Holder is first loaded, which happens on the first
     * getInstance call.
     */
    public static final class Holder {
        public static final UserManager INSTANCE = new UserManager();

        public static UserManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Null means logged out; the getters below return an empty string, false or 0 in that case.
     */
    public User currentUser;  // 从 SharedPreferences 反序列化的用户

    public static UserManager getInstance() {
        return Holder.getInstance();
    }

    public UserManager() {}

    /**
     * 从本地 SharedPreferences 加载 User
     */
    public void loadUser(boolean refreshLogin) {
        SharedPreferences sp = App.getInstance()
                .getSharedPreferences("userShared", Context.MODE_PRIVATE);
        String userId = sp.getString("user", "");
        try {
            // An empty stored value yields null. On malformed JSON the exception skips this
            // assignment, so currentUser keeps its previous value.
            currentUser = new Gson().fromJson(userId, User.class);
            if (currentUser != null){
                // This only clears nonVipMode; a non-VIP user here leaves the flag as it was.
                if (currentUser.getIsVip()==1){
                    AppConfig.nonVipMode = false;
                }
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (refreshLogin) refreshLogin();
    }
    /**
     * 用已保存的账号密码重新登录，刷新本地用户信息
     */
    public final void refreshLogin() {
        // Does nothing without a current user that holds a saved password, so no refresh events
        // are posted in that case.
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getPassword())) {
            Http params = Http.post("api/doLoginOnNew");
            params.addParam("appid", "YOUR_APP_ID");
            params.addParam("username", currentUser.getUsername());
            params.addParam("pwd", currentUser.getPassword());
            params.addParam("loginType", currentUser.getLoginType());
            params.addParam("appname", App.getInstance().getString(R.string.app_name));
            params.addParam("packageName", App.getInstance().getPackageName());
            params.asClass(ApiModel.class).doOnSubscribe(d -> EventBus.getDefault().post(new UserRefreshEvent()))
                    .subscribe(new DisposableObserver<ApiModel>() {
                @Override
                public void onNext(ApiModel t) {
                    // Code 200 saves the returned user with the local password carried over, which
                    // posts UserEvent. Code -1 only drops the VIP flag, without an event. Any
                    // other code changes nothing.
                    if (t.getCode() == 200){
                        User user = t.getObj();
                        user.setPassword(getUser().getPassword());
                        UserManager.getInstance().saveUser(user);
                    }else if (t.getCode() == -1){
                        UserManager.getInstance().markNotVip();
                    }
                }

                @Override
                public void onComplete() {
                    EventBus.getDefault().post(new UserRefreshEvent());
                }

                @Override
                public void onError(Throwable e) {
                    // An error posts EventBusBean 99997 in place of the completing
                    // UserRefreshEvent.
                    EventBus.getDefault().post(new EventBusBean(99997));
                }
            });
        }
    }
    public String getVipType(){
        if (currentUser==null) return "";
        return currentUser.getVipType();
    }

    public String getUserId(){
        if (currentUser==null) return "";
        return currentUser.getId();
    }

    /**
     * 从本地重新加载用户并刷新登录
     */
    public void reloadUser(){
        loadUser(true);
    }

    public void updateUser(User newUser){
        // Requires a current user, because the password is copied from it. reloadUser then
        // re-reads the preferences and starts a network refresh.
        newUser.setPassword(getUser().getPassword());
        saveUser(newUser);
        reloadUser();
    }

    public boolean isVip(){
        if (currentUser==null) return false;
        return currentUser.getIsVip()==1;
    }
    public String getOrderNo(){
        if (currentUser==null) return "";
        return currentUser.getOrderNo();
    }
    public User getUser(){
        return currentUser;
    }
    public void saveUser(User user){
        saveUser(user, true);
    }
    public final void saveUser(User user, boolean postEvent) {
        if (user == null) {
            return;
        }
        try {
            SharedPreferences sp = App.getInstance()
                    .getSharedPreferences("userShared", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            // Memory is updated before the asynchronous apply, and UserEvent is still posted if
            // persisting threw.
            currentUser = user;
            if (user.getIsVip() == 1){
                AppConfig.nonVipMode = false;
            }
            editor.putString("user", new Gson().toJson(user));
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (postEvent) {
            EventBus.getDefault()
                    .post(new UserEvent());
        }
    }

    public boolean isLoggedIn() {
        return currentUser != null;
    }

    public int getVipTimes(){
        if (currentUser == null) {
            // Only the synchronous preference load helps here, because the login refresh it starts
            // finishes later. A non-numeric vipTimes also yields 0.
            reloadUser();
            if (currentUser == null) {
                return 0;
            }
        }
        if(!TextUtils.isEmpty(currentUser.vipTimes)){
            try {
                return Integer.parseInt(currentUser.vipTimes);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    public void markNotVip(){
        User u = getUser();
        u.setIsVip(0);
        // Saved without posting UserEvent; this requires a current user.
        saveUser(u, false);
    }

    public void logout() {
        AppConfig.nonVipMode = true;
        currentUser = null;
        SharedPreferences sp = App.getInstance()
                .getSharedPreferences("userShared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Writes an empty string rather than removing the key, and loadUser later reads that back
        // as no user.
        editor.putString("user", "");
        editor.apply();
        EventBus
                .getDefault()
                .post(new UserEvent());
        QuickLoginManager.getInstance().clearCache();
    }
}
