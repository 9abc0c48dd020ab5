// Stand-in for the Umeng SDK's com.umeng.analytics.MobclickAgent (not served): records the page collection mode.
package com.umeng.analytics;

public final class MobclickAgent {

    public enum PageMode {
        /**
         * Umeng has MANUAL too; not here.
         */
        AUTO
    }

    public static PageMode pageCollectionMode;

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageCollectionMode = mode;
    }
}
