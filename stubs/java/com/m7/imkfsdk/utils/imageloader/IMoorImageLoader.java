// Stand-in for the 7moor chat SDK's image-loader interface (not served here).
package com.m7.imkfsdk.utils.imageloader;

import android.content.Context;
import android.widget.ImageView;

public interface IMoorImageLoader {
    void loadImage(Context context, String url, ImageView imageView);
}
