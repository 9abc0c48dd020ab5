/*
 * Stand-in for the Doodle library's cn.hzw.doodle.DoodleView (not served): a view over the image holding
 * brush strokes, bitmap and text items (image coordinates), undo/redo, touch through a DoodleTouchDetector,
 * and save() rendering the items onto a copy of the image for IDoodleListener.onSaved. No zoom or pan.
 */
package cn.hzw.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleSelectableItem;

public class DoodleView extends View implements IDoodle {

    private final Bitmap mBitmap;
    private final IDoodleListener mListener;
    private final List<IDoodleItem> mItemStack = new ArrayList<>();
    private final List<IDoodleItem> mRedoItemStack = new ArrayList<>();
    private final Paint mSelectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private IDoodlePen mPen = DoodlePen.BRUSH;
    private DoodleShape mShape = DoodleShape.HAND_WRITE;
    private DoodleColor mColor = new DoodleColor(Color.RED);
    private float mSize = 10;
    private boolean mIsEditMode;
    private DoodleTouchDetector mTouchDetector;
    private boolean mReady;

    // 图片居中适配 View 时的缩放、显示尺寸和偏移
    private float mCenterScale = 1;
    private int mCenterWidth, mCenterHeight;
    private float mCentreTranX, mCentreTranY;

    public DoodleView(Context context, Bitmap bitmap, IDoodleListener listener) {
        super(context);
        mBitmap = bitmap;
        mListener = listener;
        mSelectionPaint.setStyle(Paint.Style.STROKE);
        mSelectionPaint.setColor(0xFF3B94FE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCenterScale = Math.min(w * 1f / mBitmap.getWidth(), h * 1f / mBitmap.getHeight());
        mCenterWidth = (int) (mBitmap.getWidth() * mCenterScale);
        mCenterHeight = (int) (mBitmap.getHeight() * mCenterScale);
        mCentreTranX = (w - mCenterWidth) / 2f;
        mCentreTranY = (h - mCenterHeight) / 2f;
        if (!mReady) {
            mReady = true;
            mListener.onReady(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(mCentreTranX, mCentreTranY);
        canvas.scale(mCenterScale, mCenterScale);
        canvas.drawBitmap(mBitmap, 0, 0, null);
        for (IDoodleItem item : mItemStack) {
            item.draw(canvas);
            if (item instanceof IDoodleSelectableItem && ((IDoodleSelectableItem) item).isSelected()) {
                mSelectionPaint.setStrokeWidth(2 / mCenterScale);
                canvas.drawRect(((IDoodleSelectableItem) item).getBounds(), mSelectionPaint);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchDetector != null) {
            return mTouchDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public void setDefaultTouchDetector(DoodleTouchDetector touchDetector) {
        mTouchDetector = touchDetector;
    }

    /** 触摸点的 View 坐标转为图片坐标 */
    public float toX(float touchX) {
        return (touchX - mCentreTranX) / mCenterScale;
    }

    public float toY(float touchY) {
        return (touchY - mCentreTranY) / mCenterScale;
    }

    /** 把所有条目画到原图的副本上，交给 IDoodleListener.onSaved */
    public void save() {
        Bitmap result = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (IDoodleItem item : mItemStack) {
            item.draw(canvas);
        }
        mListener.onSaved(this, result, this::refresh);
    }

    @Override
    public void refresh() {
        invalidate();
    }

    public void addItem(IDoodleItem item) {
        mItemStack.add(item);
        mRedoItemStack.clear();
        refresh();
    }

    public void removeItem(IDoodleItem item) {
        if (mItemStack.remove(item)) {
            refresh();
        }
    }

    public void topItem(IDoodleItem item) {
        if (mItemStack.remove(item)) {
            mItemStack.add(item);
            refresh();
        }
    }

    public void bottomItem(IDoodleItem item) {
        if (mItemStack.remove(item)) {
            mItemStack.add(0, item);
            refresh();
        }
    }

    public void clear() {
        mItemStack.clear();
        mRedoItemStack.clear();
        refresh();
    }

    public boolean undo() {
        if (mItemStack.isEmpty()) {
            return false;
        }
        mRedoItemStack.add(mItemStack.remove(mItemStack.size() - 1));
        refresh();
        return true;
    }

    public boolean redo(int step) {
        if (mRedoItemStack.isEmpty()) {
            return false;
        }
        for (int i = 0; i < step && !mRedoItemStack.isEmpty(); i++) {
            mItemStack.add(mRedoItemStack.remove(mRedoItemStack.size() - 1));
        }
        refresh();
        return true;
    }

    public List<IDoodleItem> getAllItem() {
        return mItemStack;
    }

    public int getItemCount() {
        return mItemStack.size();
    }

    public int getRedoItemCount() {
        return mRedoItemStack.size();
    }

    public int getCenterWidth() {
        return mCenterWidth;
    }

    public int getCenterHeight() {
        return mCenterHeight;
    }

    /** 用户平移量：此处不支持平移，恒为 0 */
    public float getDoodleTranslationX() {
        return 0;
    }

    public float getDoodleTranslationY() {
        return 0;
    }

    public float getAllScale() {
        return mCenterScale;
    }

    public void setPen(IDoodlePen pen) {
        mPen = pen;
    }

    public IDoodlePen getPen() {
        return mPen;
    }

    public void setShape(DoodleShape shape) {
        mShape = shape;
    }

    public DoodleShape getShape() {
        return mShape;
    }

    public void setSize(float size) {
        mSize = size;
    }

    @Override
    public float getSize() {
        return mSize;
    }

    public void setColor(DoodleColor color) {
        mColor = color;
    }

    @Override
    public DoodleColor getColor() {
        return mColor;
    }

    /** 编辑模式下点选、拖动条目，不画笔画 */
    public void setEditMode(boolean editMode) {
        mIsEditMode = editMode;
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }
}
