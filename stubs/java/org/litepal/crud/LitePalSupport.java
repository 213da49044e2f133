// Stand-in for LitePal (not served here): a model whose String, int, long and boolean fields are
// saved as a row of the table named for its class.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class LitePalSupport {
    private long baseObjId;

    /**
     * Writes the fields into the current database: updates this model's row when it has one
     * there, else inserts one. Returns false when the write fails.
     */
    public boolean save() {
        SQLiteDatabase db = LitePal.getDatabase();
        createTable(db, getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                values.put(field.getName(), value == null ? null : String.valueOf(value));
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        String table = getClass().getSimpleName();
        if (baseObjId > 0
                && db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
            return true;
        }
        long id = db.insert(table, null, values);
        if (id > 0) {
            baseObjId = id;
        }
        return id > 0;
    }

    /** Fills the fields from the cursor's current row. */
    public void load(Cursor cursor) throws IllegalAccessException {
        baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        for (Field field : columns(getClass())) {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            String text = cursor.getString(index);
            Class<?> type = field.getType();
            field.set(this, type == String.class ? text
                    : type == int.class ? Integer.valueOf(text)
                    : type == long.class ? Long.valueOf(text)
                    : Boolean.valueOf(text));
        }
    }

    public static void createTable(SQLiteDatabase db, Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(modelClass.getSimpleName())
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            // Every column is TEXT in this stub, and load parses each value back from a string;
            // real LitePal gives int, long and boolean fields integer columns.
            sql.append(", ").append(field.getName()).append(" TEXT");
        }
        db.execSQL(sql.append(")").toString());
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Class<?> type = field.getType();
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && (type == String.class || type == int.class || type == long.class || type == boolean.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
