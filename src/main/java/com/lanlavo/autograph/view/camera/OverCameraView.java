/*
 * Draws a focus frame over a camera preview and starts camera autofocus and metering on the spot
 * the user touched. setTouchFoucusRect builds a 200-pixel square around the touch and keeps it for
 * drawing. It scales that square into the camera's -1000..1000 area space using the default
 * display size, clamps it, and hands it to doTouchFocus before requesting a redraw. onDraw then
 * paints corner brackets around the kept square. mIsFoucuing is set only by doTouchFocus and
 * cleared only through setFoucuing, so until a caller resets it, later touches move the frame but
 * start no new focus.
 */
package com.lanlavo.autograph.view.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

public class OverCameraView extends AppCompatImageView {
    private boolean mIsFoucuing;
    private Paint mTouchFocusPaint;
    private Rect mTouchFocusRect;

    public OverCameraView(Context context) {
        super(context);
        init();
    }

    public OverCameraView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public OverCameraView(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        init();
    }

    /**
     * 执行具体的聚焦代码。和setTouchFoucusRect的区别是：这个接受的矩形是在【-1000，1000】范围内的
     *
     * @param camera       相机
     * @param autoFocusCallback  自动聚焦之后的回调函数
     * @param rect 执行聚焦的目标。
     */
    private void doTouchFocus(final Camera camera, final Camera.AutoFocusCallback autoFocusCallback, Rect rect) {
        // A missing camera or a focus already in progress ends the request silently, but the
        // caller has already stored and redraws the new frame.
        if (camera == null || mIsFoucuing) {
            return;
        }
        try {
            List<Camera.Area> focusList = new ArrayList<>();
            // The weight of 1000 is the highest Camera.Area allows. The same single-area list
            // drives both focus and metering.
            focusList.add(new Camera.Area(rect, 1000));
            Camera.Parameters params = camera.getParameters();
            params.setFocusAreas(focusList);
            params.setMeteringAreas(focusList);
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            // Any running autofocus is cancelled before the new areas and mode are applied, so the
            // following autoFocus call starts fresh on the new rectangle.
            camera.cancelAutoFocus();
            camera.setParameters(params);
            camera.autoFocus(autoFocusCallback);
            // The flag is set only after autoFocus returns normally. If any step throws, it stays
            // false and the next touch can try again.
            mIsFoucuing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制聚焦矩形框
     *
     * @param canvas 画布
     */
    private void drawTouchFocusRect(Canvas canvas) {
        // A null rect means the frame is hidden, either before the first touch or after
        // disDrawTouchFocusRect.
        if (mTouchFocusRect != null) {
            //这是4个角
            canvas.drawRect(this.mTouchFocusRect.left - 2,  this.mTouchFocusRect.bottom,  this.mTouchFocusRect.left + 20,  this.mTouchFocusRect.bottom + 2, mTouchFocusPaint);
            // Each corner is two 2-pixel bars, 22 pixels long, that meet in an L just outside the
            // rect. Because the paint strokes at 3 pixels, each bar is outlined rather than
            // filled.
            canvas.drawRect(this.mTouchFocusRect.left - 2,  this.mTouchFocusRect.bottom - 20,  this.mTouchFocusRect.left,  this.mTouchFocusRect.bottom, mTouchFocusPaint);

            canvas.drawRect(this.mTouchFocusRect.left - 2,  this.mTouchFocusRect.top - 2,  this.mTouchFocusRect.left + 20,  this.mTouchFocusRect.top, mTouchFocusPaint);
            canvas.drawRect(this.mTouchFocusRect.left - 2,  this.mTouchFocusRect.top,  this.mTouchFocusRect.left,  this.mTouchFocusRect.top + 20, mTouchFocusPaint);

            canvas.drawRect(this.mTouchFocusRect.right - 20,  this.mTouchFocusRect.top - 2,  this.mTouchFocusRect.right + 2,  this.mTouchFocusRect.top, mTouchFocusPaint);
            canvas.drawRect(this.mTouchFocusRect.right,  this.mTouchFocusRect.top,  this.mTouchFocusRect.right + 2,  this.mTouchFocusRect.top + 20, mTouchFocusPaint);

            canvas.drawRect(this.mTouchFocusRect.right - 20,  this.mTouchFocusRect.bottom,  this.mTouchFocusRect.right + 2,  this.mTouchFocusRect.bottom + 2, mTouchFocusPaint);
            canvas.drawRect(this.mTouchFocusRect.right,  this.mTouchFocusRect.bottom - 20,  this.mTouchFocusRect.right + 2,  this.mTouchFocusRect.bottom, mTouchFocusPaint);
        }
    }

    /**
     * 初始化画笔
     */
    private void init() {
        this.mTouchFocusPaint = new Paint();
        this.mTouchFocusPaint.setColor(Color.WHITE);
        this.mTouchFocusPaint.setStyle(Paint.Style.STROKE);
        this.mTouchFocusPaint.setStrokeWidth(3.0f);
    }

    /**
     * Hides the frame. postInvalidate lets this be called from a non-UI thread, such as a focus
     * callback.
     */
    public void disDrawTouchFocusRect() {
        this.mTouchFocusRect = null;
        postInvalidate();
    }

    /**
     * 得到窗口的高度
     */
    public int getWindowHeight() {
        // Height in pixels of the default display. It serves as the full vertical span when touch
        // coordinates are scaled to camera area space.
        return ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    /**
     * 得到窗口的宽度
     */
    public int getWindowWidth() {
        return ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    /**
     * 设置聚集状态
     *
     * @param isFoucuing 是否在聚焦中
     */
    public void setFoucuing(boolean isFoucuing) {
        this.mIsFoucuing = isFoucuing;
    }

    /**
     * 以触摸点为中心设置聚焦框，并换算到【-1000，1000】范围后执行聚焦
     *
     * @param x 触摸点横坐标
     * @param y 触摸点纵坐标
     */
    public void setTouchFoucusRect(Camera mCameraDevice, final Camera.AutoFocusCallback callback, float x, float y) {
        try {
            // The square may reach past the screen edges, because clamping is done only on the
            // scaled copy.
            this.mTouchFocusRect = new Rect((int) (x - 100.0f), (int) (y - 100.0f), (int) (x + 100.0f), (int) (y + 100.0f));
            // Each edge maps as edge*2000/size - 1000. For example, at width 1080 a touch at x=540
            // gives left 440 → 880000/1080 = 814 → -186, and right 640 → 1185 → 185.
            int left = ((this.mTouchFocusRect.left * 2000) / getWindowWidth() - 1000);
            int top = ((this.mTouchFocusRect.top * 2000) / getWindowHeight() - 1000);
            int right = ((this.mTouchFocusRect.right * 2000) / getWindowWidth() - 1000);
            int bottom = ((this.mTouchFocusRect.bottom * 2000) / getWindowHeight() - 1000);
            // Near an edge the square overshoots, so only the low sides can drop below -1000 and
            // only the high sides can pass 1000. For example, x=50 gives left -50 → -92 → -1092,
            // which clamps to -1000.
            if (left < -1000) {
                left = -1000;
            }
            if (top < -1000) {
                top = -1000;
            }
            if (right > 1000) {
                right = 1000;
            }
            if (bottom > 1000) {
                bottom = 1000;
            }
            doTouchFocus(mCameraDevice, callback, new Rect(left, top, right, bottom));
            // The redraw runs even when doTouchFocus skipped focusing, so the frame always follows
            // the touch.
            postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isFoucuing() {
        return this.mIsFoucuing;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The frame is drawn before the image, so any opaque image content covers it.
        drawTouchFocusRect(canvas);
        super.onDraw(canvas);
    }
}
