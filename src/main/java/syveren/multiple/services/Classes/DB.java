/*
 * SQLite helper for services.db at version 1, holding one operator table whose TEXT columns come
 * from Table.operator in declaration order; callers upsert rows from a map and read through raw
 * SQL cursors.
 */
package syveren.multiple.services.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class DB extends SQLiteOpenHelper {

    public static class Table {
        public enum operator { operatorId, operatorName, instantPayCode, serviceName, imgUrl, operatorCode }
    }

    public DB(Context context) {
        super(context, "services.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE operator (");
        for (Table.operator column : Table.operator.values()) {
            // Yields "CREATE TABLE operator (operatorId TEXT, operatorName TEXT, ...)"; the comma
            // is skipped only before ordinal 0.
            sql.append(column.ordinal() == 0 ? "" : ", ").append(column).append(" TEXT");
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void autoInsertUpdate(String table, HashMap<String, String> map, String whereClause, String[] whereArgs) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }
        SQLiteDatabase db = getWritableDatabase();
        // Tries an update first and inserts only when no row matched; a null whereClause updates
        // every row, so it inserts only while the table is empty.
        if (db.update(table, values, whereClause, whereArgs) == 0) {
            db.insert(table, null, values);
        }
    }

    public Cursor findCursor(String sql, String[] selectionArgs) {
        return getReadableDatabase().rawQuery(sql, selectionArgs);
    }
}
