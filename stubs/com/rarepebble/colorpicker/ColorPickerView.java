// Stand-in for the rarepebble colour picker (com.rarepebble.colorpicker), which no registry serves.
// Written from the app's calls: a view that shows a hue/saturation field and a brightness bar and lets
// the user pick a colour by touch; the chosen colour is drawn in a swatch and returned by getColor.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    private final float[] hsv = new float[]{0f, 0f, 1f};
    private int alpha = 0xFF;
    private boolean alphaShown = true;
    private boolean hexShown = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentColor(int color) {
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(alphaShown ? alpha : 0xFF, hsv);
    }

    /**
     * Only changes the hex text and whether getColor keeps the alpha from setCurrentColor; no
     * alpha slider is drawn, while the rarepebble view shows one.
     */
    public void showAlpha(boolean show) {
        alphaShown = show;
        invalidate();
    }

    /**
     * Draws read-only hex text; the rarepebble view shows an editable hex field.
     */
    public void showHex(boolean show) {
        hexShown = show;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize((int) (280 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        int h = resolveSize((int) (w * 0.9f), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    // The field is the top 70 % (hue across, saturation down), the brightness bar the next 15 %,
    // the swatch with the hex text the last 15 %.
    private float fieldBottom() {
        return getHeight() * 0.7f;
    }

    private float barBottom() {
        return getHeight() * 0.85f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int steps = 36;
        float cw = w / (float) steps, ch = fieldBottom() / 10f;
        for (int i = 0; i < steps; i++)
            for (int j = 0; j < 10; j++) {
                paint.setColor(Color.HSVToColor(new float[]{i * 360f / steps, 1f - j / 10f, hsv[2]}));
                canvas.drawRect(i * cw, j * ch, (i + 1) * cw, (j + 1) * ch, paint);
            }
        for (int i = 0; i < steps; i++) {
            paint.setColor(Color.HSVToColor(new float[]{hsv[0], hsv[1], i / (float) (steps - 1)}));
            canvas.drawRect(i * cw, fieldBottom(), (i + 1) * cw, barBottom(), paint);
        }
        paint.setColor(getColor());
        canvas.drawRect(0, barBottom(), w, getHeight(), paint);
        if (hexShown) {
            paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
            paint.setTextSize((getHeight() - barBottom()) * 0.5f);
            String hex = alphaShown ? String.format("#%08X", getColor()) : String.format("#%06X", getColor() & 0xFFFFFF);
            canvas.drawText(hex, 8, getHeight() - (getHeight() - barBottom()) * 0.3f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() != MotionEvent.ACTION_DOWN && e.getAction() != MotionEvent.ACTION_MOVE)
            return true;
        float x = Math.max(0, Math.min(e.getX(), getWidth() - 1));
        float y = e.getY();
        if (y < fieldBottom()) {
            hsv[0] = 360f * x / getWidth();
            hsv[1] = 1f - Math.max(0, y) / fieldBottom();
        } else if (y < barBottom()) {
            hsv[2] = x / (getWidth() - 1);
        }
        invalidate();
        return true;
    }
}
