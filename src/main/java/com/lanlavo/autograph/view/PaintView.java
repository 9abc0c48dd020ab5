/*
 * Collects finger strokes as paths, each paired with a copy of the current paint, and draws them
 * all on every redraw. A down event starts a path and snapshots the paint, moves extend it, and up
 * or cancel ends it. The step callback reports the first stroke and every reset. getBitmap
 * measures the union of all strokes, widened by half the stroke width, and renders them into a
 * transparent bitmap cropped to that area and scaled.
 */
package com.lanlavo.autograph.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 签名板：手写笔画，可换颜色、清空，导出时按笔画范围裁剪
 */
public class PaintView extends View {

    public interface StepCallback {
        /**
         * 清空时为 true（显示签名提示），第一笔落下时为 false
         */
        void onStep(boolean empty);
    }

    /**
     * mPaths and mPaints are parallel lists: index i of one pairs with index i of the other, so
     * they are added to and cleared together.
     */
    private final List<Path> mPaths = new ArrayList<>();
    private final List<Paint> mPaints = new ArrayList<>();
    /**
     * Template paint. Each stroke copies it, so a color change affects only strokes started
     * afterwards.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The stroke in progress. It is null between an up or cancel and the next down, so stray moves
     * are ignored.
     */
    private Path mPath;
    private StepCallback mStepCallback;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // 4 dp in pixels; on a display with density 3 this is 12 px.
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.BLACK);
    }

    public int getPaintColor() {
        return mPaint.getColor();
    }

    public void setPaintColor(int color) {
        mPaint.setColor(color);
    }

    public void setStepCallback(StepCallback callback) {
        mStepCallback = callback;
    }

    public boolean isEmpty() {
        return mPaths.isEmpty();
    }

    /**
     * Also reports an empty pad through onStep(true), even if the pad was already empty.
     */
    public void reset() {
        mPaths.clear();
        mPaints.clear();
        mPath = null;
        invalidate();
        if (mStepCallback != null) {
            mStepCallback.onStep(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPath = new Path();
                mPath.moveTo(event.getX(), event.getY());
                // A line to the same point makes a single tap draw a round dot instead of nothing.
                mPath.lineTo(event.getX(), event.getY());
                mPaths.add(mPath);
                // 每一笔保留落笔时的颜色
                mPaints.add(new Paint(mPaint));
                // Fires only when this stroke is the first since the last reset; later strokes do
                // not notify.
                if (mPaths.size() == 1 && mStepCallback != null) {
                    mStepCallback.onStep(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPath != null) {
                    mPath.lineTo(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPath = null;
                break;
        }
        invalidate();
        // Returning true for every action keeps the move and up events coming after the down.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < mPaths.size(); i++) {
            canvas.drawPath(mPaths.get(i), mPaints.get(i));
        }
    }

    /**
     * 签名图片：裁剪到笔画范围，按 scale 缩放，背景透明
     */
    public Bitmap getBitmap(float scale) {
        // bounds starts empty, so the first non-empty stroke rectangle replaces it in the union,
        // and later ones only widen it.
        RectF bounds = new RectF();
        RectF rect = new RectF();
        for (int i = 0; i < mPaths.size(); i++) {
            mPaths.get(i).computeBounds(rect, true);
            // Widening by half the stroke width keeps round caps and edges inside the crop. A
            // tap's zero-size path becomes a square one stroke wide.
            float half = mPaints.get(i).getStrokeWidth() / 2;
            rect.inset(-half, -half);
            bounds.union(rect);
        }
        // With no strokes, bounds stays empty and the minimum of 1 gives a 1x1 bitmap. Strokes
        // spanning 200x80 px at scale 0.5 give a 100x40 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(bounds.width() * scale)),
                Math.max(1, Math.round(bounds.height() * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        // The translate is applied to points before the scale, so the bounds' top-left corner
        // lands at 0,0 of the scaled bitmap.
        canvas.translate(-bounds.left, -bounds.top);
        for (int i = 0; i < mPaths.size(); i++) {
            canvas.drawPath(mPaths.get(i), mPaints.get(i));
        }
        return bitmap;
    }
}
