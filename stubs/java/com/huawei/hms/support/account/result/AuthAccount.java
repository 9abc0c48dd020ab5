// Stand-in for Huawei HMS account's com.huawei.hms.support.account.result.AuthAccount (HMS is not served here).
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private String displayName;
    private String openId;

    public String getDisplayName() {
        return displayName;
    }

    public String getOpenId() {
        return openId;
    }
}
