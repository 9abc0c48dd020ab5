/*
 * Shows a colour picker dialog with a saturation-value bar and an optional opacity bar, and
 * reports the chosen colour when the confirm button is tapped. onCreateView binds the views, then
 * links the bars and applies the starting colour, then installs the listeners. That order matters
 * because each step uses the fields the step before it filled in. Each picker change is stored in
 * color, which onSureClick passes to the listener before it dismisses the dialog.
 */
package com.lanlavo.autograph.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.lanlavo.autograph.R;

public class ColorPickerDialog extends DialogFragment {

    private final String title;
    private final boolean showTransparency;
    private OnColorListener listener;

    private TextView tvTitle;
    private QMUIAlphaImageButton ibSure;
    private ColorPicker colorPicker;
    private SVBar svBar;
    private OpacityBar opacityBar;
    /**
     * Starting colour for the picker, replaced by the latest picked colour after any change. It is
     * pushed into the picker only once, in initData, so setColor must run before the view is
     * created for the picker to show it.
     */
    private int color = Color.BLUE;

    public interface OnColorListener {
        void onEnsure(int color);
    }

    public ColorPickerDialog() {
        this("颜色选择");
    }

    public ColorPickerDialog(boolean showTransparency) {
        this("颜色选择", showTransparency);
    }

    /**
     * Transparency is shown unless the two-argument constructor turns it off.
     */
    public ColorPickerDialog(String title) {
        this(title, true);
    }

    public ColorPickerDialog(String title, boolean showTransparency) {
        this.title = title;
        this.showTransparency = showTransparency;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_color_picker_layout, container, false);
        initView(v);
        initData();
        initEvent();
        return v;
    }

    private void updateColor(int color) {
        this.color = color;
    }

    private void initView(View v) {
        tvTitle = v.findViewById(R.id.tv_title);
        ibSure = v.findViewById(R.id.ib_sure);
        colorPicker = v.findViewById(R.id.colorPicker);
        svBar = v.findViewById(R.id.svBar);
        opacityBar = v.findViewById(R.id.opacityBar);
        // Hides the whole ll_transparency container as well as the bar.
        if (!showTransparency) {
            v.findViewById(R.id.ll_transparency).setVisibility(View.GONE);
            opacityBar.setVisibility(View.GONE);
        }
    }

    private void initData() {
        tvTitle.setText(title);
        colorPicker.addSVBar(svBar);
        colorPicker.addOpacityBar(opacityBar);
        colorPicker.setColor(color);
    }

    private void initEvent() {
        colorPicker.setOnColorChangedListener(color -> updateColor(color));
        ibSure.setOnClickListener(v -> onSureClick(v));
    }

    private void onSureClick(View v) {
        // Reports the last colour from the picker, or the initial colour if it never changed.
        // A dialog that the fragment manager recreated has no listener, and confirm only closes it.
        if (listener != null) {
            listener.onEnsure(color);
        }
        dismiss();
    }

    /**
     * Returns this so the call can be chained with setColor after the constructor.
     */
    public ColorPickerDialog setOnColorListener(OnColorListener listener) {
        this.listener = listener;
        return this;
    }

    public ColorPickerDialog setColor(int color) {
        this.color = color;
        return this;
    }

}
