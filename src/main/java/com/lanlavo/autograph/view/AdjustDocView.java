/*
 * Displays an image drawable with one colour filter at a time, fitted and centred in the view, and
 * can render the same filter into a full-size bitmap. toGray, toBlackWhite, toNostalgia,
 * setBrightness and setTypeNone record the filter in mType, put the matching
 * ColorMatrixColorFilter on mPaint and request a redraw. onDraw then scales the drawable's bitmap
 * and paints it with mPaint. getAdjustBitmap reads mType and rebuilds the same matrix on a fresh
 * Paint for the unscaled bitmap, so its result follows whichever setter ran last. Only a
 * BitmapDrawable is shown or filtered; any other drawable yields nothing.
 */
package com.lanlavo.autograph.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 图片调整
 */
public class AdjustDocView extends AppCompatImageView {

    /**
     * Filter kinds held in mType: the setters write them, and getType and getAdjustBitmap read
     * them. getAdjustBitmap treats any value not listed here like TYPE_NONE.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_GRAY = 1;
    public static final int TYPE_BLACK_WHITE = 2;
    public static final int TYPE_NOSTALGIA = 3;
    public static final int TYPE_BRIGHTNESS = 4;
    /**
     * 黑白滤镜
     */
    private static final float[] BLACK_WHITE = {0.8f, 1.6f, 0.2f, 0, -163.9f, 0.8f, 1.6f, 0.2f, 0, -163.9f
            , 0.8f, 1.6f, 0.2f, 0, -163.9f, 0, 0, 0, 1.0f, 0};
    /**
     * 怀旧滤镜
     */
    private static final float[] NOSTALGIA = {0.71f, 0.20f, 0, 0, 60f, 0, 0.94f, 0, 0, 60f, 0, 0, 0.62f, 0, 60f,
            0, 0, 0, 1, 0};

    /**
     * Shared by every onDraw call; the setters swap its colour filter, so the on-screen look is
     * whatever filter was set last.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mType = TYPE_NONE;
    /**
     * Offset added to each of R, G and B on the 0 to 255 scale when mType is TYPE_BRIGHTNESS, and
     * a negative value darkens. The other types ignore it.
     */
    private float mBrightness = 0f;

    public AdjustDocView(Context context) {
        super(context);
    }

    public AdjustDocView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustDocView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 创建一个黑白图
     */
    private Bitmap getBlackWhiteBitmap() {
        // 获取原始bitmap
        Bitmap origin = getOriginalBitmap();
        // Without a BitmapDrawable there is nothing to filter, so getAdjustBitmap passes this null
        // on to its caller.
        if (origin == null) {
            return null;
        }
        // The copy has the source's full pixel size, not the scaled size shown on screen, and a
        // new bitmap is made on every call.
        Bitmap bmp = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // ColorMatrix reads the 20 values as four rows of five, one row per output channel R, G,
        // B, A. Each row weights R, G, B and A, adds its fifth value, and the result is clamped to
        // 0..255.
        colorMatrix.set(BLACK_WHITE);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(origin, 0, 0, paint);
        return bmp;
    }

    /**
     * 创建一个明暗度调整图
     */
    private Bitmap getBrightnessBitmap() {
        // 获取原始bitmap
        Bitmap origin = getOriginalBitmap();
        if (origin == null) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        ColorMatrix cMatrix = new ColorMatrix();
        // Identity matrix with mBrightness in each colour row's offset column. With mBrightness
        // 40, a pixel (220, 100, 10) becomes (255, 140, 50), because red 260 is clamped to 255,
        // and alpha is unchanged.
        float[] mat = new float[]{
                1, 0, 0, 0, mBrightness,
                0, 1, 0, 0, mBrightness,
                0, 0, 1, 0, mBrightness,
                0, 0, 0, 1, 0};
        cMatrix.set(mat);
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        canvas.drawBitmap(origin, 0, 0, paint);
        return bmp;
    }

    /**
     * 创建一个灰度图
     */
    public Bitmap getGrayBitmap() {
        // 获取原始bitmap
        Bitmap origin = getOriginalBitmap();
        if (origin == null) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 gives all three colour rows the same weights, so R, G and B come out equal
        // and the result is grey.
        colorMatrix.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(origin, 0, 0, paint);
        return bmp;
    }

    /**
     * 创建一个怀旧图
     */
    private Bitmap getNostalgiaBitmap() {
        // 获取原始bitmap
        Bitmap origin = getOriginalBitmap();
        if (origin == null) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(NOSTALGIA);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(origin, 0, 0, paint);
        return bmp;
    }

    /**
     * 返回原始bitmap
     */
    private Bitmap getOriginalBitmap() {
        // Any other drawable type, or no drawable at all, gives null, and that stops both drawing
        // and filtering.
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    /**
     * 获取滤镜调整好的bitmap
     * @return Bitmap
     */
    public Bitmap getAdjustBitmap() {
        // Builds the filter again on the original bitmap instead of reading mPaint, so the result
        // is full resolution. TYPE_NONE and unknown types return the original bitmap with no new
        // bitmap made.
        switch (mType) {
            case TYPE_GRAY:
                return getGrayBitmap();
            case TYPE_BLACK_WHITE:
                return getBlackWhiteBitmap();
            case TYPE_NOSTALGIA:
                return getNostalgiaBitmap();
            case TYPE_BRIGHTNESS:
                return getBrightnessBitmap();
            default:
                return getOriginalBitmap();
        }
    }

    /**
     * 获取滤镜类型
     */
    public int getType() {
        return mType;
    }

    /**
     * 重置为无滤镜
     */
    public void setTypeNone() {
        // 设为无色彩
        mType = TYPE_NONE;
        mBrightness = 0;
        // With no filter, onDraw paints the bitmap in its own colours. postInvalidate also allows
        // the call from a thread other than the UI thread.
        mPaint.setColorFilter(null);
        postInvalidate();
    }

    /**
     * 明暗度调整
     */
    public void setBrightness(float brightness) {
        // Returns early only when both the type and the value already match, so going back to an
        // earlier brightness after another filter still rebuilds the filter.
        if (mType == TYPE_BRIGHTNESS && mBrightness == brightness) {
            return;
        }
        mType = TYPE_BRIGHTNESS;
        mBrightness = brightness;
        mPaint.setColorFilter(null);
        ColorMatrix cMatrix = new ColorMatrix();
        // Same matrix that getBrightnessBitmap builds, so the screen and the exported bitmap
        // agree.
        float[] mat = new float[]{
                1, 0, 0, 0, mBrightness,
                0, 1, 0, 0, mBrightness,
                0, 0, 1, 0, mBrightness,
                0, 0, 0, 1, 0};
        cMatrix.set(mat);
        mPaint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw is not called, so doDraw's output takes the place of the ImageView's own
        // drawing of the drawable.
        doDraw(canvas);
    }

    /**
     * 绘制当前bitmap
     */
    private void doDraw(Canvas canvas) {
        final Bitmap bitmap = getOriginalBitmap();
        if (bitmap == null) {
            return;
        }
        // 计算显示比例
        float r = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        Size showRect;
        // Comparing the bitmap's width-to-height ratio with the view's decides which side fills
        // the view. A 400x200 bitmap (ratio 2) in a 300x300 view becomes 300x150, and a 200x400
        // one becomes 150x300, so the image is never stretched.
        if (r > getWidth() * 1.0f / getHeight()) {
            // 横图（宁可高度剩余也不要宽度剩余）
            showRect = new Size(getWidth(), (int) (getWidth() / r));
        } else {
            // 竖图
            showRect = new Size((int) (getHeight() * r), getHeight());
        }
        Bitmap showBitmap = Bitmap.createScaledBitmap(bitmap, showRect.getWidth(), showRect.getHeight(), true);
        // Drawn with mPaint so the current filter applies. For 300x150 in a 300x300 view the
        // offsets are (0, 75), which centres the image.
        canvas.drawBitmap(showBitmap, (getWidth() - showRect.getWidth()) / 2f, (getHeight() - showRect.getHeight()) / 2f, mPaint);
    }

    /**
     * 改变为灰色
     */
    public void toGray() {
        // Returning early stops a repeated call from rebuilding the same filter and redrawing.
        if (mType == TYPE_GRAY) {
            return;
        }
        // 设为灰色
        mType = TYPE_GRAY;
        mPaint.setColorFilter(null);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        mPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        postInvalidate();
    }

    /**
     * 改变为黑白
     */
    public void toBlackWhite() {
        if (mType == TYPE_BLACK_WHITE) {
            return;
        }
        mType = TYPE_BLACK_WHITE;
        mPaint.setColorFilter(null);
        ColorMatrix colorMatrix = new ColorMatrix();
        // Uses the same BLACK_WHITE array as getBlackWhiteBitmap, so editing it changes both the
        // preview and the exported bitmap.
        colorMatrix.set(BLACK_WHITE);
        mPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        postInvalidate();
    }

    /**
     * 改变为怀旧风格
     */
    public void toNostalgia() {
        if (mType == TYPE_NOSTALGIA) {
            return;
        }
        mType = TYPE_NOSTALGIA;
        mPaint.setColorFilter(null);
        ColorMatrix colorMatrix = new ColorMatrix();
        // Shares NOSTALGIA with getNostalgiaBitmap, so the preview and the export stay alike.
        colorMatrix.set(NOSTALGIA);
        mPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        postInvalidate();
    }

}
