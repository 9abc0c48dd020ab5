// Stand-in for Huawei HMS account's com.huawei.hms.support.account.request.AccountAuthParams (HMS is not served here).
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams();
}
