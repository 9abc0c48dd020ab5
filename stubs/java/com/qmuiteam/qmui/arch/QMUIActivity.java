// Stand-in for QMUI arch's com.qmuiteam.qmui.arch.QMUIActivity (not served): an AppCompatActivity
// whose back press goes through the overridable doOnBackPressed().
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {

    /**
     * 返回键处理，默认执行普通的返回
     */
    protected void doOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onBackPressed() {
        doOnBackPressed();
    }
}
