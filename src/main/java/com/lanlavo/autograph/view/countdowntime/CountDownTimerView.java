/*
 * A countdown timer view that takes its colours, sizes, paddings, label type and bold flag from
 * the DownTimerView styled attributes. It hands them to BaseCountDownTimerView through the
 * overridden getters. The constructor chain always ends in the three-argument constructor, which
 * fills every field, recycles the TypedArray and calls init() last. Getters return stored values
 * directly, except getSeparatorPaddingHor, which converts from dp.
 */
package com.lanlavo.autograph.view.countdowntime;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.lanlavo.autograph.R;

public class CountDownTimerView extends BaseCountDownTimerView {

    private int timeBackgroundColor;
    private int timeStrokeColor;
    private int timeTextColor;
    private int timeSeparatorColor;
    private int timeSeparatorType;
    // 时间背景圆角半径
    private int timeBackgroundRadius;
    // 时间文本大小
    private float timeTextSize;
    // 时间分隔符文本大小
    private float timeSeparatorTextSize;
    //左右间距
    private int timeSeparatorPaddingHor;

    private int timeStrokePadingV;

    private int timeStrokePadingH;

    /**
     * The false default is always overwritten by the attribute read in the constructor.
     */
    private boolean timetextisbold = false;

    public CountDownTimerView(Context context) {
        this(context, null);
    }

    public CountDownTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownTimerView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);

        // When the shorter constructors pass null attrs, every read below falls back to its
        // default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DownTimerView);
        // The background and separator defaults are fully transparent white, while the stroke and
        // text default to opaque white.
        timeBackgroundColor = typedArray.getColor(R.styleable.DownTimerView_time_background_color, Color.parseColor("#00ffffff"));
        timeStrokeColor = typedArray.getColor(R.styleable.DownTimerView_time_stroke_color, Color.parseColor("#ffffff"));
        timeTextColor = typedArray.getColor(R.styleable.DownTimerView_time_text_color, Color.parseColor("#ffffff"));
        timeSeparatorColor = typedArray.getColor(R.styleable.DownTimerView_time_label_text_color, Color.parseColor("#00ffffff"));
        // The label type is read as a plain integer. When the attribute is absent, the default
        // 1002 is used.
        timeSeparatorType = typedArray.getInt(R.styleable.DownTimerView_time_label_type, 1002);
        timeBackgroundRadius = typedArray.getInt(R.styleable.DownTimerView_time_corner_radius, 0);
        // getDimension converts XML units to pixels. The default of 12 is used as raw pixels, not
        // scaled by density.
        timeTextSize = typedArray.getDimension(R.styleable.DownTimerView_time_text_size, 12);
        timeSeparatorTextSize = typedArray.getDimension(R.styleable.DownTimerView_time_label_text_size, 12);
        // Paddings are stored as raw integers, and dp2px(0) is always 0. Only the horizontal
        // separator padding is later converted from dp; the stroke paddings are returned as
        // stored.
        timeSeparatorPaddingHor = typedArray.getInt(R.styleable.DownTimerView_time_padding_hor, dp2px(0));
        timeStrokePadingV = typedArray.getInt(R.styleable.DownTimerView_time_stroke_padding_v, dp2px(0));
        timeStrokePadingH = typedArray.getInt(R.styleable.DownTimerView_time_stroke_padding_h, dp2px(0));
        timetextisbold = typedArray.getBoolean(R.styleable.DownTimerView_time_text_isbold, false);
        typedArray.recycle();

        init();
    }

    @Override
    public int getStrokepadingV() {
        return timeStrokePadingV;
    }

    @Override
    public int getStrokepadingH() {
        return timeStrokePadingH;
    }

    @Override
    public int getSeparatorPaddingHor() {
        // At density 2.0, a stored value of 4 becomes (int)(8 + 0.5) = 8 pixels.
        return dp2px(timeSeparatorPaddingHor);
    }


    @Override
    public int getBackgroundColor() {
        return timeBackgroundColor;
    }

    @Override
    public int getStrokeColor() {
        return timeStrokeColor;
    }

    @Override
    public int getLabelTextColor() {
        // This returns the time text colour; the separator colour comes from
        // getSeparatorTextColor.
        return timeTextColor;
    }

    @Override
    public int getSeparatorTextColor() {
        return timeSeparatorColor;
    }

    @Override
    public int getLabelType() {
        return timeSeparatorType;
    }

    @Override
    public int getCornerRadius() {
        return timeBackgroundRadius;
    }

    @Override
    public float getSeparatorTextSize() {
        return timeSeparatorTextSize;
    }

    @Override
    public float getTextSize() {
        return timeTextSize;
    }

    @Override
    public boolean getTimetextisbold() {
        return timetextisbold;
    }

    public int dp2px(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds non-negative results to the nearest pixel. For
        // example, 3dp at density 1.5 gives 4.5 + 0.5 → 5.
        return (int) (dp * scale + 0.5f);
    }

    public int sp2px(float spValue) {
        // scaledDensity includes the user's font-size setting, so the result grows with system
        // text scaling.
        final float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

}
