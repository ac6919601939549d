/*
 * Maps content URIs under three authorities to the marchas, zonas and favorites tables of
 * DatabaseHelper's database. The static uriMatcher gives each call its code: getType and query
 * handle all six codes, while insert, delete and update go through table(), which accepts only the
 * three plain table URIs. query adds an _id filter for item URIs and builds the marchas-favorites
 * join for the two join URIs: LEFT keeps every race, INNER keeps only favourites. dbHelper is set
 * in onCreate and every other method uses it.
 */
package mr.MarchasBtt;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import mr.MarchasBtt.MarchasBttApplication.FavoriteP;
import mr.MarchasBtt.MarchasBttApplication.MarchaP;
import mr.MarchasBtt.MarchasBttApplication.ZonaP;

/**
 * Serves the marchas, zonas and favorites tables of DatabaseHelper under the authorities of
 * MarchaP, ZonaP and FavoriteP.
 */
public class MarchasBttProvider extends ContentProvider {

    /**
     * URI codes that uriMatcher returns and that getType, query and table() switch on, so each
     * must be distinct and none may equal UriMatcher.NO_MATCH (-1).
     */
    private static final int MARCHAS = 1;
    private static final int MARCHA_ID = 2;
    private static final int MARCHAS_JOIN = 3;
    private static final int MARCHAS_JOIN_FAVOURITES = 4;
    private static final int ZONAS = 5;
    private static final int FAVORITES = 6;

    /**
     * Races with the favourite's idmarcha beside them, so that plain column names such as _id
     * resolve to the marchas columns.
     */
    private static final String JOIN = "(SELECT " + DatabaseHelper.MARCHAS_TABLE_NAME + ".*, "
            + DatabaseHelper.FAVORITES_TABLE_NAME + "." + FavoriteP.ID_MARCHA + " FROM "
            + DatabaseHelper.MARCHAS_TABLE_NAME + " %s JOIN " + DatabaseHelper.FAVORITES_TABLE_NAME
            + " ON " + DatabaseHelper.MARCHAS_TABLE_NAME + "." + MarchaP.ID + " = "
            + DatabaseHelper.FAVORITES_TABLE_NAME + "." + FavoriteP.ID_MARCHA + ")";

    /**
     * With NO_MATCH as the root code, a URI that fits no pattern yields -1, which falls to the
     * default branches and throws IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(MarchaP.AUTHORITY, "marchas", MARCHAS);
        // "#" matches only a numeric segment, so marchas/abc matches nothing and is refused.
        uriMatcher.addURI(MarchaP.AUTHORITY, "marchas/#", MARCHA_ID);
        uriMatcher.addURI(MarchaP.AUTHORITY, "marchas_join", MARCHAS_JOIN);
        uriMatcher.addURI(MarchaP.AUTHORITY, "marchas_join_favourites", MARCHAS_JOIN_FAVOURITES);
        uriMatcher.addURI(ZonaP.AUTHORITY, "zonas", ZONAS);
        uriMatcher.addURI(FavoriteP.AUTHORITY, "favorites", FAVORITES);
    }

    private DatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // The two join URIs share the list type, since they return marchas rows with one extra
        // column.
        switch (uriMatcher.match(uri)) {
            case MARCHAS:
            case MARCHAS_JOIN:
            case MARCHAS_JOIN_FAVOURITES:
                return MarchaP.CONTENT_TYPE;
            case MARCHA_ID:
                return MarchaP.CONTENT_ITEM_TYPE;
            case ZONAS:
                return ZonaP.CONTENT_TYPE;
            case FAVORITES:
                return FavoriteP.CONTENT_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case MARCHA_ID:
                // concatenateWhere wraps both parts in parentheses and joins them with AND. For
                // marchas/7 with selection "tipo = ?" and args {"1"}, the result is "(tipo = ?)
                // AND (_id = ?)" with args {"1","7"}; the id goes last to match its placeholder.
                selection = DatabaseUtils.concatenateWhere(selection, MarchaP._ID + " = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[]{String.valueOf(ContentUris.parseId(uri))});
                qb.setTables(DatabaseHelper.MARCHAS_TABLE_NAME);
                break;
            case MARCHAS_JOIN:
                // The %s takes the join kind. LEFT keeps races with no favourite and gives them a
                // NULL idmarcha, which MarchasActivity's selection tests.
                qb.setTables(String.format(JOIN, "LEFT"));
                break;
            case MARCHAS_JOIN_FAVOURITES:
                qb.setTables(String.format(JOIN, "INNER"));
                break;
            default:
                // Plain table URIs end up here; table() throws for anything else.
                qb.setTables(table(uri));
        }
        // No GROUP BY or HAVING is used, and the caller owns the returned cursor and must close
        // it.
        return qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * A row that breaks a constraint (a zone id stored already, a race without a NOT NULL column)
     * is refused with an SQLException and the stored row stays.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Because table() is used, item and join URIs cannot be inserted into. The returned URI is
        // the given one plus the row id, so .../marchas with row 12 becomes .../marchas/12.
        long id = dbHelper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table; the count of deleted rows is returned.
        return dbHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    /**
     * On the marchas table the SEMANA value is an SQL expression (the CASE over fecha that
     * SplashScreenActivity gives), evaluated for every row it updates; other values are bound.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = table(uri);
        // SEMANA gets raw SQL only on the plain marchas URI; on other URIs it is bound like any
        // other value.
        if (uriMatcher.match(uri) == MARCHAS && values.containsKey(MarchaP.SEMANA)) {
            // Copying first means that removing SEMANA below leaves the caller's ContentValues
            // unchanged.
            values = new ContentValues(values);
            // The SEMANA text is pasted into the statement instead of bound. If it held a ? of its
            // own, the selection arguments bound below would shift by one place.
            SQLiteStatement statement = db.compileStatement("UPDATE " + table + " SET " + MarchaP.SEMANA
                    + " = " + values.getAsString(MarchaP.SEMANA) + (selection == null ? "" : " WHERE " + selection));
            values.remove(MarchaP.SEMANA);
            if (selectionArgs != null) {
                // Binding starts at index 1, so the arguments fill the selection's placeholders in
                // order.
                statement.bindAllArgsAsStrings(selectionArgs);
            }
            int count = statement.executeUpdateDelete();
            statement.close();
            // When SEMANA was the only value, this statement's count is returned. Otherwise the
            // remaining values go through a second update with the same selection, and that
            // update's count is returned.
            return values.size() == 0 ? count : db.update(table, values, selection, selectionArgs);
        }
        return db.update(table, values, selection, selectionArgs);
    }

    /**
     * Only the three plain table URIs resolve. MARCHA_ID and both join codes throw here, so
     * insert, delete and update refuse them.
     */
    private String table(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case MARCHAS:
                return DatabaseHelper.MARCHAS_TABLE_NAME;
            case ZONAS:
                return DatabaseHelper.ZONAS_TABLE_NAME;
            case FAVORITES:
                return DatabaseHelper.FAVORITES_TABLE_NAME;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
