/*
 * Maps today's day of the month to a drawable resource named calendar_icon_ plus that day.
 */
package com.melsavio.filemanager.util;

import java.util.Calendar;

public class CalendarIconUtils {

    public static String calendarPackage = "com.melsavio.calendar";

    public static int getTodayIconResId() {
        Calendar calendar = Calendar.getInstance();
        int date = calendar.get(Calendar.DATE);
        // e.g. the 5th gives calendar_icon_5.
        return ResourceUtils.getDrawableIdByName(String.format("calendar_icon_%s", date));
    }
}
