// Stand-in for Huawei HMS account's com.huawei.hms.support.account.request.AccountAuthParamsHelper (HMS is not served here).
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {
    private final AccountAuthParams params;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        this.params = params;
    }

    public AccountAuthParams createParams() {
        return params;
    }
}
