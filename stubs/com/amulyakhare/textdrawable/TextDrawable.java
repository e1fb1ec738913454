// Stand-in for the TextDrawable library (com.amulyakhare.textdrawable), which no registry serves.
// Written from the app's calls: a coloured shape with a border and a centred text.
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

    /** Shape 0: a rectangle with rounded corners; shape 1: a circle (oval in a non-square box). */
    private final int shape;
    private final int color;
    private final int borderThickness;
    private final int cornerRadius;
    private final String text;
    private final int textSize;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(Builder b) {
        shape = b.shape;
        color = b.color;
        borderThickness = b.borderThickness;
        cornerRadius = b.cornerRadius;
        text = b.text;
        textSize = b.textSize;
        fill.setColor(color);
        fill.setStyle(Paint.Style.FILL);
        // The border is the fill colour darkened a little, so a light swatch still shows its edge.
        border.setColor(Color.rgb((int) (Color.red(color) * 0.9f), (int) (Color.green(color) * 0.9f),
                (int) (Color.blue(color) * 0.9f)));
        border.setAlpha(Color.alpha(color));
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(borderThickness);
        textPaint.setColor(b.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        RectF box = new RectF(r);
        box.inset(borderThickness / 2f, borderThickness / 2f);
        if (shape == 1) {
            canvas.drawOval(box, fill);
            if (borderThickness > 0) canvas.drawOval(box, border);
        } else {
            canvas.drawRoundRect(box, cornerRadius, cornerRadius, fill);
            if (borderThickness > 0) canvas.drawRoundRect(box, cornerRadius, cornerRadius, border);
        }
        if (text != null && text.trim().length() > 0) {
            textPaint.setTextSize(textSize > 0 ? textSize : Math.min(r.width(), r.height()) / 2f);
            float y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, r.exactCenterX(), y, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        fill.setAlpha(alpha);
        border.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        fill.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int shape = 0;
        private int color = Color.GRAY;
        private int borderThickness = 0;
        private int cornerRadius = 0;
        private String text = "";
        private int textColor = Color.WHITE;
        private int textSize = -1;

        public Builder setShape(int shape) {
            this.shape = shape;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setBorderThickness(int thickness) {
            this.borderThickness = thickness;
            return this;
        }

        public Builder setCornerRadius(int radius) {
            this.cornerRadius = radius;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder setTextSize(int size) {
            this.textSize = size;
            return this;
        }

        public TextDrawable build() {
            return new TextDrawable(this);
        }
    }
}
