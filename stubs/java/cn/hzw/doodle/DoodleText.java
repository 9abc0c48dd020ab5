/* Stand-in for the Doodle library's cn.hzw.doodle.DoodleText (not served): a text item, `size` its text size. */
package cn.hzw.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.hzw.doodle.core.IDoodle;

public class DoodleText extends DoodleSelectableItemBase {

    private final String mText;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DoodleText(IDoodle doodle, String text, float size, DoodleColor color, float x, float y) {
        super(doodle, size, x, y);
        mText = text;
        mPaint.setColor(color.getColor());
    }

    @Override
    protected void resetBounds(RectF rect) {
        mPaint.setTextSize(getSize());
        rect.set(0, 0, mPaint.measureText(mText), mPaint.descent() - mPaint.ascent());
    }

    @Override
    protected void doDraw(Canvas canvas) {
        mPaint.setTextSize(getSize());
        canvas.drawText(mText, 0, -mPaint.ascent(), mPaint);
    }
}
