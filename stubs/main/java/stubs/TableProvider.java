package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shared body of the vendor provider stand-ins: an in-memory SQLite database with the tables the
 * vendor provider has, one per last path segment of its uris. Whoever plays the vendor app fills
 * them through insert(), update() or delete(); queries take the app's selection and sort order as
 * SQL over them.
 */
public abstract class TableProvider extends ContentProvider {

    private final Map<String, String> tables = new LinkedHashMap<String, String>();
    private SQLiteDatabase db;

    /** Table names, each followed by its column definitions. */
    protected TableProvider(String... namesAndColumns) {
        for (int i = 0; i + 1 < namesAndColumns.length; i += 2) {
            tables.put(namesAndColumns[i], namesAndColumns[i + 1]);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (Map.Entry<String, String> table : tables.entrySet()) {
            db.execSQL("CREATE TABLE " + table.getKey() + " (" + table.getValue() + ")");
        }
        return true;
    }

    private String table(Uri uri) {
        String table = uri.getLastPathSegment();
        if (!tables.containsKey(table)) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        return id < 0 ? null : Uri.withAppendedPath(uri, Long.toString(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }
}
