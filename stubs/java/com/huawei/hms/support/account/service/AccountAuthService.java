// Stand-in for Huawei HMS account's com.huawei.hms.support.account.service.AccountAuthService.
// There is no HMS Core here: every sign-in fails with an ApiException.
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;

public class AccountAuthService {
    public Task<AuthAccount> silentSignIn() {
        // Always fails here; HMS signs in silently when already authorized.
        return AccountAuthManager.parseAuthResultFromIntent(null);
    }

    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.signIn");
    }
}
