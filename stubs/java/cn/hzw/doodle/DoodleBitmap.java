/* Stand-in for the Doodle library's cn.hzw.doodle.DoodleBitmap (not served): an image item, `size` wide, keeping its aspect ratio. */
package cn.hzw.doodle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.hzw.doodle.core.IDoodle;

public class DoodleBitmap extends DoodleSelectableItemBase {

    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mDstRect = new RectF();

    public DoodleBitmap(IDoodle doodle, Bitmap bitmap, float size, float x, float y) {
        super(doodle, size, x, y);
        mBitmap = bitmap;
    }

    @Override
    protected void resetBounds(RectF rect) {
        rect.set(0, 0, getSize(), getSize() * mBitmap.getHeight() / mBitmap.getWidth());
    }

    @Override
    protected void doDraw(Canvas canvas) {
        resetBounds(mDstRect);
        canvas.drawBitmap(mBitmap, null, mDstRect, mPaint);
    }
}
