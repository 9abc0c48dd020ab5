// Stand-in for the 7moor chat SDK's com.m7.imkfsdk.KfStartHelper (not served here).
// No chat server: it records what it is given.
package com.m7.imkfsdk;

import com.m7.imkfsdk.utils.imageloader.IMoorImageLoader;

public class KfStartHelper {
    private static final KfStartHelper INSTANCE = new KfStartHelper();

    public IMoorImageLoader imageLoader;
    public String accessId;
    public String userName;
    public String userId;

    public static KfStartHelper getInstance() {
        return INSTANCE;
    }

    public void setImageLoader(IMoorImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void initSdkChat(String accessId, String userName, String userId) {
        this.accessId = accessId;
        this.userName = userName;
        this.userId = userId;
    }
}
