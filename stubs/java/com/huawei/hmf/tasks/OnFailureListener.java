// Stand-in for Huawei HMS's com.huawei.hmf.tasks.OnFailureListener (HMS is not served here).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
