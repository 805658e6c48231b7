/*
 * Turns mail dates into display strings. It uses fixed patterns for absolute dates, and relative
 * forms that put the day or yesterday string resource before the time for recent mail. formatDate
 * and formatDateLocale back the fixed patterns and return an empty string for a null date or a
 * pattern they cannot build. The relative methods compare the mail against local midnight of today
 * and then of yesterday.
 */
package com.lannoro.sigma.util;

import android.content.Context;

import com.lannoro.sigma.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils2 {

    public static String formatDateTime(Date date) {
        return formatDate(date, "yyyy/MM/dd HH:mm");
    }

    public static String formatDateTimeChinese(Date date) {
        return formatDate(date, "yyyy年MM月dd日 HH:mm");
    }

    public static String formatDateTimeEnglish(Date date) {
        // Month and weekday names stay in English whatever the device locale, with 12-hour time
        // and an AM/PM marker.
        return formatDateLocale(date, "EEE, MMM d, yyyy h:mm a");
    }

    public static String formatRelativeDate(Date date, Context context) {
        String relDate;
        Calendar calMail = Calendar.getInstance();
        calMail.setTime(date);
        Date now = new Date();
        Calendar calNow = Calendar.getInstance();
        calNow.setTime(now);
        // Hour, minute, second and millisecond are reset, so the boundary is 00:00.
        calNow.set(Calendar.HOUR_OF_DAY, 0);
        calNow.set(Calendar.MINUTE, 0);
        calNow.set(Calendar.SECOND, 0);
        calNow.set(Calendar.MILLISECOND, 0);
        // after() is strict, so a mail stamped exactly 00:00:00.000 today falls through to the
        // yesterday check.
        if (calMail.after(calNow)) {
            String time = new SimpleDateFormat("HH:mm").format(date);
            relDate = context.getString(R.string.day) + " " + time;
        } else {
            // The boundary moves back to yesterday's midnight, and anything after it but not after
            // today's midnight gets the yesterday label with its time.
            calNow.add(java.util.Calendar.DATE, -1);
            if (calMail.after(calNow)) {
                String time = new SimpleDateFormat("HH:mm").format(date);
                relDate = context.getString(R.string.yesterday) + " " + time;
            } else {
                // Older mail shows only the date, without the time.
                relDate = new SimpleDateFormat("yyyy/MM/dd").format(date);
            }
        }
        return relDate;
    }

    /**
     * Same boundaries as formatRelativeDate, except that older mail keeps its hour and minute.
     */
    public static String formatRelativeDateTime(Date date, Context context) {
        String relDate;
        Calendar calMail = Calendar.getInstance();
        calMail.setTime(date);
        Date now = new Date();
        Calendar calNow = Calendar.getInstance();
        calNow.setTime(now);
        calNow.set(Calendar.HOUR_OF_DAY, 0);
        calNow.set(Calendar.MINUTE, 0);
        calNow.set(Calendar.SECOND, 0);
        calNow.set(Calendar.MILLISECOND, 0);
        if (calMail.after(calNow)) {
            String time = new SimpleDateFormat("HH:mm").format(date);
            relDate = context.getString(R.string.day) + " " + time;
        } else {
            calNow.add(Calendar.DATE, -1);
            if (calMail.after(calNow)) {
                String time = new SimpleDateFormat("HH:mm").format(date);
                relDate = context.getString(R.string.yesterday) + " " + time;
            } else {
                relDate = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(date);
            }
        }
        return relDate;
    }

    public static String formatDateLocale(Date date, String format) {
        String mailDate = "";
        try {
            SimpleDateFormat myFormatter;
            // Locale.ENGLISH fixes name fields such as EEE and MMM to English, while formatDate
            // uses the default locale.
            myFormatter = new SimpleDateFormat(format, Locale.ENGLISH);
            if (date == null) {
                mailDate = "";
            } else {
                mailDate = myFormatter.format(date);
            }
        } catch (Exception e) {
            mailDate = "";
        }
        return mailDate;
    }

    public static String formatDate(Date date, String format) {
        String mailDate = "";
        try {
            SimpleDateFormat myFormatter;
            myFormatter = new SimpleDateFormat(format);
            if (date == null) {
                mailDate = "";
            } else {
                mailDate = myFormatter.format(date);
            }
        } catch (Exception e) {
            mailDate = "";
        }
        return mailDate;
    }
}
