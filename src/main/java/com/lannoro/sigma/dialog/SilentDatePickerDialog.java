/*
 * Wraps DatePickerDialog with a constructor that forwards the listener and the starting date
 * unchanged. DelaySendPopup uses it for its custom send-time picker.
 */
package com.lannoro.sigma.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

public class SilentDatePickerDialog extends DatePickerDialog {
    public SilentDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
    }

    // Deliberately skips the default stop handling of DatePickerDialog.
    @Override
    protected void onStop() {

    }
}
