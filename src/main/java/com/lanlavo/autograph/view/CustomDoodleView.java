/*
 * Extends the doodle library's view so that item changes and selection are reported to one
 * Listener. The constructor installs a gesture listener whose selection callbacks remember the
 * chosen item and forward events. Each item-changing override calls the library first and then
 * refreshUndoAnRedo, so the undo and redo flags follow every add, remove, reorder, clear, undo and
 * redo. Removing, clearing, undoing, redoing and changing the pen also clear the selection.
 */
package com.lanlavo.autograph.view;

import cn.hzw.doodle.DoodleBitmap;
import cn.hzw.doodle.DoodleOnTouchGestureListener;
import cn.hzw.doodle.DoodleText;
import cn.hzw.doodle.DoodleTouchDetector;
import cn.hzw.doodle.IDoodleListener;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleSelectableItem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodleView;

@SuppressLint("ViewConstructor")
public class CustomDoodleView extends DoodleView {

    private static final String TAG = CustomDoodleView.class.getSimpleName();
    /**
     * Kept so the overrides below can set or clear the selection on the same listener that handles
     * touches.
     */
    private final DoodleOnTouchGestureListener mTouchGestureListener;
    private Listener mListener;

    /**
     * Last item passed to onSelectedItem, stored on both select and deselect and not reset when
     * that item is removed. removeSelectableItem acts on it.
     */
    private IDoodleSelectableItem mSelectableItem = null;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public CustomDoodleView(Context context, Bitmap bitmap, IDoodleListener doodleListener) {
        super(context, bitmap, doodleListener);

        mTouchGestureListener = new DoodleOnTouchGestureListener(this, new DoodleOnTouchGestureListener.ISelectionListener() {
            @Override
            public void onCreateSelectableItem(IDoodle doodle, float x, float y) {
                Log.d(TAG, "onCreateSelectableItem: ");
                if (mListener != null) {
                    mListener.createItem(x, y);
                }
            }

            @Override
            public void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected) {
                Log.d(TAG, "onSelectedItem: ");
                mSelectableItem = selectableItem;
                if (mListener != null) {
                    mListener.selectItem(selectableItem, selected);
                }
            }
        });
        setDefaultTouchDetector(new DoodleTouchDetector(context, mTouchGestureListener));
    }

    /**
     * Redo is enabled when the redo count is above zero, and undo is enabled when the canvas holds
     * any item. With no listener set, neither count is read.
     */
    private void refreshUndoAnRedo() {
        if (mListener != null) {
            mListener.redo(getRedoItemCount() > 0);
            mListener.undo(getItemCount() > 0);
        }
    }

    @Override
    public void addItem(IDoodleItem doodleItem) {
        Log.d(TAG, "addItem: ");
        super.addItem(doodleItem);
        refreshUndoAnRedo();
    }

    @Override
    public void bottomItem(IDoodleItem doodleItem) {
        Log.d(TAG, "bottomItem: ");
        super.bottomItem(doodleItem);
        refreshUndoAnRedo();
    }

    @Override
    public void clear() {
        Log.d(TAG, "clear: ");
        super.clear();
        mTouchGestureListener.setSelectedItem(null);
        refreshUndoAnRedo();
    }

    public void createDoodleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return;

        // Puts the new item at the visible centre of the board, in doodle coordinates.
        float[] centerPoint = getCenterPoint();
        createDoodleBitmap(bitmap, centerPoint[0], centerPoint[1]);
    }

    public void createDoodleBitmap(Bitmap bitmap, float x, float y) {
        if (bitmap == null || bitmap.isRecycled()) return;

        try {
            // 要添加doodle的大小
            float itemWidth = Math.min(bitmap.getWidth(), bitmap.getHeight());

            // 画板的大小
            float doodleCenterWidth = getCenterWidth();
            float doodleCenterHeight = getCenterHeight();
            float showScale = Math.min(doodleCenterWidth, doodleCenterHeight);
            float scale;
            // The item width never goes above the bitmap's shorter side. A 200x100 bitmap on a
            // board whose shorter centre side is 800 gets scale 100. A 2000x1000 bitmap on a 600
            // board gets 300, which is half the board.
            if (showScale > itemWidth) {
                scale = itemWidth; // 不要放大图片
            } else {
                scale = showScale / 2f;
            }
            // 创建doodleItem对象
            DoodleBitmap doodleItem = new DoodleBitmap(this, bitmap, scale,
                    x - scale / 2f, y - (bitmap.getHeight() * scale / bitmap.getWidth()) / 2);
            // The offsets passed above centre the item on (x, y). For scale 100 and a 200x100
            // bitmap, the corner is (x - 50, y - 25), because the height follows the bitmap's
            // aspect ratio.
            addItem(doodleItem); // 添加
            mTouchGestureListener.setSelectedItem(doodleItem);
            refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createDoodleText(String text, float size, int color, float degreeX, float degreeY) {
        try {

            // 创建doodleItem对象
            DoodleText doodleItem = new DoodleText(this, text, size, new DoodleColor(color), degreeX, degreeY);
            // The text is added and then selected. Any exception is only printed, so the call
            // fails quietly.
            addItem(doodleItem);
            mTouchGestureListener.setSelectedItem(doodleItem);
            refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the centre of the board area from view pixels into doodle coordinates by removing
     * the pan and dividing by the total scale. With centre width 1000, translation 100 and scale
     * 2, x is (500 - 100) / 2 = 200.
     */
    public float[] getCenterPoint() {
        // 要添加doodle的位置（屏幕坐标系转DoodleView的坐标系）
        float x = (getCenterWidth() / 2f - getDoodleTranslationX()) / getAllScale();
        float y = (getCenterHeight() / 2f - getDoodleTranslationY()) / getAllScale();
        Log.d(TAG, "getCenterPoint: " + x + ", " + y);
        return new float[]{x, y};
    }

    @Override
    public boolean redo(int step) {
        Log.d(TAG, "redo: ");
        boolean redo = super.redo(step);
        mTouchGestureListener.setSelectedItem(null);
        refreshUndoAnRedo();
        return redo;
    }

    @Override
    public void removeItem(IDoodleItem doodleItem) {
        Log.d(TAG, "removeItem: ");
        super.removeItem(doodleItem);
        mTouchGestureListener.setSelectedItem(null);
        refreshUndoAnRedo();
    }

    public void removeSelectableItem() {
        if (mSelectableItem != null) {
            removeItem(mSelectableItem);
        }
    }

    @Override
    public void setPen(IDoodlePen pen) {
        super.setPen(pen);
        mTouchGestureListener.setSelectedItem(null);
    }

    @Override
    public void setSize(float size) {
        super.setSize(size);
        // Copies the size that super has just stored onto the selected item, so resizing applies
        // to both the pen and the current selection.
        if (mTouchGestureListener.getSelectedItem() != null) {
            mTouchGestureListener.getSelectedItem().setSize(getSize());
        }
    }

    @Override
    public void topItem(IDoodleItem doodleItem) {
        Log.d(TAG, "topItem: ");
        super.topItem(doodleItem);
        refreshUndoAnRedo();
    }

    @Override
    public boolean undo() {
        Log.d(TAG, "undo: ");
        boolean undo = super.undo();
        mTouchGestureListener.setSelectedItem(null);
        refreshUndoAnRedo();
        return undo;
    }

    /**
     * Every callback has a default body, so an implementation overrides only the events it needs.
     */
    public interface Listener {

        default void createItem(float x, float y) {
            Log.d(TAG, "createItem: " + x + ", " + y);
        }

        default void selectItem(IDoodleSelectableItem selectableItem, boolean selected) {

        }

        default void undo(boolean enable) {
            Log.d(TAG, "undo: " + enable);
        }

        default void redo(boolean enable) {
            Log.d(TAG, "redo: " + enable);
        }

    }

}
