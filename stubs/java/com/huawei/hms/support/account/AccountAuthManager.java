// Stand-in for Huawei HMS account's com.huawei.hms.support.account.AccountAuthManager.
// There is no HMS Core here: every sign-in result is a failed task with an ApiException.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public class AccountAuthManager {
    /** HMS Core 未安装 */
    public static final int SERVICE_MISSING = 1;

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        // Ignores data and always fails; HMS reads the sign-in result from the intent.
        return new Task<>(null, new ApiException(SERVICE_MISSING, "HMS Core is not installed"));
    }

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService();
    }
}
