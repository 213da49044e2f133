// Stand-in for LitePal (not served here): names the SQLite database that LitePal.use switches to.
package org.litepal;

public class LitePalDB {
    private final String dbName;

    private LitePalDB(String dbName) {
        this.dbName = dbName;
    }

    /** A database named dbName, with the default settings. */
    public static LitePalDB fromDefault(String dbName) {
        return new LitePalDB(dbName);
    }

    public String getDbName() {
        return dbName;
    }
}
