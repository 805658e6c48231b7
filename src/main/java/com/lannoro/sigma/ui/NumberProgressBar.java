/*
 * Draws a horizontal track whose reached segment grows with a value clamped to 0-100, with the
 * percentage label right after it and the unreached segment filling the rest. setProgress stores
 * the value and asks for a redraw. onMeasure makes the view one text line tall plus vertical
 * padding. onDraw recomputes the line, label and line positions from the current width on every
 * pass, and stroke and text sizes scale with screen density.
 */
package com.lannoro.sigma.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar that shows its value (0-100) as a percentage beside the reached part.
 */
public class NumberProgressBar extends View {

    private int progress;
    private final Paint reached = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreached = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        reached.setColor(Color.parseColor("#3BB9FE"));
        reached.setStrokeWidth(2 * density);
        unreached.setColor(Color.parseColor("#CCCCCC"));
        unreached.setStrokeWidth(2 * density);
        text.setColor(Color.parseColor("#3BB9FE"));
        text.setTextSize(10 * density);
    }

    public void setProgress(int progress) {
        // Clamping keeps the reached end inside the track; for example 150 becomes 100 and -5
        // becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ascent is negative, so descent minus ascent is the full text height.
        int height = (int) (text.descent() - text.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String label = progress + "%";
        float labelWidth = text.measureText(label);
        // The gap is the average character width; a label "50%" measuring 30 px gives a gap of 10.
        float gap = labelWidth / label.length();
        float left = getPaddingLeft();
        // The track leaves room for the label and a gap on each side of it, so the label still
        // fits at 100; with width 300, no padding, label 30 and gap 10, the track is 250.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - labelWidth - 2 * gap;
        float y = getHeight() / 2f;
        // At 50 on a 250 px track from left 0, the reached line ends at 125.
        float end = left + width * progress / 100f;
        canvas.drawLine(left, y, end, y, reached);
        // Subtracting half of descent plus ascent centres the text vertically on the line.
        canvas.drawText(label, end + gap, y - (text.descent() + text.ascent()) / 2, text);
        // The unreached line starts after the label and both gaps, and always ends at the width
        // minus right padding.
        canvas.drawLine(end + labelWidth + 2 * gap, y, left + width + labelWidth + 2 * gap, y, unreached);
    }
}
