// Stand-in for MPAndroidChart's ViewPortHandler (com.github.mikephil.charting): the area the
// chart draws its bars in.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    /**
     * Stays empty; MPAndroidChart sets it from the chart's size and offsets.
     */
    final RectF content = new RectF();

    public RectF getContentRect() {
        return content;
    }
}
