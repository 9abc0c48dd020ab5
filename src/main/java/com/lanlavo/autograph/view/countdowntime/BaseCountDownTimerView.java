/*
 * Draws a countdown as three bordered boxes for hours, minutes and seconds separated by colons,
 * with every color, size and padding taken from abstract getters. init copies those values into
 * the paints and must run after a subclass has them ready. startDownTimer posts a main-thread
 * runnable that removes one second per tick, redraws, and calls onFinish once the time reaches
 * zero; cancelDownTimer removes it. onMeasure and onDraw use the same box and separator widths, so
 * the view's size matches its drawing.
 */
package com.lanlavo.autograph.view.countdowntime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * 倒计时：按 时:分:秒 画三个带边框的数字块，每秒减一，到 0 时回调监听。
 * 颜色、字号、间距由子类（读取布局属性）提供。
 */
public abstract class BaseCountDownTimerView extends View {

    public interface OnDownTimerListener {
        void onFinish();
    }

    /**
     * The main looper runs the tick on the UI thread, where invalidate may be called directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint separatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private long downTime;
    private OnDownTimerListener listener;

    /**
     * Starting from 2500 ms, three ticks give 1500, then 500, then 0 with onFinish. The display
     * reads 00:00:02, 00:00:01, 00:00:00 because seconds are floored.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            downTime = Math.max(downTime - 1000, 0);
            invalidate();
            if (downTime > 0) {
                handler.postDelayed(this, 1000);
            } else if (listener != null) {
                listener.onFinish();
            }
        }
    };

    /**
     * The constructor does not call init; until a subclass calls it, the paints keep default color
     * and size.
     */
    public BaseCountDownTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 子类读完属性后调用
     */
    public void init() {
        textPaint.setColor(getLabelTextColor());
        textPaint.setTextSize(getTextSize());
        textPaint.setFakeBoldText(getTimetextisbold());
        textPaint.setTextAlign(Paint.Align.CENTER);
        separatorPaint.setColor(getSeparatorTextColor());
        separatorPaint.setTextSize(getSeparatorTextSize());
        separatorPaint.setTextAlign(Paint.Align.CENTER);
        // A 2 px border; onDraw insets each box by 1 px so the stroke's outer half stays inside
        // the box.
        boxPaint.setStrokeWidth(2);
        // Text size changes the measured size, so a new layout pass is needed.
        requestLayout();
    }

    /**
     * Negative values become 0. This neither starts nor stops the timer.
     */
    public void setDownTime(long millis) {
        downTime = Math.max(millis, 0);
        invalidate();
    }

    public void setDownTimerListener(OnDownTimerListener listener) {
        this.listener = listener;
    }

    public void startDownTimer() {
        // Removing any pending tick first keeps repeated starts from running two ticks per second.
        // The first tick comes one second after the call.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    public void cancelDownTimer() {
        handler.removeCallbacks(tick);
    }

    /**
     * Hours are not wrapped at 24: 90061000 ms is 90061 s, giving "25", "01", "01". Hours above 99
     * show three digits.
     */
    private String[] parts() {
        long seconds = downTime / 1000;
        return new String[]{
                String.format(Locale.US, "%02d", seconds / 3600),
                String.format(Locale.US, "%02d", seconds / 60 % 60),
                String.format(Locale.US, "%02d", seconds % 60)};
    }

    private float boxWidth(String text) {
        // Box width follows the measured text, so it can differ between digit strings; text width
        // plus padding on both sides.
        return textPaint.measureText(text) + 2 * getStrokepadingH();
    }

    private float boxHeight() {
        // Font spacing plus vertical padding above and below.
        return textPaint.getFontSpacing() + 2 * getStrokepadingV();
    }

    private float separatorWidth() {
        // Colon width plus horizontal padding on both sides.
        return separatorPaint.measureText(":") + 2 * getSeparatorPaddingHor();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Two separators plus three boxes measured for the current time; the height is the taller
        // of a box and a separator line.
        float width = 2 * separatorWidth();
        for (String part : parts()) {
            width += boxWidth(part);
        }
        float height = Math.max(boxHeight(), separatorPaint.getFontSpacing());
        // resolveSize lets an exact or at-most parent constraint override the computed size.
        setMeasuredDimension(resolveSize((int) Math.ceil(width), widthMeasureSpec),
                resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String[] parts = parts();
        // Centers the boxes vertically in whatever height the parent granted.
        float top = (getHeight() - boxHeight()) / 2;
        float centerY = getHeight() / 2f;
        float x = 0;
        for (int i = 0; i < parts.length; i++) {
            rect.set(x + 1, top + 1, x + boxWidth(parts[i]) - 1, top + boxHeight() - 1);
            // One paint serves both passes, fill in the background color and then stroke in the
            // border color, so its style and color are reset on every box.
            boxPaint.setStyle(Paint.Style.FILL);
            boxPaint.setColor(getBackgroundColor());
            canvas.drawRoundRect(rect, getCornerRadius(), getCornerRadius(), boxPaint);
            boxPaint.setStyle(Paint.Style.STROKE);
            boxPaint.setColor(getStrokeColor());
            canvas.drawRoundRect(rect, getCornerRadius(), getCornerRadius(), boxPaint);
            // Subtracting half of ascent plus descent centers the glyphs on centerY: with ascent
            // -30 and descent 8, the baseline sits 11 px below centerY.
            canvas.drawText(parts[i], rect.centerX(), centerY - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            x += boxWidth(parts[i]);
            // A colon follows only the first two boxes, matching the two separators counted in
            // onMeasure.
            if (i < parts.length - 1) {
                canvas.drawText(":", x + separatorWidth() / 2,
                        centerY - (separatorPaint.ascent() + separatorPaint.descent()) / 2, separatorPaint);
                x += separatorWidth();
            }
        }
    }

    public abstract int getStrokepadingV();

    public abstract int getStrokepadingH();

    public abstract int getSeparatorPaddingHor();

    public abstract int getBackgroundColor();

    public abstract int getStrokeColor();

    public abstract int getLabelTextColor();

    public abstract int getSeparatorTextColor();

    public abstract int getLabelType();

    public abstract int getCornerRadius();

    public abstract float getSeparatorTextSize();

    public abstract float getTextSize();

    public abstract boolean getTimetextisbold();
}
