// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting): a view that draws the
// bars of its data sets with value labels, x-axis labels, left and right value scales, a legend
// and a description, as far as the app switches them on.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends View {
    private static final int Y_STEPS = 4;

    private BarData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private boolean fitBars = false;
    private boolean drawBorders = false;
    private boolean drawValueAboveBar = true;
    private boolean scaleEnabled = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** Zooming is not offered by this stand-in; the flag is only kept. */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    private float sp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) sp(200);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing at all; MPAndroidChart draws its no-data text
        // instead, "No chart data available." by default.
        if (data == null || data.getDataSets().isEmpty()) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float minY = 0f, maxY = 0f;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getValues()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        if (maxY == minY) {
            maxY = minY + 1f;
        }
        float half = data.getBarWidth() / 2f;
        // With fitBars the x range reaches half a bar beyond the outer bars, so none is cut off.
        float xFrom = fitBars ? minX - half : minX - 0.5f;
        float xTo = fitBars ? maxX + half : maxX + 0.5f;

        float labelSize = sp(xAxis.getTextSize());
        float left = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled() ? sp(40) : sp(4);
        float right = getWidth() - (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled() ? sp(40) : sp(4));
        float top = sp(8);
        float bottom = getHeight() - (xAxis.isEnabled() ? labelSize + sp(6) : sp(4))
                - (legend.isEnabled() ? sp(legend.getTextSize()) + sp(6) : 0);
        if (right <= left || bottom <= top) {
            return;
        }
        RectF content = viewPortHandler.getContentRect();
        content.set(left, top, right, bottom);

        float xScale = (right - left) / (xTo - xFrom);
        float yScale = (bottom - top) / (maxY - minY);
        float zeroY = bottom - (0f - minY) * yScale;

        // Value scales and grid
        paint.setTextSize(sp(axisLeft.getTextSize()));
        // This stub always splits the range from the smaller of zero and the lowest value up to
        // the highest value into four equal steps; MPAndroidChart picks rounded label values from
        // the axis label count and granularity.
        for (int i = 0; i <= Y_STEPS; i++) {
            float value = minY + (maxY - minY) * i / Y_STEPS;
            float y = bottom - (value - minY) * yScale;
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(axisLeft.getGridColor());
                canvas.drawLine(left, y, right, y, paint);
            }
            if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
                paint.setColor(axisLeft.getTextColor());
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(value, axisLeft), left - sp(2), y, paint);
            }
            if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
                paint.setColor(axisRight.getTextColor());
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(axisRight.getValueFormatter().getFormattedValue(value, axisRight), right + sp(2), y, paint);
            }
        }
        paint.setColor(axisLeft.getAxisLineColor());
        canvas.drawLine(left, top, left, bottom, paint);
        paint.setColor(axisRight.getAxisLineColor());
        canvas.drawLine(right, top, right, bottom, paint);
        if (axisRight.isDrawZeroLineEnabled() || axisLeft.isDrawZeroLineEnabled()) {
            // The zero line takes the right axis line colour still set on the paint here;
            // MPAndroidChart draws it in the axis's own zero line colour.
            canvas.drawLine(left, zeroY, right, zeroY, paint);
        }
        paint.setColor(xAxis.getAxisLineColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            // The border takes the x-axis line colour left on the paint; MPAndroidChart uses its
            // own border colour and width for this.
            canvas.drawRect(content, paint);
            paint.setStyle(Paint.Style.FILL);
        }

        // x labels, one per whole position
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            paint.setTextSize(labelSize);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int x = (int) Math.ceil(minX); x <= maxX; x++) {
                float cx = left + (x - xFrom) * xScale;
                if (xAxis.isDrawGridLinesEnabled()) {
                    paint.setColor(xAxis.getGridColor());
                    canvas.drawLine(cx, top, cx, bottom, paint);
                }
                paint.setColor(xAxis.getTextColor());
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x, xAxis), cx, bottom + labelSize + sp(2), paint);
            }
        }

        // Bars and their values. Data sets share the x positions, later sets are drawn on top.
        paint.setTextSize(sp(data.getValueTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < data.getDataSets().size(); s++) {
            BarDataSet set = data.getDataSets().get(s);
            for (BarEntry e : set.getValues()) {
                float l = left + (e.getX() - half - xFrom) * xScale;
                float r = left + (e.getX() + half - xFrom) * xScale;
                float y = bottom - (e.getY() - minY) * yScale;
                paint.setColor(set.getColor());
                canvas.drawRect(l, Math.min(y, zeroY), r, Math.max(y, zeroY), paint);
                // Zero values get no label in this stub, while MPAndroidChart labels them too.
                if (data.isDrawValuesEnabled() && e.getY() != 0f) {
                    String text = data.getValueFormatter().getFormattedValue(e.getY(), e, s, viewPortHandler);
                    float ty = drawValueAboveBar ? y - sp(2) : y + paint.getTextSize();
                    // MPAndroidChart draws value labels in the data set's value text colour
                    // wherever they sit; this stub takes the x-axis text colour for labels above
                    // the bar.
                    paint.setColor(drawValueAboveBar ? xAxis.getTextColor() : data.getValueTextColor());
                    canvas.drawText(text, (l + r) / 2f, ty, paint);
                }
            }
        }

        // Legend: a mark in the set's colour and its label, in one row at the bottom.
        if (legend.isEnabled()) {
            float size = sp(legend.getFormSize());
            float x = left;
            float y = getHeight() - sp(4);
            paint.setTextSize(sp(legend.getTextSize()));
            paint.setTextAlign(Paint.Align.LEFT);
            for (BarDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor());
                if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                    canvas.drawCircle(x + size / 2f, y - size / 2f, size / 2f, paint);
                } else {
                    canvas.drawRect(x, y - size, x + size, y, paint);
                }
                x += size + sp(legend.getXEntrySpace());
                String label = set.getLabel() != null ? set.getLabel() : "";
                paint.setColor(legend.getTextColor());
                canvas.drawText(label, x, y, paint);
                x += paint.measureText(label) + sp(legend.getXEntrySpace()) * 2;
            }
        }

        if (description != null && description.isEnabled() && description.getText() != null
                && description.getText().length() > 0) {
            paint.setTextSize(sp(description.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(description.getTextColor());
            // The description is drawn at the top right here; MPAndroidChart places it at the
            // bottom right by default.
            canvas.drawText(description.getText(), right, top + paint.getTextSize(), paint);
        }
    }
}
