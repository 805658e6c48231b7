/*
 * Keeps one process-wide helper bound to the first Context it is given and copies plain text to
 * the system clipboard. Below Honeycomb it uses the old text-only clipboard, and from Honeycomb on
 * it uses a ClipData clip.
 */
package com.lannoro.sigma.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

import com.lannoro.sigma.R;

public class ClipboardHelper {

    private static ClipboardHelper instance = null;
    private Context context;

    private ClipboardHelper(Context context) {
        this.context = context;
    }

    public static ClipboardHelper getInstance(Context context) {
        // Double-checked creation. Later calls ignore their context argument and keep the first
        // one.
        if (instance == null) {
            synchronized (ClipboardHelper.class) {
                if (instance == null) {
                    instance = new ClipboardHelper(context);
                }
            }
        }
        return instance;
    }

    @SuppressLint("NewApi")
    public void copyToClipboard(String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(text);
        } else {
            android.content.ClipboardManager cmb = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The mail_copy string is only the clip's label, and the copied content is the text
            // argument.
            ClipData clip = ClipData.newPlainText(context.getResources().getString(R.string.mail_copy), text);
            cmb.setPrimaryClip(clip);
        }
    }
}
