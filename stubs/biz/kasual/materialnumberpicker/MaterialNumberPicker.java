// Stand-in for MaterialNumberPicker (biz.kasual.materialnumberpicker), which no registry serves.
// Written from the app's calls: the platform NumberPicker with a settable text colour and a
// separator colour drawn as two lines around the selected value.
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class MaterialNumberPicker extends NumberPicker {

    private final Paint separator = new Paint();
    private boolean separatorSet = false;

    public MaterialNumberPicker(Context context) {
        super(context);
    }

    public MaterialNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTextColor(int color) {
        if (Build.VERSION.SDK_INT >= 29) super.setTextColor(color);
    }

    public void setSeparatorColor(int color) {
        separator.setColor(color);
        separator.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        separatorSet = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (separatorSet) {
            float third = getHeight() / 3f;
            canvas.drawLine(0, third, getWidth(), third, separator);
            canvas.drawLine(0, 2 * third, getWidth(), 2 * third, separator);
        }
    }
}
