/*
 * An image view whose measured height can follow its width through a width-to-height ratio, and
 * which darkens its drawable while a touch is held down. The ratio comes from the ratio XML
 * attribute in the two-argument constructor or from setRatio, and zero keeps the normal
 * measurement.
 */
package com.lannoro.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lannoro.frame.R;

public class RatioImageView extends AppCompatImageView {

    /**
     * Width divided by height; 0 means no ratio is applied.
     */
    private float ratio = 0.f;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);

        // The attribute falls back to 0, so a layout that leaves it out measures like a plain
        // image view.
        ratio = a.getFloat(R.styleable.RatioImageView_ratio, 0.f);

        a.recycle();
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int iw = MeasureSpec.getSize(widthMeasureSpec);
        if (ratio != 0.f) {
            // The height is the given width divided by the ratio, truncated: 300 px wide with
            // ratio 1.5 forces a height of 200. The width spec is passed on unchanged.
            int ih = (int) (iw / ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(ih, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // darken the image while it is pressed
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                Drawable imgDraw = getDrawable();

                if (imgDraw != null) {
                    // mutate gives this view's drawable its own state, so the grey multiply filter
                    // is applied to it rather than to state it may share with other users of the
                    // same resource.
                    imgDraw.mutate().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Release and cancel both clear the filter, so the image does not stay dark once
                // the gesture ends.
                imgDraw = getDrawable();

                if (imgDraw != null) {
                    imgDraw.mutate().clearColorFilter();
                }
                break;
        }

        // The superclass still gets every event, and its result is returned, so click handling
        // keeps working.
        return super.onTouchEvent(event);
    }
}
