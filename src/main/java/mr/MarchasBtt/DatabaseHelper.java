/*
 * Creates and versions the local SQLite store behind the app's content URIs. onCreate builds the
 * marchas, ZONAS and favorites tables from the column names in MarchasBttApplication's MarchaP,
 * ZonaP and FavoriteP. onUpgrade drops all three tables and rebuilds them. The marchas columns are
 * declared in the same order as MarchaP.PROJECTION, so the *_INDEX constants there match positions
 * in this table.
 */
package mr.MarchasBtt;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mr.MarchasBtt.MarchasBttApplication.FavoriteP;
import mr.MarchasBtt.MarchasBttApplication.MarchaP;
import mr.MarchasBtt.MarchasBttApplication.ZonaP;

public class DatabaseHelper extends SQLiteOpenHelper {


    public static final String DATABASE_NAME = "MarchasBtt.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes
     * every table, favorites included.
     */
    private static final int DATABASE_VERSION = 107;
    public static final String MARCHAS_TABLE_NAME  = "marchas";
    public static final String ZONAS_TABLE_NAME = "ZONAS";
    public static final String FAVORITES_TABLE_NAME = "favorites";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Only PRECIO, OBSERVACIONES, SEMANA and LONGITUD are NOT NULL, so an insert missing any
        // of them is rejected; keep this column order in step with MarchaP.PROJECTION and its
        // indexes.
        String sql ="CREATE TABLE " +
                MARCHAS_TABLE_NAME +
                " (" +
                MarchaP._ID + " INTEGER PRIMARY KEY," +
                MarchaP.ID + " TEXT "+" NULL,"+
                MarchaP.NOMBRE + " TEXT "+" NULL,"+
                MarchaP.FECHA + " TEXT "+" NULL,"+
                MarchaP.HORA + " TEXT "+" NULL,"+
                MarchaP.PRECIO + " TEXT "+" NOT NULL,"+
                MarchaP.POBLACION + " TEXT "+" NULL,"+
                MarchaP.RECORRIDO + " TEXT "+" NULL,"+
                MarchaP.ZONA + " TEXT "+" NULL,"+
                MarchaP.IBP + " TEXT "+" NULL,"+
                MarchaP.ORGANIZACION + " TEXT "+" NULL,"+
                MarchaP.OBSERVACIONES + " TEXT "+" NOT NULL,"+
                MarchaP.LEVEL + " TEXT "+" NULL,"+
                MarchaP.SALIDA + " TEXT "+" NULL,"+
                MarchaP.SEMANA + " TEXT "+" NOT NULL,"+
                MarchaP.LONGITUD + " TEXT "+" NOT NULL,"+
                MarchaP.LATITUD + " TEXT "+" NULL,"+
                MarchaP.INSERTDATE + " TEXT,"+
                MarchaP.IDZONA + " TEXT,"+
                MarchaP.LINKCARTEL + " TEXT,"+
                MarchaP.WEB + " TEXT,"+
                MarchaP.TELEFONO + " TEXT,"+
                MarchaP.TIPO + " TEXT "+");";
        db.execSQL(sql);



        // The unique constraint on the zone id makes a second row with the same id a conflict;
        // enabled becomes the text '1' when no value is supplied.
        String sql_zonas ="CREATE TABLE " +
                ZONAS_TABLE_NAME +
                " (" +
                ZonaP._ID + " INTEGER PRIMARY KEY," +
                ZonaP.ID + " TEXT "+" ,"+
                ZonaP.DESCRIPCION + " TEXT "+" ,"+
                ZonaP.ENABLED + " TEXT "+" DEFAULT '1'" +","+
                ZonaP.STATUS + " TEXT"+","+
                "unique ("+ZonaP.ID+") "+
                ");";
        db.execSQL(sql_zonas);

        // Each marcha can be favourited only once because idmarcha is unique.
        String sql_favorites ="CREATE TABLE " +
                FAVORITES_TABLE_NAME +
                " (" +
                FavoriteP._ID + " INTEGER PRIMARY KEY," +
                FavoriteP.ID_MARCHA + " TEXT "+" ,"+
                "unique ("+FavoriteP.ID_MARCHA+") "+
                ");";
        db.execSQL(sql_favorites);

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: the old data is discarded and onCreate runs again, whatever
        // oldVersion and newVersion are.
        db.execSQL("DROP TABLE IF EXISTS "+MARCHAS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+ZONAS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+FAVORITES_TABLE_NAME);
        onCreate(db);
    }
}
