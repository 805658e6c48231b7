/*
 * Draws the index letters spaced evenly down the view's height and turns a vertical drag into
 * letter selections. onTouchEvent maps the touch y to a cell and stores it in choose. It notifies
 * the listener and fills the optional bubble TextView only when the cell changes, and onDraw
 * highlights the chosen cell. Lifting or cancelling the touch clears the choice, the tinted
 * background and the bubble.
 */
package com.lannoro.sigma.mail.contactslist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical letter index of the contact list. The letters are the section keys ContactIndexer puts
 * into {@link #letters}; a touch reports the letter under the finger and shows it in the bubble.
 */
public class SideBar extends View {
    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Index of the highlighted letter; -1 means none.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12sp, so the text follows the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) return;
        // Each letter gets an equal cell, and subtracting half of ascent plus descent centres the
        // text vertically in it. For example, a 540px height with 27 letters gives 20px cells
        // centred at 10, 30, 50 and so on.
        float cell = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#1976D2") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == choose);
            canvas.drawText(letters[i], getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cell under the finger: with a 540px height and 27 letters, y = 105 gives 105 / 540 * 27
        // = 5.25, so index 5 ("F"). A zero height or an empty array gives -1.
        int index = letters.length == 0 || getHeight() == 0 ? -1
                : (int) (event.getY() / getHeight() * letters.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            setBackgroundColor(Color.TRANSPARENT);
            if (textView != null) textView.setVisibility(View.INVISIBLE);
        } else {
            setBackgroundColor(Color.parseColor("#22000000"));
            // Indexes outside the array are ignored, and the same cell is not reported twice in a
            // row.
            if (index >= 0 && index < letters.length && index != choose) {
                choose = index;
                if (listener != null) listener.onTouchingLetterChanged(letters[index]);
                if (textView != null) {
                    textView.setText(letters[index]);
                    textView.setVisibility(View.VISIBLE);
                }
            }
        }
        invalidate();
        // Consuming every event keeps the whole gesture, including ACTION_UP, coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
