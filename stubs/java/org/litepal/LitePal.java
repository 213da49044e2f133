// Stand-in for LitePal (not served here): keeps the database that models are saved into, and reads
// the first saved model back. Real rows in Android's SQLite.
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

public class LitePal {
    private static Context context;
    private static String dbName;
    private static SQLiteDatabase database;

    public static void initialize(Context context) {
        LitePal.context = context.getApplicationContext();
        use(LitePalDB.fromDefault("litepal"));
    }

    /** Switches to the given database; later saves and reads go there. */
    public static synchronized void use(LitePalDB litePalDB) {
        if (database != null) {
            database.close();
            database = null;
        }
        dbName = litePalDB.getDbName();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            database = context.openOrCreateDatabase(dbName + ".db", Context.MODE_PRIVATE, null);
        }
        return database;
    }

    /** The first row saved of this model in the current database, or null. */
    public static <T extends LitePalSupport> T findFirst(Class<T> modelClass) {
        SQLiteDatabase db = getDatabase();
        LitePalSupport.createTable(db, modelClass);
        try (Cursor cursor = db.query(modelClass.getSimpleName(), null, null, null, null, null, "id", "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            T model = modelClass.getDeclaredConstructor().newInstance();
            model.load(cursor);
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
