// Stand-in for the 7moor chat SDK's com.moor.imkf.requesturl.RequestUrl (not served here). Records the server choice.
package com.moor.imkf.requesturl;

public class RequestUrl {
    public static final int TENCENT_REQUEST = 1;
    public static int requestBasic;

    public static void setRequestBasic(int type) {
        requestBasic = type;
    }
}
