/*
 * Reads and writes the single value stored in the package_no table. It uses its own DbHelper
 * instance and closes that helper at the end of each call, so every call reopens the database.
 */
package hu.calvovio.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class PackageNoStore {

    private static final String PACKAGE_NO_TABLE = "package_no";
    private DbHelper dbHelper;

    public PackageNoStore(Context context) {
        this.dbHelper = new DbHelper(context);
    }

    public final String getPackageNo() {
        String packageNo = null;

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT package_no FROM " + PACKAGE_NO_TABLE, null);

        try {
            // On an empty table moveToFirst fails and isAfterLast is true, so the method returns
            // null. When there are several rows, only the first one's value is returned.
            cursor.moveToFirst();
            if(!cursor.isAfterLast()) {
                packageNo = cursor.getString(0);
            }
        } finally {
            try {
                cursor.close();
                // Closing the helper also closes the database it opened. The next call reopens it
                // through getWritableDatabase.
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return packageNo;
    }

    public final void setPackageNo(String packageNo) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("package_no", packageNo);

        // A null where clause updates every row. If the table were empty, nothing would change and
        // the value would be lost, which is why DbHelper seeds one row.
        db.update(PACKAGE_NO_TABLE, cv, null, null);
        dbHelper.close();
    }

}
