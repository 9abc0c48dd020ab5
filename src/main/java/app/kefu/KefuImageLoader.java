/*
 * Lets the customer-service chat SDK load images by passing each url and target view straight to
 * Glide with the given context.
 */
package app.kefu;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.m7.imkfsdk.utils.imageloader.IMoorImageLoader;

/**
 * 客服聊天的图片加载（Glide）
 */
public class KefuImageLoader implements IMoorImageLoader {
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
