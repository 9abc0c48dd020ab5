/* Stand-in for the Doodle library's cn.hzw.doodle.DoodleSelectableItemBase (not served): location, size and selection of an item. */
package cn.hzw.doodle;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;

public abstract class DoodleSelectableItemBase implements IDoodleSelectableItem {

    private final IDoodle mDoodle;
    private final PointF mLocation = new PointF();
    private float mSize;
    private boolean mSelected;

    DoodleSelectableItemBase(IDoodle doodle, float size, float x, float y) {
        mDoodle = doodle;
        mSize = size;
        mLocation.set(x, y);
    }

    /** 条目相对自身左上角的范围 */
    protected abstract void resetBounds(RectF rect);

    /** 以自身左上角为原点绘制 */
    protected abstract void doDraw(Canvas canvas);

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(mLocation.x, mLocation.y);
        doDraw(canvas);
        canvas.restore();
    }

    @Override
    public RectF getBounds() {
        RectF rect = new RectF();
        resetBounds(rect);
        rect.offset(mLocation.x, mLocation.y);
        return rect;
    }

    @Override
    public boolean contains(float x, float y) {
        return getBounds().contains(x, y);
    }

    @Override
    public void setLocation(float x, float y) {
        mLocation.set(x, y);
        mDoodle.refresh();
    }

    @Override
    public PointF getLocation() {
        return mLocation;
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
    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }
}
