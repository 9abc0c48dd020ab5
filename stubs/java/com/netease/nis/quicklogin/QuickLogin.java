// Stand-in for NetEase quick login's com.netease.nis.quicklogin.QuickLogin (not served here).
// There is no carrier SDK here, so prefetching the number and one-pass login both fail with NO_CARRIER.
package com.netease.nis.quicklogin;

import android.content.Context;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class QuickLogin {
    public static final String NO_CARRIER = "未检测到运营商，无法使用本机号码一键登录";
    private static QuickLogin instance;

    public static QuickLogin getInstance(Context context, String businessId) {
        if (instance == null) instance = new QuickLogin();
        return instance;
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        // Fails synchronously with an empty YDToken; the SDK answers asynchronously after asking
        // the carrier.
        listener.onGetMobileNumberError("", NO_CARRIER);
    }

    public void onePass(QuickLoginTokenListener listener) {
        listener.onGetTokenError("", NO_CARRIER);
    }

    public void quitActivity() {
    }

    public void clearScripCache(Context context) {
    }
}
