package com.lannoro.sigma.ui;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * On/off switch of the settings forms (SSL, main account, signature, notices): a CompoundButton, so
 * setChecked, isChecked and setOnCheckedChangeListener come from it.
 */
public class ToggleButton extends SwitchCompat {

    public ToggleButton(Context context) {
        super(context);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
