/*
 * Collects every color value stored either in the calendars table (calendar_color) or in task
 * folders (folder_color), chosen by the boolean flag. Each branch queries that single column and
 * walks every row into a list. The finally block closes the cursor on each of the four return
 * paths.
 */
package com.lge.exchange.db.adapt.util;

import android.database.Cursor;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.content.CalendarContent;
import com.lge.exchange.db.adapt.content.TaskFolder;
import com.lge.exchange.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColorDBUtil {

    public static List<Integer> getCurrentColors(boolean isCalendar) {
        List<Integer> colors = new ArrayList<Integer>();
        Cursor cursor = null;

        try {
            if (isCalendar) {
                cursor = EasContext.getContext().getContentResolver().query(CalendarContent.CalendarsTable.CONTENT_URI,
                        new String[] {"calendar_color"}, null, null, null);

                // A null cursor or a table with no rows returns Collections.emptyList(), which is
                // immutable, while the non-empty result is a mutable ArrayList, so callers must
                // not rely on being able to add to the result.
                if (cursor == null || !cursor.moveToFirst()) {
                    return Collections.emptyList();
                }


                // The do-while shape is needed because moveToFirst has already placed the cursor
                // on the first row; a plain while on moveToNext would skip that row.
                int i = cursor.getColumnIndex("calendar_color");
                do {
                    int color = cursor.getInt(i);
                    colors.add(color);
                } while (cursor.moveToNext());
                return colors;

            } else {
                cursor = EasContext.getContext().getContentResolver().query(TaskFolder.CONTENT_URI,
                        new String[] {"folder_color"}, null, null, null);

                if (cursor == null || !cursor.moveToFirst()) {
                    return Collections.emptyList();
                }

                int i = cursor.getColumnIndex("folder_color");
                do {
                    int color = cursor.getInt(i);
                    colors.add(color);
                } while (cursor.moveToNext());
                return colors;

            }
        } finally {
            Util.closeCursor(cursor);
        }
    }
}
