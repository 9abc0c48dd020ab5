/*
 * Stand-in for SmartCropper's me.pqpo.smartcropperlib.view.CropImageView (not served): an ImageView holding the
 * bitmap to crop, with a crop rectangle in image coordinates (the whole image at first, no edge detection)
 * whose corners touch can drag, and crop() returning that region of the bitmap.
 */
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private final RectF mCropRect = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTouchRadius;
    private Bitmap mBitmap;
    private boolean mDragging, mDragLeft, mDragTop;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        mTouchRadius = 24 * density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * density);
        mPaint.setColor(Color.parseColor("#3B94FE"));
    }

    /** 设置要裁剪的图片，裁剪区域重置为整张图 */
    public void setImageToCrop(Bitmap bitmap) {
        mBitmap = bitmap;
        mCropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        setImageBitmap(bitmap);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** 裁剪出选中区域 */
    public Bitmap crop() {
        Rect rect = new Rect();
        mCropRect.round(rect);
        // Cuts an axis-aligned rectangle of the bitmap; SmartCropper instead warps its four-point
        // selection with a perspective transform.
        return Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    /** 图片坐标到 View 坐标的矩阵 */
    private Matrix imageToView() {
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.preScale(getDrawable().getIntrinsicWidth() * 1f / mBitmap.getWidth(),
                getDrawable().getIntrinsicHeight() * 1f / mBitmap.getHeight());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || getDrawable() == null) {
            return;
        }
        RectF rect = new RectF();
        imageToView().mapRect(rect, mCropRect);
        canvas.drawRect(rect, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || getDrawable() == null) {
            return false;
        }
        Matrix toImage = new Matrix();
        imageToView().invert(toImage);
        float[] point = {event.getX(), event.getY()};
        toImage.mapPoints(point);
        float x = point[0], y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 按下点离哪个角最近就拖哪个角，超出触摸半径则不拖
                mDragLeft = Math.abs(x - mCropRect.left) < Math.abs(x - mCropRect.right);
                mDragTop = Math.abs(y - mCropRect.top) < Math.abs(y - mCropRect.bottom);
                float cornerX = mDragLeft ? mCropRect.left : mCropRect.right;
                float cornerY = mDragTop ? mCropRect.top : mCropRect.bottom;
                mDragging = Math.hypot(x - cornerX, y - cornerY) <= toImage.mapRadius(mTouchRadius);
                return mDragging;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    x = Math.max(0, Math.min(x, mBitmap.getWidth()));
                    y = Math.max(0, Math.min(y, mBitmap.getHeight()));
                    // A dragged corner moves two edges of the rectangle, so the selection stays
                    // rectangular; SmartCropper moves each of its four points on its own.
                    if (mDragLeft) {
                        mCropRect.left = Math.min(x, mCropRect.right - 1);
                    } else {
                        mCropRect.right = Math.max(x, mCropRect.left + 1);
                    }
                    if (mDragTop) {
                        mCropRect.top = Math.min(y, mCropRect.bottom - 1);
                    } else {
                        mCropRect.bottom = Math.max(y, mCropRect.top + 1);
                    }
                    invalidate();
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
        }
        return false;
    }
}
