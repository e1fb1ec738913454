// Stand-in for MaterialNumberPicker (biz.kasual.materialnumberpicker): the platform NumberPicker
// with coloured separator lines above and below the selected value.
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class MaterialNumberPicker extends NumberPicker {
    private final Paint separator = new Paint();

    public MaterialNumberPicker(Context context) {
        super(context);
        init(context);
    }

    /**
     * Used when the picker is inflated from a layout.
     */
    public MaterialNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        separator.setColor(Color.GRAY);
        separator.setStrokeWidth(2f * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setSeparatorColor(int color) {
        separator.setColor(color);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The selected value sits in the middle third of the wheel.
        float third = getHeight() / 3f;
        canvas.drawLine(0, third, getWidth(), third, separator);
        canvas.drawLine(0, 2 * third, getWidth(), 2 * third, separator);
    }
}
