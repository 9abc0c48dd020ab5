/* Stand-in for the Doodle library's cn.hzw.doodle.DoodlePath (not served): a hand-written stroke in the board's colour and size. */
package cn.hzw.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleItem;

public class DoodlePath implements IDoodleItem {

    private final IDoodle mDoodle;
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mSize;

    DoodlePath(IDoodle doodle, float x, float y) {
        mDoodle = doodle;
        mSize = doodle.getSize();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(doodle.getColor().getColor());
        mPath.moveTo(x, y);
        mPath.lineTo(x, y);
    }

    void lineTo(float x, float y) {
        mPath.lineTo(x, y);
        mDoodle.refresh();
    }

    @Override
    public void setSize(float size) {
        mSize = size;
        mDoodle.refresh();
    }

    @Override
    public float getSize() {
        return mSize;
    }

    @Override
    public void draw(Canvas canvas) {
        mPaint.setStrokeWidth(mSize);
        canvas.drawPath(mPath, mPaint);
    }
}
