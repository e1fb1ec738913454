// Stand-in for the TextDrawable library (not served): a drawable that fills a shape with a colour,
// draws a border and centres a short text on it. Only the setter-style Builder the app calls.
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

    /** Shape 0 is a rectangle with the corner radius, any other value an oval. */
    private static final int SHAPE_RECT = 0;

    private final String text;
    private final int color;
    private final int shape;
    private final int borderThickness;
    private final float cornerRadius;
    private final int textSize;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(Builder b) {
        text = b.text == null ? "" : b.text;
        color = b.color;
        shape = b.shape;
        borderThickness = b.borderThickness;
        cornerRadius = b.cornerRadius;
        textSize = b.textSize;

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);

        // The border is the fill colour darkened a little.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
        // This stub keeps the fill colour's alpha in the darker border shade, unlike the
        // TextDrawable library, which builds that shade with Color.rgb, so the library's border is
        // always opaque.
        borderPaint.setColor(Color.argb(Color.alpha(color), (int) (Color.red(color) * 0.9f),
                (int) (Color.green(color) * 0.9f), (int) (Color.blue(color) * 0.9f)));

        textPaint.setColor(b.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        RectF rect = new RectF(r);
        if (borderThickness > 0) {
            float half = borderThickness / 2f;
            rect.inset(half, half);
        }
        if (shape == SHAPE_RECT) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
            if (borderThickness > 0) canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
        } else {
            canvas.drawOval(rect, fillPaint);
            if (borderThickness > 0) canvas.drawOval(rect, borderPaint);
        }
        if (text.trim().length() > 0) {
            // Without a size the text takes half of the smaller side.
            float size = textSize > 0 ? textSize : Math.min(r.width(), r.height()) / 2f;
            textPaint.setTextSize(size);
            float y = r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, r.centerX(), y, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        fillPaint.setColorFilter(cf);
        textPaint.setColorFilter(cf);
        invalidateSelf();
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
        private int cornerRadius = 0;
        private int textSize = -1;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setShape(int shape) {
            this.shape = shape;
            return this;
        }

        public Builder setBorderThickness(int borderThickness) {
            this.borderThickness = borderThickness;
            return this;
        }

        public Builder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public TextDrawable build() {
            return new TextDrawable(this);
        }
    }
}
