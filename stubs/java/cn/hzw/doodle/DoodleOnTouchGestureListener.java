/*
 * Stand-in for the Doodle library's cn.hzw.doodle.DoodleOnTouchGestureListener (not served): with the BRUSH
 * pen outside edit mode a drag draws a stroke (a tap a dot); otherwise a tap selects the top item under it,
 * clears the selection or asks to create an item, and a drag moves the item under the finger.
 */
package cn.hzw.doodle;

import android.graphics.PointF;

import java.util.List;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodleSelectableItem;

public class DoodleOnTouchGestureListener {

    public interface ISelectionListener {

        void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected);

        void onCreateSelectableItem(IDoodle doodle, float x, float y);
    }

    private final DoodleView mDoodle;
    private final ISelectionListener mSelectionListener;
    private IDoodleSelectableItem mSelectedItem;
    private DoodlePath mCurrPath;
    private boolean mMovingItem;
    private float mLastX, mLastY;

    public DoodleOnTouchGestureListener(DoodleView doodle, ISelectionListener listener) {
        mDoodle = doodle;
        mSelectionListener = listener;
    }

    public void setSelectedItem(IDoodleSelectableItem selectedItem) {
        IDoodleSelectableItem old = mSelectedItem;
        mSelectedItem = selectedItem;
        if (old != null) {
            old.setSelected(false);
            mSelectionListener.onSelectedItem(mDoodle, old, false);
        }
        if (selectedItem != null) {
            selectedItem.setSelected(true);
            mSelectionListener.onSelectedItem(mDoodle, selectedItem, true);
        }
        mDoodle.refresh();
    }

    public IDoodleSelectableItem getSelectedItem() {
        return mSelectedItem;
    }

    private boolean isDrawing() {
        return !mDoodle.isEditMode() && mDoodle.getPen() == DoodlePen.BRUSH;
    }

    /** 图片坐标 (x, y) 处最上层的可选条目 */
    private IDoodleSelectableItem findItem(float x, float y) {
        List<IDoodleItem> items = mDoodle.getAllItem();
        for (int i = items.size() - 1; i >= 0; i--) {
            IDoodleItem item = items.get(i);
            if (item instanceof IDoodleSelectableItem && ((IDoodleSelectableItem) item).contains(x, y)) {
                return (IDoodleSelectableItem) item;
            }
        }
        return null;
    }

    void onSingleTapUp(float touchX, float touchY) {
        float x = mDoodle.toX(touchX), y = mDoodle.toY(touchY);
        if (isDrawing()) {
            mDoodle.addItem(new DoodlePath(mDoodle, x, y));
            return;
        }
        IDoodleSelectableItem item = findItem(x, y);
        if (item != null) {
            setSelectedItem(item);
        } else if (mSelectedItem != null) {
            setSelectedItem(null);
        } else {
            mSelectionListener.onCreateSelectableItem(mDoodle, x, y);
        }
    }

    void onScrollBegin(float touchX, float touchY) {
        float x = mDoodle.toX(touchX), y = mDoodle.toY(touchY);
        if (isDrawing()) {
            mCurrPath = new DoodlePath(mDoodle, x, y);
            mDoodle.addItem(mCurrPath);
            return;
        }
        IDoodleSelectableItem item = findItem(x, y);
        if (item != null && item != mSelectedItem) {
            setSelectedItem(item);
        }
        mMovingItem = item != null;
        mLastX = x;
        mLastY = y;
    }

    void onScroll(float touchX, float touchY) {
        float x = mDoodle.toX(touchX), y = mDoodle.toY(touchY);
        if (mCurrPath != null) {
            mCurrPath.lineTo(x, y);
        } else if (mMovingItem && mSelectedItem != null) {
            PointF location = mSelectedItem.getLocation();
            mSelectedItem.setLocation(location.x + x - mLastX, location.y + y - mLastY);
            mLastX = x;
            mLastY = y;
        }
    }

    void onScrollEnd() {
        mCurrPath = null;
        mMovingItem = false;
    }
}
