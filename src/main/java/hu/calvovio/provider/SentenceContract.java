/*
 * Supplies the sentences content URI on the authority the provider matches, and inherits the _ID
 * and _COUNT column names from BaseColumns.
 */
package hu.calvovio.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SentenceContract implements BaseColumns {

    private static final String AUTHORITY = "hu.calvovio.provider.corvusdbprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/sentences");

}
