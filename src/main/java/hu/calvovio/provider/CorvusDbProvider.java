/*
 * Exposes the sentences table of the corvus database through a content provider. A UriMatcher maps
 * the table URI to code 1 and a single-row URI ending in a numeric id to code 2, and each method
 * branches on that code. onCreate builds the DbHelper that every other method opens the database
 * through. Insert, update and delete notify the content resolver, and the cursors returned by
 * query register for their own URI, so observers of a matching URI see the change.
 */
package hu.calvovio.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

public class CorvusDbProvider extends ContentProvider {

    private static final String AUTHORITY = "hu.calvovio.provider.corvusdbprovider";
    private static final String SENTENCES_TABLE = "sentences";

    /**
     * Identity mapping of the four columns a query may name. query installs it on each
     * SQLiteQueryBuilder, which translates requested column names through it.
     */
    private static final HashMap PROJECTION_MAP = new HashMap();
    static {
        PROJECTION_MAP.put(SentenceContract._ID, SentenceContract._ID);
        PROJECTION_MAP.put(SentenceContract._COUNT, SentenceContract._COUNT);
        PROJECTION_MAP.put("sentence", "sentence");
        PROJECTION_MAP.put("processed", "processed");
    }

    /**
     * Code 1 matches the bare "sentences" path. Code 2 matches "sentences/" followed by digits
     * only, because "#" accepts numbers alone. For example, ".../sentences/7" gives 2 and
     * ".../sentences/abc" gives NO_MATCH.
     */
    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "sentences", 1);
        uriMatcher.addURI(AUTHORITY, "sentences/#", 2);
    }

    protected DbHelper dbHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                // The caller's selection and args pass straight through, so a null selection
                // deletes every row.
                count = db.delete(SENTENCES_TABLE, selection, selectionArgs);
                break;
            case 2:
                // For ".../sentences/7" the path segments are ["sentences", "7"], so index 1 is
                // the row id. The id is written into the clause as text and ANDed with any caller
                // selection, so selectionArgs bind only placeholders in the caller's part.
                String segment = uri.getPathSegments().get(1);
                count = db.delete(SENTENCES_TABLE,
                                  SentenceContract._ID + " = " + segment +
                                       (selection != null ? " AND " +
                                                                        selection : ""),
                                  selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies on the URI the caller passed, whether that is the table or a single row.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // The dir type names the whole table and the item type names one row. Any other URI
        // throws.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.calvovio.sentence";
            case 2:
                return "vnd.android.cursor.item/vnd.calvovio.sentence";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri url = null;
        // Works on a copy, so the caller's ContentValues is left as it was, and a null argument
        // becomes an empty set.
        ContentValues values = (initialValues != null) ? new ContentValues(
                initialValues) : new ContentValues();
        // Only the table URI inserts. A row URI or an unmatched URI falls through and returns null
        // instead of throwing, unlike the other methods.
        switch (uriMatcher.match(uri)) {
            case 1:
                long rowId = db.insert(SENTENCES_TABLE, null, values);
                // db.insert returns -1 on failure. Empty values, for example, break the not-null
                // columns, so the method returns null and sends no notification.
                if (rowId > 0) {
                    // Builds the new row's URI from CONTENT_URI, for example ".../sentences/12"
                    // for row 12, and notifies on that row URI rather than on the table URI.
                    url = ContentUris.withAppendedId(SentenceContract.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(url, null);
                    return url;
                }
            break;
        }

        return url;
    }

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens the database lazily on the first getWritableDatabase or
        // getReadableDatabase call, so no disk work happens here.
        this.dbHelper = new DbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setTables(SENTENCES_TABLE);
                qb.setProjectionMap(PROJECTION_MAP);
                break;
            case 2:
                String segment = uri.getPathSegments().get(1);
                qb.setTables(SENTENCES_TABLE);
                qb.setProjectionMap(PROJECTION_MAP);
                // appendWhere restricts the result to the id from the path. The builder ANDs this
                // with any caller selection passed to query below.
                qb.appendWhere(SentenceContract._ID + " = " + segment);
                break;
       }

        Cursor result = qb.query(this.dbHelper.getReadableDatabase(), projection, selection,
                selectionArgs, null, null, sortOrder);

        // Registers the cursor for change notifications on the requested URI.
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.update(SENTENCES_TABLE, values, selection, selectionArgs);
                break;
            case 2:
                // As in delete, the path id is inlined and ANDed with the caller's selection.
                String segment = uri.getPathSegments().get(1);
                count = db.update(SENTENCES_TABLE, values, SentenceContract._ID + " = " +
                                                           segment + (selection != null ? " AND " +
                                                                                                      selection : ""),
                                  selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies on the caller's URI, even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
