// Stand-in for the 7moor chat SDK's com.moor.imkf.utils.YKFUtils (not served here). Records the application.
package com.moor.imkf.utils;

import android.app.Application;

public class YKFUtils {
    public static Application application;

    public static void init(Application app) {
        application = app;
    }
}
