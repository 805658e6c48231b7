// Stand-in for a letter-avatar drawable library (TextDrawable-like, not served on Maven Central):
// draws a short text in white, centred on a rounded tile of the given colour. `bw()` gives the
// builder; the third argument is the tile's corner radius (and half its natural size) in pixels.
package com.a.a;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class a extends Drawable {
    private final String text;
    private final int radius;
    private final Paint tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected a(String text, int color, int radius) {
        this.text = text == null ? "" : text;
        this.radius = radius;
        tilePaint.setColor(color);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static a bw() {
        return new a("", 0, 0);
    }

    /** A new tile with this text, colour and corner radius. */
    public a a(String text, int color, int radius) {
        return new a(text, color, radius);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF bounds = new RectF(getBounds());
        float corner = Math.min(radius, Math.min(bounds.width(), bounds.height()) / 2);
        canvas.drawRoundRect(bounds, corner, corner, tilePaint);
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2);
        float baseline = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.centerX(), baseline, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return radius > 0 ? radius * 2 : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return radius > 0 ? radius * 2 : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        tilePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        tilePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
