// Stand-in for the carrier one-click-login SDK's SDKManager (used with NetEase quick login; not served here).
// There is no carrier connection to release.
package com.sdk.Unicorn.base.module.manager;

import android.content.Context;

public class SDKManager {
    public static void releaseConnect(Context context) {
    }
}
