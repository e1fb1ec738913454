/*
 * Shows a colour picker in a dialog sized from the screen dimensions passed to the constructor,
 * starting at the initial colour. Pressing OK reports the current colour together with the
 * unchanged key to the listener and closes the dialog. All state is set once in the constructor
 * and read when the dialog builds its content.
 */
package de.galrimex.Arbeitskalender;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rarepebble.colorpicker.ColorPickerView;

/**
 * Dialog for choosing a colour. OK hands the colour, with the key it was chosen for, back to
 * OnColorChangedListener.colorChanged.
 */
public class ColorPicker extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color, String key);
    }

    /**
     * Receives the chosen colour; it is called only from the OK button, so closing the dialog any
     * other way reports nothing.
     */
    private final OnColorChangedListener mListener;
    private final int mInitialColor;
    private final String mKey;
    /**
     * Screen width and height as passed in; only one of them is used, depending on mLandscape.
     */
    private final int mWidth;
    private final int mHeight;
    private final boolean mLandscape;

    /**
     * width and height are the screen's dimensions, landscape its orientation; the size of the
     * colour field follows from them.
     */
    public ColorPicker(Context context, OnColorChangedListener listener, int initialColor, String key,
                       int width, int height, boolean landscape) {
        super(context);
        mListener = listener;
        mInitialColor = initialColor;
        mKey = key;
        mWidth = width;
        mHeight = height;
        mLandscape = landscape;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.color_set_new);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        // Alpha is hidden, so the user cannot change transparency here; the hex field lets them
        // type a value.
        final ColorPickerView picker = new ColorPickerView(getContext());
        picker.setId(R.id.color_picker_view);
        picker.setCurrentColor(mInitialColor);
        picker.showAlpha(false);
        picker.showHex(true);

        // In landscape the height sets the size, otherwise the width
        int size = mLandscape ? (int) (mHeight * 0.6f) : (int) (mWidth * 0.8f);
        // Example: a portrait screen 1080 wide gives 864, a landscape screen 1080 high gives 648;
        // a non-positive dimension such as 0 makes the picker fill the dialog's width instead.
        if (size <= 0) size = ViewGroup.LayoutParams.MATCH_PARENT;
        layout.addView(picker, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button ok = new Button(getContext());
        ok.setId(R.id.color_picker_ok);
        ok.setText(R.string.button_okay);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is handed back unchanged, so one listener can serve several settings and
                // tell them apart.
                mListener.colorChanged(picker.getColor(), mKey);
                dismiss();
            }
        });
        layout.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }
}
