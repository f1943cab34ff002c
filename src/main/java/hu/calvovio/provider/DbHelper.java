/*
 * Creates and versions the local "corvus" SQLite database. It holds the sentences table served by
 * CorvusDbProvider and a package_no table read and written by PackageNoStore. onCreate seeds
 * package_no with exactly one row, which the update-only writes in PackageNoStore depend on.
 */
package hu.calvovio.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "corvus";
    private static final int DATABASE_VERSION = 1;
    private static final String PACKAGE_NO_TABLE = "package_no";
    private static final String SENTENCES_TABLE = "sentences";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sentence and processed are NOT NULL, so inserts that lack either value fail.
        db.execSQL("create table sentences(_id integer primary key autoincrement, _count integer, "
                + "sentence text not null, processed integer not null);");
        db.execSQL("create table package_no ( package_no text not null );");
        db.execSQL("INSERT INTO package_no (package_no) VALUES ('aaaa')");
    }

    /**
     * Runs when DATABASE_VERSION is above the version stored on disk. It drops both tables and
     * recreates them, which discards every sentence and resets package_no to its seed row.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + SENTENCES_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + PACKAGE_NO_TABLE);
        onCreate(db);
        Log.d("CorvusDbProvider", "Database upgraded from " + oldVersion + " to " + newVersion);
    }

}
