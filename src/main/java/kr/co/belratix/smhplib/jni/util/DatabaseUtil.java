/*
 * Prints a cursor to standard output: first a header of tab-separated column names, then one
 * tab-separated line per row from the first row on. When done, the cursor is moved back to its
 * first row.
 */
package kr.co.belratix.smhplib.jni.util;

import android.database.Cursor;

public class DatabaseUtil {
    private DatabaseUtil() {
    }

    public static void printCursorInfo(Cursor cursor) {
        System.out.println("= Column List ================================");

        String[] columns = cursor.getColumnNames();
        int[] columnIndexes = new int[columns.length];

        for (String s : columns) {
            System.out.print(s);
            System.out.print('\t');
        }

        System.out.print('\n');

        for (int i = 0; i < columnIndexes.length; i++) {
            columnIndexes[i] = cursor.getColumnIndex(columns[i]);
        }

        // isFirst skips the move when the cursor is already on row one. An empty cursor fails
        // moveToFirst, so only the header is printed and the cursor's position is left unchanged.
        if (cursor.isFirst() || cursor.moveToFirst()) {
            do {
                for (int i = 0; i < columnIndexes.length; i++) {
                    System.out.print(cursor.getString(columnIndexes[i]));
                    System.out.print('\t');
                }

                System.out.print('\n');
            } while (cursor.moveToNext());

            cursor.moveToFirst();
        }
    }
}
