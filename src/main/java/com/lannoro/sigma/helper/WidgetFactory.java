/*
 * Builds styled views in code: a recipient tab TextView with the app's tab background and text
 * color, and a white EditText for input.
 */
package com.lannoro.sigma.helper;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.lannoro.sigma.R;

public class WidgetFactory {
    public static TextView createTab(Context context, String name) {
        TextView tab = new TextView(context);
        tab.setText(name);
        tab.setTextColor(ContextCompat.getColor(context, R.color.reveiver_textcolor));
        tab.setBackgroundResource(R.drawable.receiver_tab_style);
        // setPadding takes raw pixels, so the padding looks smaller on high-density screens.
        tab.setPadding(8, 4, 8, 4);
        return tab;
    }

    public static EditText createEditText(Context context) {
        EditText editText = new EditText(context);
        editText.setHintTextColor(ContextCompat.getColor(context, R.color.textColor));
        editText.setBackgroundResource(R.color.white);
        editText.setPadding(4, 2, 4, 2);
        // setTextSize(float) uses scaled pixels (sp), so the size follows the user's font scale.
        editText.setTextSize(18.0f);
        return editText;
    }
}
