/*
 * Shows a full-window popup with three reminder items. On a tap it builds a Date from the current
 * time and passes it to the matching RemindListener method. The listener is stored before
 * initViews wires the item clicks to onClick, and every click dismisses the popup whether or not a
 * listener is set.
 */
package com.lannoro.sigma.dialog;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lannoro.sigma.R;

import java.util.Calendar;
import java.util.Date;

public class RemindPopup extends BasePopup implements View.OnClickListener {
    private RemindListener listener;
    /**
     * Filled by createContentView while the BasePopup constructor runs. An initializer here would
     * reset it to null afterwards.
     */
    private View contentView;

    public RemindPopup(Context context, RemindListener listener) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0xB0000000);
        setListener(listener);
        initViews();
    }

    final View findViewById(@IdRes int id) {
        return contentView.findViewById(id);
    }

    @Override
    protected View createContentView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_remind_msg_view, null);
        return contentView;
    }

    private void initViews() {
        LinearLayout remindLayout = (LinearLayout) findViewById(R.id.remind_msg_layout);
        LinearLayout oneDayItem = (LinearLayout) findViewById(R.id.one_day_item);
        LinearLayout threeDayItem = (LinearLayout) findViewById(R.id.three_day_item);
        LinearLayout oneWeekItem = (LinearLayout) findViewById(R.id.one_week_item);

        oneDayItem.setOnClickListener(this);
        threeDayItem.setOnClickListener(this);
        oneWeekItem.setOnClickListener(this);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) remindLayout.getLayoutParams();
        // Margins are in pixels: 20 on the left, right and bottom, and none on top.
        layoutParams.setMargins(20, 0, 20, 20);
        remindLayout.setLayoutParams(layoutParams);

        // A touch that reaches the root view, outside the item rows, closes the popup without
        // calling the listener.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.one_day_item:
                if (listener != null) {
                    Calendar toDay = Calendar.getInstance();
                    toDay.set(toDay.get(Calendar.YEAR), toDay.get(Calendar.MONTH),
                            toDay.get(Calendar.DAY_OF_MONTH),
                            toDay.get(Calendar.HOUR_OF_DAY) + 1,
                            toDay.get(Calendar.MINUTE), 0);
                    listener.onOneDaySelected(toDay.getTime());
                }
                break;
            case R.id.three_day_item:
                if (listener != null) {
                    Calendar toDay = Calendar.getInstance();
                    // The lenient Calendar rolls the date over: three days after 30 December is 2
                    // January of the next year, at the same hour and minute with seconds zeroed.
                    toDay.set(toDay.get(Calendar.YEAR), toDay.get(Calendar.MONTH),
                            toDay.get(Calendar.DAY_OF_MONTH) + 3, toDay.get(Calendar.HOUR_OF_DAY),
                            toDay.get(Calendar.MINUTE), 0);
                    listener.onThreeDaysSelected(toDay.getTime());
                }
                break;
            case R.id.one_week_item:
                if (listener != null) {
                    Calendar toDay = Calendar.getInstance();
                    toDay.set(toDay.get(Calendar.YEAR), toDay.get(Calendar.MONTH),
                            toDay.get(Calendar.DAY_OF_MONTH) + 7, toDay.get(Calendar.HOUR_OF_DAY),
                            toDay.get(Calendar.MINUTE), 0);
                    listener.onOneWeekSelected(toDay.getTime());
                }
                break;
            default:
                break;
        }
        // Runs for every id, including the default case.
        dismiss();
    }

    public void setListener(RemindListener listener) {
        this.listener = listener;
    }

    /**
     * Each method receives the computed moment; which one is called depends only on the item that
     * was tapped.
     */
    public interface RemindListener {
        void onOneDaySelected(Date arriveDate);

        void onThreeDaysSelected(Date arriveDate);

        void onOneWeekSelected(Date arriveDate);
    }
}
