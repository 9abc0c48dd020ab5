/* Stand-in for the Doodle library (cn.hzw.doodle, not served): board callbacks. */
package cn.hzw.doodle;

import android.graphics.Bitmap;

import cn.hzw.doodle.core.IDoodle;

public interface IDoodleListener {

    /** save() 把所有条目画到图片上之后回调 */
    void onSaved(IDoodle doodle, Bitmap doodleBitmap, Runnable callback);

    /** 画板第一次得到尺寸之后回调 */
    void onReady(IDoodle doodle);
}
