// Stand-in for TextDrawable (com.amulyakhare.textdrawable): a drawable that fills a rectangle,
// rounded rectangle or circle with a colour, draws an optional darker border and a centred text.
// The app builds it with the setter-style Builder.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {
    public static final int SHAPE_RECT = 0;
    public static final int SHAPE_ROUND_RECT = 1;
    public static final int SHAPE_ROUND = 2;

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int shape;
    private final int borderThickness;
    private final float radius;

    private TextDrawable(Builder b) {
        text = b.text;
        shape = b.shape;
        borderThickness = b.borderThickness;
        radius = b.radius;
        fill.setColor(b.color);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(b.borderThickness);
        // The border is the fill colour made darker.
        border.setColor(Color.argb(Color.alpha(b.color), (int) (Color.red(b.color) * 0.9f),
                (int) (Color.green(b.color) * 0.9f), (int) (Color.blue(b.color) * 0.9f)));
        textPaint.setColor(b.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        RectF r = new RectF(bounds);
        drawShape(canvas, r, fill);
        if (borderThickness > 0) {
            r.inset(borderThickness / 2f, borderThickness / 2f);
            drawShape(canvas, r, border);
        }
        if (text != null && text.length() > 0) {
            textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
            float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, bounds.centerX(), y, textPaint);
        }
    }

    private void drawShape(Canvas canvas, RectF r, Paint paint) {
        if (shape == SHAPE_ROUND) {
            canvas.drawOval(r, paint);
        } else if (shape == SHAPE_ROUND_RECT) {
            canvas.drawRoundRect(r, radius, radius, paint);
        } else {
            canvas.drawRect(r, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        fill.setAlpha(alpha);
        border.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fill.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private String text = "";
        private int color = Color.GRAY;
        private int textColor = Color.WHITE;
        private int shape = SHAPE_RECT;
        private int borderThickness = 0;
        private float radius = 0;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setShape(int shape) {
            this.shape = shape;
            return this;
        }

        public Builder setBorderThickness(int thickness) {
            this.borderThickness = thickness;
            return this;
        }

        public Builder setCornerRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public TextDrawable build() {
            return new TextDrawable(this);
        }
    }
}
