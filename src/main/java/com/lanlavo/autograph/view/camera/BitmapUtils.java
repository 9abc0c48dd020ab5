/*
 * Returns a new bitmap rotated by the given degrees with filtering; at 90 or 270 degrees,
 * 4000x3000 becomes 3000x4000.
 */
package com.lanlavo.autograph.view.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {

    /**
     * 把拍到的照片旋转 degrees 度
     */
    public static Bitmap setTakePicktrueOrientation(int degrees, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
